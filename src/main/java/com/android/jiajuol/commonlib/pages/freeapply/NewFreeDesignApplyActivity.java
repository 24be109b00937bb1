/*
 * Collects a name, phone number and city for a free design application, posts it to the server,
 * and records analytics around the page. A static launcher logs the entry source and opens this
 * page or a villa variant. onCreate turns the extras into a source description, initView wires the
 * form, and initData renders the service count digit by digit. The city comes either from the
 * stored location, which submit must first resolve to a city ID through baiduCityCode, or from the
 * city picker result, which supplies IDs directly; isBaiDuCode records which source applies.
 * submit validates the form and resolves the city, then doSubmit sends the request.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.City;
import com.android.jiajuol.commonlib.biz.dtos.FreeServiceInfo;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.AppInfoWebViewActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ObservableScrollView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.LocationSPUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;

import rx.Observer;

public class NewFreeDesignApplyActivity extends BaseActivity {
    private LinearLayout llServiceNumContainer;
    private EditText etName;
    private EditText etPhone1;
    private HeadView headView;
    private TextView tvLocation;
    private TextView tvSubmitApply;
    private ObservableScrollView svContainer;
    private View btnFloatFreeDesignApply;
    private String baiduCityCode; //百度定位城市码
    /**
     * Source text sent as des with the request and with analytics; it stays empty when app_from is
     * unrecognised and no push parameter applies.
     */
    private String app_from_des = "";
    /**
     * Set either by the picker result or by resolving baiduCityCode in submit, and sent as the
     * city parameter.
     */
    private String cityId;
    private String cityName;
    private String provinceName;
    /**
     * Sent as the province parameter only when non-empty.
     */
    private String provinceId;
    /**
     * True while the shown city came from the stored location, so submit must exchange
     * baiduCityCode for cityId first; a picker result sets it back to false.
     */
    private boolean isBaiDuCode;

    /**
     * Logs the click before opening the form. app_from 1, 2 and 3 become type photo, case and
     * designer; any other value adds no type, but id is still logged. The Umeng event name
     * switches only on 2. When APP_NAME is bszx the villa variant opens instead, and both extras
     * are forwarded unchanged for onCreate to read.
     */
    public static void startActivity(Activity activity, String app_from, String app_from_id) {
        AnalyEventMap designApplyClueMap = new AnalyEventMap();
        if (app_from.equals("1")) {
            designApplyClueMap.put("type", "photo");
        } else if (app_from.equals("2")) {
            designApplyClueMap.put("type", "case");
        } else if (app_from.equals("3")) {
            designApplyClueMap.put("type", "designer");
        }
        designApplyClueMap.put("id", app_from_id);
        AnalyzeAgent.getInstance().onCustomEvent("apply_design", "", designApplyClueMap);

        UmengEventUtil.onEvent(activity, "2".equals(app_from) ? "CASE_FREEDESIGN_CLICKED" : "GALLERY_FREE_DESIGN");
        Intent intent = new Intent();
        Class clazz = (RunTimeConstant.APP_NAME.equals("bszx") ? NewFreeDesignApplyVillaActivity.class :
                NewFreeDesignApplyActivity.class);
        intent.setClass(activity, clazz);
        intent.putExtra("app_from", app_from);
        intent.putExtra("app_from_id", app_from_id);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "apply_design";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_free_design_apply);
        Bundle bundle = getIntent().getExtras();
        // Builds app_from_des from the extras, e.g. app_from 2 with app_from_id 77 gives 案例ID:77,
        // while 8 uses no id at all.
        if (bundle != null) {
            String app_from = bundle.getString("app_from");
            String app_from_id = bundle.getString("app_from_id");
            if ("1".equals(app_from)) {
                app_from_des = "图片ID:" + app_from_id;
            } else if ("2".equals(app_from)) {
                app_from_des = "案例ID:" + app_from_id;
            } else if ("3".equals(app_from)) {
                app_from_des = "设计师ID:" + app_from_id;
            } else if ("8".equals(app_from)) {
                app_from_des = "弹层引导";
            }
            String params = bundle.getString("PAGE_JUMP_PARAMS");
            if (!TextUtils.isEmpty(params)) {
                // A free_design jump parameter overrides whatever description app_from produced.
                switch (params) {
                    case "free_design": {
                        app_from_des = "推送";
                    }
                    break;
                }
            }
        }
        // initView must run before initData, because initData adds views to llServiceNumContainer,
        // which initView looks up.
        initView();
        initData();
    }


    private void initData() {
        // Renders each character of the cached service number as its own view; e.g. 1024 yields
        // four views showing 1, 0, 2 and 4, and any empty piece the split produces is skipped.
        FreeServiceInfo serviceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
        if (serviceInfo != null) {
            String[] sNumsCharts = serviceInfo.getServiceNum().split("");
            for (String numsChart : sNumsCharts) {
                if (!TextUtils.isEmpty(numsChart)) {
                    View chartView = LayoutInflater.from(this).inflate(R.layout.view_numb_text, null);
                    TextView tvNumText = (TextView) chartView.findViewById(R.id.text);
                    tvNumText.setText(numsChart);
                    llServiceNumContainer.addView(chartView);
                }
            }
        } else {
            // Without cached info, this fetches it instead. The callback reads the cache again
            // rather than receiving the value, so nothing is drawn if the info is still absent at
            // that point.
            IntegratedServiceBiz integratedServiceBiz = new IntegratedServiceBiz(getApplicationContext());
            integratedServiceBiz.getServiceNum(new Runnable() {
                @Override
                public void run() {
                    FreeServiceInfo serviceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
                    if (serviceInfo != null) {
                        String[] sNumsCharts = serviceInfo.getServiceNum().split("");
                        for (String numsChart : sNumsCharts) {
                            if (!TextUtils.isEmpty(numsChart)) {
                                View chartView = LayoutInflater.from(NewFreeDesignApplyActivity.this).inflate(R
                                        .layout.view_numb_text, null);
                                TextView tvNumText = (TextView) chartView.findViewById(R.id.text);
                                tvNumText.setText(numsChart);
                                llServiceNumContainer.addView(chartView);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so that each visible period of the page is reported.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    private void initHead() {
        View btnBack = findViewById(R.id.back_btn);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Prefers the stored location when both its city and province are present. Every 市 is removed,
     * e.g. 北京市 and 北京市 show as 北京 北京, the location's city code is kept in baiduCityCode, and
     * isBaiDuCode becomes true. Otherwise it falls back to the picked city fields and sets
     * isBaiDuCode false; if neither source applies, the text view is left unchanged.
     */
    private void initLocationText(TextView textView) {
        LocationSPUtil spUtil = new LocationSPUtil(getApplicationContext());
        boolean isBaidu = false;
        if (!TextUtils.isEmpty(spUtil.getLocation().getCity()) && !TextUtils.isEmpty(spUtil.getLocation()
                .getProvince())) {
            String province = spUtil.getLocation().getProvince();
            if (province.contains("市")) {
                province = province.replace("市", "");
            }
            String city = spUtil.getLocation().getCity();
            if (city.contains("市")) {
                city = city.replace("市", "");
            }
            String defaultCity = province + " " + city;
            textView.setText(defaultCity);
            baiduCityCode = spUtil.getLocation().getCityCode();
            isBaidu = true;
        } else if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
            String defaultCity = provinceName + " " + cityName;
            textView.setText(defaultCity);
        }
        isBaiDuCode = isBaidu;
    }

    private void initView() {
        initHead();
        this.svContainer = (ObservableScrollView) findViewById(R.id.sv_container);
        // Any scroll of the form hides the soft keyboard.
        this.svContainer.setOnObservableScrollViewScrollChanged(new ObservableScrollView
                .OnObservableScrollViewScrollChanged() {
            @Override
            public void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
                ActivityUtil.hideSoft(NewFreeDesignApplyActivity.this);
            }
        });
        this.etName = (EditText) findViewById(R.id.et_name);
        this.etPhone1 = (EditText) findViewById(R.id.et_phone1);
        this.tvLocation = ((TextView) findViewById(R.id.tv_location));
        initLocationText(this.tvLocation);
        // Opens the city picker, whose result arrives in onActivityResult.
        this.tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationforApplyDesignActivity.startActivityForResult(NewFreeDesignApplyActivity.this);
            }
        });

        this.tvSubmitApply = (TextView) findViewById(R.id.tv_submit_apply);

        final ImageView ivCheck = (ImageView) findViewById(R.id.iv_policy_check);
        // The agreement starts checked. Toggling it only swaps the submit button's background, and
        // the submit click below reads the same selected state.
        ivCheck.setSelected(true);
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivCheck.setSelected(!ivCheck.isSelected());
                if (!ivCheck.isSelected()) {
                    tvSubmitApply.setBackgroundResource(R.drawable.shape_corner_gray);
                } else {
                    tvSubmitApply.setBackgroundResource(R.drawable.selector_apply_design_button);
                }
            }
        });

        TextView tvPolicy = (TextView) findViewById(R.id.tv_policy);
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoWebViewActivity.startActivity(NewFreeDesignApplyActivity.this, false);
            }
        });

        this.tvSubmitApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submission while the agreement is unchecked, before any validation runs.
                if (!ivCheck.isSelected()) {
                    ToastView.showAutoDismiss(getApplicationContext(), "您需要先同意《用户协议》才能预约");
                    return;
                }
                submit();
            }
        });

        this.btnFloatFreeDesignApply = findViewById(R.id.btn_float_free_design_apply);
        this.btnFloatFreeDesignApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button only scrolls the form back to the top.
                svContainer.scrollTo(0, 0);
            }
        });


        this.llServiceNumContainer = (LinearLayout) findViewById(R.id.ll_container);

        // Prefills the phone number for logged-in users; the field stays editable.
        if (LoginUtil.isUserLogin(getApplicationContext())) {
            etPhone1.setText(LoginUtil.getUserInfo(getApplicationContext()).getPhone());
        }
    }

    private void submit() {
        // Checks the fields in the order phone, name, city and shows only the first failure, so an
        // invalid phone hides an empty name. After the loading dialog appears, each path either
        // dismisses it on failure or passes to doSubmit, whose callbacks dismiss it.
        ActivityUtil.hideSoft(this);
        String phone = this.etPhone1.getText().toString().trim();
        String errorMsg = "";
        if (TextUtils.isEmpty(phone) || !LoginUtil.isPhoneNumberValid(phone)) {
            errorMsg = "请输入正确的手机号";
        } else if (TextUtils.isEmpty(this.etName.getText().toString().trim())) {
            errorMsg = "请输入昵称";
        } else if (TextUtils.isEmpty(this.tvLocation.getText().toString().trim())) {
            errorMsg = "请选择城市";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastView.showAutoDismiss(getApplicationContext(), errorMsg);
            return;
        }
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);


        // A city from the stored location has only a location city code, so it is exchanged for
        // city and province IDs before sending; only response code 1000 counts as success.
        if (isBaiDuCode) {
            MineBiz.getInstance(getApplicationContext()).getCityIdByBaiduCode(baiduCityCode, new Observer<BaseResponse<City>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ProgressDialogUtil.dismissLoadingDialog();
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                }

                @Override
                public void onNext(BaseResponse<City> response) {
                    if ("1000".equals(response.getCode())) {
                        // Overwrites any earlier city and province IDs, but provinceName is not
                        // updated here.
                        cityId = response.getData().getCity_id();
                        cityName = response.getData().getCity_name();
                        provinceId = response.getData().getProvince_id();
                        doSubmit();
                    } else {
                        ProgressDialogUtil.dismissLoadingDialog();
                        ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    }
                }
            });
        } else {
            doSubmit();
        }

    }

    private void doSubmit() {
        // Reads the form again rather than taking values from submit; these are the same trimmed
        // texts submit has just validated.
        String phone = this.etPhone1.getText().toString().trim();
        final String name = this.etName.getText().toString().trim();
        // Disabled while the request is in flight and re-enabled in onCompleted or onError.
        this.tvSubmitApply.setEnabled(false);
        // Built now but recorded only after a successful response, so a failed submission leaves
        // no clue event.
        final AnalyEventMap designApplyClueMap = new AnalyEventMap();
        designApplyClueMap.put("page_id", getPageId());
        designApplyClueMap.put("name", name);
        designApplyClueMap.put("phone", phone);
        designApplyClueMap.put("city_id", cityId);
        designApplyClueMap.put("des", app_from_des);
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "apply_common");
        params.put("name", name);
        params.put("phone", phone);
        params.put("userid", LoginUtil.getUserId(getApplicationContext()));
        params.put("city", cityId);
        // province is omitted rather than sent empty, e.g. when a picker result carried no
        // province.
        if (!TextUtils.isEmpty(provinceId)) {
            params.put("province", provinceId);
        }
        params.put("enter_type", "1");
        params.put("des", app_from_des);
        MineBiz.getInstance(getApplicationContext()).applyDesign(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
                tvSubmitApply.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                tvSubmitApply.setEnabled(true);
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // On code 1000 the clue is recorded, the finish page shows the server's
                // description, and this page closes. Any other code only toasts the description
                // and leaves the form open for another try.
                if ("1000".equals(baseResponse.getCode())) {
                    AnalyzeAgent.getInstance().onRecordClueEvent(getPageId(), designApplyClueMap);
                    FinishActivity.startActivity(NewFreeDesignApplyActivity.this, baseResponse.getDescription());
                    finish();
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 32 is the request code this page expects for the city picker result.
        if (resultCode == RESULT_OK && data != null && requestCode == 32) {
            // The picked values replace any earlier ones, and isBaiDuCode is cleared so that
            // submit sends them directly; e.g. province 广东 and city 深圳 display as 广东 深圳, while a
            // missing province name leaves the text starting with a space.
            cityName = data.getStringExtra("city_name");
            cityId = data.getStringExtra("city");
            provinceName = data.getStringExtra("province_name");
            provinceId = data.getStringExtra("province");
            String location = (TextUtils.isEmpty(provinceName) ? "" : provinceName) + " "
                    + (TextUtils.isEmpty(cityName) ? "" : cityName).trim();
            tvLocation.setText(location);
            isBaiDuCode = false;
        }
    }
}
