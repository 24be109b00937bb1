/*
 * Collects a name, phone number and city for a free design application and sends them to the
 * server. The launcher logs analytics for the source and passes the source code and id as extras;
 * onCreate turns them into a source label that is later sent with the application. The city comes
 * either from the cached device location, which must first be resolved to a server city id by its
 * location code, or from a picker screen whose result replaces it. submit checks the fields in
 * order and then calls doSubmit, which posts the form and opens the finish screen on success.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.City;
import com.android.jiajuol.commonlib.biz.dtos.FreeServiceInfo;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ObservableScrollView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.InputMethodUtils;
import com.android.jiajuol.commonlib.util.LocationSPUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;

import rx.Observer;

public class NewFreeDesignApplyVillaActivity extends BaseActivity {
    private HeadView headView;
    private EditText etName;
    private EditText etPhone1;
    private TextView tvLocation;
    private TextView tvSubmitApply;
    /**
     * City and province ids and names used in the request; they are filled by the picker result
     * or, for cached locations, by the server lookup in submit.
     */
    private String cityId;
    private String cityName;
    private String provinceId;
    private String provinceName;
    /**
     * Location code from the cached device location; only read when isBaiDuCode is true.
     */
    private String baiduCityCode;
    private ObservableScrollView svContainer;
    /**
     * 来源描述
     */
    private String app_from_des = "";
    private View btnFloatFreeDesignApply;
    private LinearLayout llServiceNumContainer;

    /**
     * app_from must be non-null because equals is called on it directly. Codes "1", "2" and "3"
     * add an analytics type of photo, case or designer, and any other code sends only the id.
     */
    public static void startActivity(Activity activity, String app_from, String app_from_id) {
        AnalyEventMap eventMap = new AnalyEventMap();
        if (app_from.equals("1")) eventMap.put("type", "photo");
        else if (app_from.equals("2")) eventMap.put("type", "case");
        else if (app_from.equals("3")) eventMap.put("type", "designer");
        eventMap.put("id", app_from_id);
        AnalyzeAgent.getInstance().onCustomEvent("apply_design", "", eventMap);
        // Code "2" records the case event and every other code, null included, records the gallery
        // event.
        if ("2".equals(app_from)) {
            UmengEventUtil.onEvent(activity, "CASE_FREEDESIGN_CLICKED");
        } else {
            UmengEventUtil.onEvent(activity, "GALLERY_FREE_DESIGN");
        }
        Intent intent = new Intent(activity, NewFreeDesignApplyVillaActivity.class);
        intent.putExtra("app_from", app_from);
        intent.putExtra("app_from_id", app_from_id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_free_design_apply_villa);
        // The extras may be absent, for example when the screen is opened without this class's
        // launcher, and app_from_des then stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String appFrom = bundle.getString("app_from");
            String appFromId = bundle.getString("app_from_id");
            // Codes 1 to 3 prefix the id with a type label, code 8 uses a fixed label without an
            // id, and any other code leaves the label empty.
            if ("1".equals(appFrom)) {
                //图片
                app_from_des = "图片ID:" + appFromId;
            } else if ("2".equals(appFrom)) {
                //案例
                app_from_des = "案例ID:" + appFromId;
            } else if ("3".equals(appFrom)) {
                //设计师
                app_from_des = "设计师ID:" + appFromId;
            } else if ("8".equals(appFrom)) {
                app_from_des = "弹层引导";
            }
            // A "free_design" jump parameter overrides whatever label the source code produced, so
            // a push launch is always labelled as a push.
            String PAGE_JUMP_PARAMS = bundle.getString("PAGE_JUMP_PARAMS");
            if (!TextUtils.isEmpty(PAGE_JUMP_PARAMS)) {
                switch (PAGE_JUMP_PARAMS) {
                    case "free_design":
                        app_from_des = "推送";
                        break;
                }

            }
        }
        initView();
    }

    private void initView() {
        initHead();
        svContainer = (ObservableScrollView) findViewById(R.id.sv_container);
        svContainer.setOnObservableScrollViewScrollChanged(new ObservableScrollView.OnObservableScrollViewScrollChanged() {
            @Override
            public void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
                // Any scroll movement hides the soft keyboard so it does not cover the form.
                ActivityUtil.hideSoft(NewFreeDesignApplyVillaActivity.this);
            }
        });
        etName = (EditText) findViewById(R.id.et_name);
        etPhone1 = (EditText) findViewById(R.id.et_phone1);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        // Must run before the picker can return, because a picker result later overwrites the text
        // and clears isBaiDuCode.
        initLocationText(tvLocation);
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationforApplyDesignActivity.startActivityForResult(NewFreeDesignApplyVillaActivity.this);
            }
        });
        tvSubmitApply = (TextView) findViewById(R.id.tv_submit_apply);
        tvSubmitApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        btnFloatFreeDesignApply = findViewById(R.id.btn_float_free_design_apply);
        btnFloatFreeDesignApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the top and focuses the name field, so the floating button
                // always brings the user to the start of the form with the keyboard open.
                svContainer.scrollTo(0, 0);
                etName.requestFocus();
                etName.setFocusable(true);
                InputMethodUtils.showSoftInputFromWindow(NewFreeDesignApplyVillaActivity.this, etName);
            }
        });
        View llApplyContianer = findViewById(R.id.ll_apply_contianer);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llApplyContianer.getLayoutParams();
        // Places the form just below a header area roughly as tall as the screen is wide; for a
        // 1080 px wide screen the margin is 1080 / 1.03 = 1048.5, cut to 1048 px.
        layoutParams.topMargin = (int) (ActivityUtil.getScreenWidth(this) / 1.03f);
        llApplyContianer.setLayoutParams(layoutParams);
        // Logged-in users get their stored phone number prefilled; the field stays editable.
        if (LoginUtil.isUserLogin(getApplicationContext())) {
            etPhone1.setText(LoginUtil.getUserInfo(getApplicationContext()).getPhone());
        }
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
     * 显示服务号码，每个字符一个视图；本地没有缓存时先请求再显示
     */
    private void initData() {
        FreeServiceInfo freeServiceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
        if (freeServiceInfo != null) {
            for (String numChar : freeServiceInfo.getServiceNum().split("")) {
                if (!TextUtils.isEmpty(numChar)) {
                    View numView = LayoutInflater.from(this).inflate(R.layout.view_numb_text, null);
                    ((TextView) numView.findViewById(R.id.text)).setText(numChar);
                    llServiceNumContainer.addView(numView);
                }
            }
            return;
        }
        new IntegratedServiceBiz(getApplicationContext()).getServiceNum(new Runnable() {
            @Override
            public void run() {
                FreeServiceInfo serviceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
                if (serviceInfo != null) {
                    for (String numChar : serviceInfo.getServiceNum().split("")) {
                        if (!TextUtils.isEmpty(numChar)) {
                            View numView = LayoutInflater.from(NewFreeDesignApplyVillaActivity.this).inflate(R.layout.view_numb_text, null);
                            ((TextView) numView.findViewById(R.id.text)).setText(numChar);
                            llServiceNumContainer.addView(numView);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null intent leaves the current location unchanged.
        if (resultCode == RESULT_OK && null != data) {
            // Only results with request code 32 are read as a city choice.
            if (requestCode == 32) {
                cityName = data.getStringExtra("city_name");
                cityId = data.getStringExtra("city");
                provinceName = data.getStringExtra("province_name");
                provinceId = data.getStringExtra("province");
                //更新
                StringBuilder s = new StringBuilder();
                // Missing names become empty strings, so with both empty the text is a single
                // space, which submit trims to empty and rejects with the choose-a-city message.
                s.append(TextUtils.isEmpty(provinceName) ? "" : provinceName).append(" ").append((TextUtils.isEmpty(cityName) ? "" : cityName).trim());
                tvLocation.setText(s.toString());
                // A manual choice already carries a server city id, so the location-code lookup in
                // submit is skipped from now on.
                isBaiDuCode = false;
            }
        }
    }

    /*--------------------------------定位-------------------------------*/
    private boolean isBaiDuCode;

    private void initLocationText(TextView tvLocation) {
        LocationSPUtil locationSPUtil = new LocationSPUtil(getApplicationContext());
        // The cached location counts only when both city and province are non-empty; otherwise the
        // fields are used and the lookup flag is cleared.
        if (TextUtils.isEmpty(locationSPUtil.getLocation().getCity()) || TextUtils.isEmpty(locationSPUtil.getLocation().getProvince())) {
            if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                tvLocation.setText(provinceName + " " + cityName);
            }
            isBaiDuCode = false;
        } else {
            String province = locationSPUtil.getLocation().getProvince();
            // Removes every occurrence of the city suffix character, so "X市" is shown as "X"; this
            // trimming affects only the displayed text.
            if (province.contains("市")) {
                province = province.replace("市", "");
            }
            String city = locationSPUtil.getLocation().getCity();
            if (city.contains("市")) {
                city = city.replace("市", "");
            }
            tvLocation.setText(province + " " + city);
            baiduCityCode = locationSPUtil.getLocation().getCityCode();
            // The cached location has no server city id yet, so submit must translate
            // baiduCityCode before posting.
            isBaiDuCode = true;
        }
    }

    private void submit() {
        // Checks run in a fixed order: empty phone, invalid phone, empty name, then empty location
        // text, and only the first failure is shown.
        ActivityUtil.hideSoft(this);
        String phoneNo = etPhone1.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNo)) {
            ToastView.showAutoDismiss(getApplicationContext(), "请输入您的手机号");
        } else {
            if (LoginUtil.isPhoneNumberValid(phoneNo)) {
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    ToastView.showAutoDismiss(getApplicationContext(), "请输入昵称");
                } else if (TextUtils.isEmpty(tvLocation.getText().toString().trim())) {
                    ToastView.showAutoDismiss(getApplicationContext(), "请选择城市");
                } else {
                    // The loading dialog is dismissed on every failure path here or, once doSubmit
                    // runs, by its observer.
                    ProgressDialogUtil.showLoadingDialog(this,R.string.loading);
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
                            public void onNext(BaseResponse<City> baseResponse) {
                                // The code treats "1000" as success. The province name is not
                                // updated from this response, only the ids and city name.
                                if ("1000".equals(baseResponse.getCode())) {
                                    cityId = baseResponse.getData().getCity_id();
                                    cityName = baseResponse.getData().getCity_name();
                                    provinceId = baseResponse.getData().getProvince_id();
                                    // The loading dialog stays open through this call and is
                                    // closed by doSubmit's observer.
                                    doSubmit();
                                } else {
                                    ProgressDialogUtil.dismissLoadingDialog();
                                    ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                                }
                            }
                        });
                    } else {
                        doSubmit();
                    }
                }
            } else {
                ToastView.showAutoDismiss(getApplicationContext(), "请输入正确的手机号");
            }
        }
    }


    private void doSubmit() {
        final String phoneNo = etPhone1.getText().toString().trim();
        final String nickName = etName.getText().toString().trim();
        // Disabling the button blocks repeat taps while the request is in flight; onCompleted and
        // onError turn it back on.
        tvSubmitApply.setEnabled(false);
        final AnalyEventMap eventMap = new AnalyEventMap();
        eventMap.put("page_id", getPageId());
        eventMap.put("name", nickName);
        eventMap.put("phone", phoneNo);
        eventMap.put("city_id", cityId);
        eventMap.put("des", app_from_des);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "apply_common");
        params.put("name", nickName);
        params.put("phone", phoneNo);
        params.put("userid", LoginUtil.getUserId(getApplicationContext()));
        // The city id is always sent, even when null, while the province id is sent only when
        // non-empty.
        params.put("city", cityId);
        if (!TextUtils.isEmpty(provinceId)) {
            params.put("province", provinceId);
        }
        params.put("enter_type", "1");
        params.put("des", app_from_des);
        MineBiz.getInstance(getApplicationContext()).applyDesign(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                // Runs after onNext in the normal order, so the dialog and button are restored
                // even when the server rejects the form.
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
                if ("1000".equals(baseResponse.getCode())) {
                    // The clue event is recorded only on success, so rejected or failed
                    // submissions are never logged as clues.
                    AnalyzeAgent.getInstance().onRecordClueEvent(getPageId(), eventMap);
                    FinishActivity.startActivity(NewFreeDesignApplyVillaActivity.this, baseResponse.getDescription());
                    // Closing this screen means the back button from the finish screen does not
                    // return to a form that was already sent.
                    finish();
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so each visible period is logged under the same page
        // id used for the clue event.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    protected String getPageId() {
        return "apply_design";
    }
}
