/*
 * Runs a free design application form: the user enters a name and phone, picks or inherits a city,
 * and the form is posted through MineBiz.applyDesign. The city comes from one of two sources. One
 * is the cached located city, whose code must first be resolved to a city id over the network. The
 * other is a picker activity that returns ids directly. isBaiDuCode records which source is
 * current and decides whether submit() resolves the code before calling doSubmit(), and the
 * loading dialog shown in submit() is dismissed by whichever callback ends that chain.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.City;
import com.android.jiajuol.commonlib.biz.dtos.FreeServiceInfo;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.views.ObservableScrollView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.InputMethodUtils;
import com.android.jiajuol.commonlib.util.LocationSPUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;

import rx.Observer;

public class NewFreeDesignForServiceVillaFragment extends BaseFragment {

    private View rootView;
    private EditText etPhone1;
    private EditText etName;
    private String cityName;
    /**
     * Sent as the city parameter; filled either by the picker result or by the resolved location
     * lookup, and still null if neither has happened.
     */
    private String cityId;
    private String provinceName;
    private String provinceId;
    private TextView tvLocation;
    /**
     * Code of the cached located city, only used while isBaiDuCode is true.
     */
    private String baiduCityCode;
    /**
     * True while the shown location came from the cache and still needs resolving to cityId in
     * submit(); a picker result sets it false.
     */
    private boolean isBaiDuCode;
    private ObservableScrollView svContainer;
    private LinearLayout llServiceNumContainer;
    private TextView tvSubmitApply;
    private View btnFloatFreeDesignApply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_new_free_design_apply_villa, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    private void initViews(View view) {
        svContainer = view.findViewById(R.id.sv_container);
        // Any scroll of the page hides the soft keyboard, so it does not stay over the form while
        // the user moves around.
        svContainer.setOnObservableScrollViewScrollChanged(new ObservableScrollView.OnObservableScrollViewScrollChanged() {
            @Override
            public void onObservableScrollViewScrollChanged(int left, int top, int oldLeft, int oldTop) {
                //隐藏键盘
                ActivityUtil.hideSoft(getActivity());
            }
        });
        etName = view.findViewById(R.id.et_name);
        etPhone1 = view.findViewById(R.id.et_phone1);
        tvLocation = view.findViewById(R.id.tv_location);
        initLocationText(tvLocation);
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 0x20 request code is what onActivityResult matches to accept the picker's
                // extras; isForRequest is passed so the picker returns a result.
                Intent intent = new Intent(getActivity(), LocationforApplyDesignActivity.class);
                intent.putExtra("isForRequest", true);
                startActivityForResult(intent, 0x20);
                getActivity().overridePendingTransition(R.anim.translate_dialog_in, 0);
            }
        });
        tvSubmitApply = view.findViewById(R.id.tv_submit_apply);
        tvSubmitApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        btnFloatFreeDesignApply = view.findViewById(R.id.btn_float_free_design_apply);
        btnFloatFreeDesignApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings the page back to the top, focuses the name field and opens the keyboard
                // on it.
                svContainer.scrollTo(0, 0);
                etName.requestFocus();
                etName.setFocusable(true);
                InputMethodUtils.showSoftInputFromWindow(getContext(), etName);
            }
        });
        // Pushes the form below a header that scales with screen width: the top margin is width /
        // 1.03, so a 1080 px wide screen gives about 1048.5, truncated by the int cast to 1048.
        View applyContainer = view.findViewById(R.id.ll_apply_contianer);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) applyContainer.getLayoutParams();
        layoutParams.topMargin = (int) (ActivityUtil.getScreenWidth(mContext) / 1.03f);
        applyContainer.setLayoutParams(layoutParams);
    }


    private void initData() {
        FreeServiceInfo freeServiceinfo = AppInfoSPUtil.getFreeServiceInfo(getContext().getApplicationContext());
        if (freeServiceinfo != null) {
            String number = freeServiceinfo.getServiceNum();
            String[] numChars = number.split("");
            for (String numChar : numChars) {
                if (!TextUtils.isEmpty(numChar)) {
                    View numView = LayoutInflater.from(mContext).inflate(R.layout.view_numb_text, null);
                    TextView tvNumText = numView.findViewById(R.id.text);
                    tvNumText.setText(numChar);
                    llServiceNumContainer.addView(numView);
                }
            }
        } else {
            IntegratedServiceBiz integratedServiceBiz = new IntegratedServiceBiz(getContext().getApplicationContext());
            integratedServiceBiz.getServiceNum(new Runnable() {
                @Override
                public void run() {
                    FreeServiceInfo freeServiceinfo = AppInfoSPUtil.getFreeServiceInfo(getContext().getApplicationContext());
                    if (freeServiceinfo != null) {
                        String number = freeServiceinfo.getServiceNum();
                        String[] numChars = number.split("");
                        for (String numChar : numChars) {
                            if (!TextUtils.isEmpty(numChar)) {
                                View numView = LayoutInflater.from(mContext).inflate(R.layout.view_numb_text, null);
                                TextView tvNumText = numView.findViewById(R.id.text);
                                tvNumText.setText(numChar);
                                llServiceNumContainer.addView(numView);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Checks the inputs in a fixed order and stops at the first failure with a toast: name
     * present, phone present, phone format valid, location text present. Only after all of them
     * pass is the loading dialog shown.
     */
    private void submit() {
        //隐藏键盘
        ActivityUtil.hideSoft(getActivity());
        String nickName = etName.getText().toString().trim();
        String phone1 = etPhone1.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastView.showAutoDismiss(getContext().getApplicationContext(), "请输入您的姓名");
            return;
        }
        if (TextUtils.isEmpty(phone1)) {
            ToastView.showAutoDismiss(getContext().getApplicationContext(), "请输入您的手机号");
            return;
        }
        if (!LoginUtil.isPhoneNumberValid(phone1)) {
            ToastView.showAutoDismiss(getContext().getApplicationContext(), "请输入正确的手机号");
            return;
        }

        String location = tvLocation.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            ToastView.showAutoDismiss(getContext().getApplicationContext(), "请选择城市");
            return;
        }
        ProgressDialogUtil.showLoadingDialog(getActivity(), R.string.loading);
        // A cached location is known only by its code, so the city id is fetched first and
        // doSubmit() runs from the callback; picker locations already hold ids and submit
        // directly.
        if (isBaiDuCode) {
            MineBiz mineBiz = MineBiz.getInstance(getContext().getApplicationContext());
            mineBiz.getCityIdByBaiduCode(baiduCityCode, new Observer<BaseResponse<City>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // doSubmit() never runs on this path, so the dialog must be closed here.
                    ProgressDialogUtil.dismissLoadingDialog();
                    ToastView.showNetWorkExceptionAutoDissmiss(getContext().getApplicationContext(), e);
                }

                @Override
                public void onNext(BaseResponse<City> cityBaseResponse) {
                    // Only code "1000" stores the returned ids and name and continues; any other
                    // code closes the dialog and shows the server's description. isBaiDuCode stays
                    // true afterwards, so every later submit repeats the lookup.
                    if ("1000".equals(cityBaseResponse.getCode())) {
                        cityId = cityBaseResponse.getData().getCity_id();
                        provinceId = cityBaseResponse.getData().getProvince_id();
                        cityName = cityBaseResponse.getData().getCity_name();
                        doSubmit();
                    } else {
                        ProgressDialogUtil.dismissLoadingDialog();
                        ToastView.showAutoDismiss(getContext().getApplicationContext(), cityBaseResponse.getDescription());
                    }
                }
            });
        } else {
            doSubmit();
        }
    }

    /**
     * Rereads both inputs rather than taking them from submit(), logs the apply_design event and
     * disables the submit button so repeat taps cannot send twice while the request runs. data is
     * kept for the clue event sent only on success; params is the request body.
     */
    private void doSubmit() {
        String nickName = etName.getText().toString().trim();
        String phone1 = etPhone1.getText().toString().trim();

        AnalyEventMap map = new AnalyEventMap();
        map.put("type", "service");
        AnalyzeAgent.getInstance().onCustomEvent("apply_design", getPageId(), map);
        tvSubmitApply.setEnabled(false);

        AnalyEventMap data = new AnalyEventMap();
        data.put("page_id", getPageId());
        data.put("name", nickName);
        data.put("phone", phone1);
        data.put("city_id", cityId);

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "apply_common");
        params.put("name", nickName);
        params.put("phone", phone1);
        params.put("userid", LoginUtil.getUserId(getContext().getApplicationContext()));
        params.put("city", cityId);
        // Province is optional and left out when empty, while city is always put, even as null.
        if (!TextUtils.isEmpty(provinceId)) {
            params.put("province", provinceId);
        }
        params.put("enter_type", "1");
        params.put("des", "服务页");

        MineBiz mineBiz = MineBiz.getInstance(getContext().getApplicationContext());

        mineBiz.applyDesign(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
                tvSubmitApply.setEnabled(true);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request restores the button and closes the dialog, then shows the
                // network error.
                tvSubmitApply.setEnabled(true);
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), throwable);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // Code "1000" opens the finish screen with the server's description and records
                // the clue; any other code only toasts the description.
                if ("1000".equals(baseResponse.getCode())) {
                    FinishActivity.startActivity(getActivity(), baseResponse.getDescription());
                    AnalyzeAgent.getInstance().onRecordClueEvent(getPageId(), data);
                } else {
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), baseResponse.getDescription());
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data for request 0x20 is applied; a cancelled pick leaves the
        // current location and source unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 0x20) {
                // The picker now supplies ids directly, so submit() must skip the code lookup.
                isBaiDuCode = false;
                cityName = data.getStringExtra("city_name");
                cityId = data.getStringExtra("city");
                provinceName = data.getStringExtra("province_name");
                provinceId = data.getStringExtra("province");
                // Empty parts become "" around a single space: province "A" with city " B " shows
                // "A B", and a null province with city "B" shows " B".
                String displayText = (TextUtils.isEmpty(provinceName) ? "" : provinceName)
                        + " " + (TextUtils.isEmpty(cityName) ? "" : cityName.trim());
                tvLocation.setText(displayText);
            }
        }
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeForInit) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeForInit);
        // Pairs page start and end analytics as the fragment becomes visible or hidden, with the
        // end keyed as main_tab_service.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyEventMap data = new AnalyEventMap();
            AnalyzeAgent.getInstance().onPageEnd("main_tab_service", data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the logged-in user's phone overwrites whatever was typed, and a
        // logged-out state clears the field.
        if (LoginUtil.isUserLogin(mContext.getApplicationContext())) {
            etPhone1.setText(LoginUtil.getUserInfo(mContext.getApplicationContext()).getPhone());
        } else {
            etPhone1.setText("");
        }
    }

    private void initLocationText(TextView tvTextView) {
        LocationSPUtil locationSPUtil = new LocationSPUtil(getContext().getApplicationContext());
        // Prefers the cached location when both its city and province are present, showing them
        // with every 市 removed (province 北京市 and city 北京市 display as 北京 北京) and keeping its code
        // for resolution in submit().
        if (!TextUtils.isEmpty(locationSPUtil.getLocation().getCity()) && !TextUtils.isEmpty(locationSPUtil.getLocation().getProvince())) {
            String provinceName = locationSPUtil.getLocation().getProvince();
            String provinceShow = provinceName;
            if (provinceName.contains("市")) {
                provinceShow = provinceName.replace("市", "");
            }
            String cityName = locationSPUtil.getLocation().getCity();
            String cityNameShow = cityName;
            if (cityName.contains("市")) {
                cityNameShow = cityName.replace("市", "");
            }
            tvTextView.setText(provinceShow + " " + cityNameShow);
            baiduCityCode = locationSPUtil.getLocation().getCityCode();
            isBaiDuCode = true;
        } else {
            isBaiDuCode = false;
            // Otherwise falls back to values already held from the picker, shown only when cityId,
            // province name and city name are all non-empty.
            if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName))
                tvTextView.setText(provinceName + " " + cityName);
        }
    }

}
