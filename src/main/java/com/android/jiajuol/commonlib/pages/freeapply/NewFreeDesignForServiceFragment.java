/*
 * Shows a free-design application form for a service tab, with name, phone and location fields, a
 * policy checkbox and a row of digit views built from a stored service number. onViewCreated binds
 * the views and fills the location text, either from the stored device location or from names left
 * by an earlier picker result. It then fills the digit row from stored service info, fetching that
 * info first when none is stored. Tapping submit validates the fields, then either resolves a city
 * id from the stored location's city code or uses the picker's ids, and finally posts the
 * application through MineBiz. The location fields are shared state: initLocationText, the picker
 * result and the city-code lookup write them, and doSubmit reads them.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.City;
import com.android.jiajuol.commonlib.biz.dtos.FreeServiceInfo;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.AppInfoWebViewActivity;
import com.android.jiajuol.commonlib.pages.views.ObservableScrollView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.LocationSPUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;

import rx.Subscriber;

public class NewFreeDesignForServiceFragment extends BaseFragment {
    private View rootView;
    private ObservableScrollView svContainer;
    private EditText etName;
    private EditText etPhone1;
    private TextView tvLocation;
    private TextView tvSubmitApply;
    /**
     * Ids and names sent with the application. The location picker result sets all four; the
     * city-code lookup in submit sets cityId, provinceId and cityName.
     */
    private String cityId;
    private String provinceId;
    private String provinceName;
    private String cityName;
    /**
     * True when the location text came from the stored device location, so submit must first turn
     * baiduCityCode into a city id. It is false after a picker result or when no stored location
     * was usable.
     */
    private boolean isBaiDuCode;
    private String baiduCityCode;
    private View btnFloatFreeDesignApply;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_new_free_design_apply, container, false);
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        // This runs on every resume, so whatever the user typed in the phone field is replaced
        // with the logged-in user's phone, or cleared when nobody is logged in.
        etPhone1.setText(LoginUtil.isUserLogin(mContext.getApplicationContext()) ?
                LoginUtil.getUserInfo(mContext.getApplicationContext()).getPhone() : "");
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }

    /**
     * Holds one inflated view per character of the service number. It is assigned at the end of
     * initViews, which must run before initData uses it.
     */
    private LinearLayout llServiceNumContainer;

    /**
     * Fills the digit row from service info stored in preferences. When none is stored, it asks
     * IntegratedServiceBiz to fetch it and rereads the preferences in the callback, so the row
     * only fills if that fetch stored the info.
     */
    private void initData() {
        FreeServiceInfo freeServiceInfo =
                AppInfoSPUtil.getFreeServiceInfo(getContext().getApplicationContext());
        if (freeServiceInfo != null) {
            // Splitting on the empty pattern breaks the number into one string per character, e.g.
            // "123" gives "1", "2" and "3", each shown in its own view. The empty check below
            // skips any empty element the split yields.
            String[] nums = freeServiceInfo.getServiceNum()
                    .split("");
            for (String num : nums) {
                if (!TextUtils.isEmpty(num)) {
                    // The view is inflated without a parent, so its root layout attributes from
                    // XML are not applied; addView gives it the container's default parameters.
                    View view = LayoutInflater.from(mContext)
                            .inflate(R.layout.view_numb_text, null);
                    TextView text = (TextView) view.findViewById(R.id.text);
                    text.setText(num);
                    llServiceNumContainer.addView(view);
                }
            }
        } else {

            IntegratedServiceBiz integratedServiceBiz =
                    new IntegratedServiceBiz(getContext().getApplicationContext());
            integratedServiceBiz.getServiceNum(new Runnable() {
                @Override public void run() {
                    // The fetch may finish after the fragment has been detached, when getContext
                    // returns null. Returning then avoids using a missing context.
                    if (getContext() == null) {
                        return;
                    }
                    FreeServiceInfo freeServiceInfo =
                            AppInfoSPUtil.getFreeServiceInfo(getContext().getApplicationContext());
                    if (freeServiceInfo != null) {
                        String[] nums = freeServiceInfo.getServiceNum()
                                .split("");
                        for (String num : nums) {
                            if (!TextUtils.isEmpty(num)) {
                                View view = LayoutInflater.from(mContext)
                                        .inflate(R.layout.view_numb_text, null);
                                TextView text = (TextView) view.findViewById(R.id.text);
                                text.setText(num);
                                llServiceNumContainer.addView(view);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Prefers the stored device location when both its province and city are non-empty, and
     * otherwise falls back to names left in the fields by an earlier picker result. With neither,
     * the text is left as it is, and submit rejects an empty location.
     */
    private void initLocationText(TextView tvLocation) {
        LocationSPUtil locationSPUtil = new LocationSPUtil(getContext().getApplicationContext());

        if (!TextUtils.isEmpty(locationSPUtil.getLocation()
                .getCity()) && !TextUtils.isEmpty(locationSPUtil.getLocation()
                .getProvince())) {
            String province = locationSPUtil.getLocation()
                    .getProvince();
            // The same fixed character is removed from both the province and the city wherever it
            // occurs, before the two are joined with a space.
            if (province.contains("\u5e02")) {
                province = province.replace("\u5e02", "");
            }
            String city = locationSPUtil.getLocation()
                    .getCity();
            if (city.contains("\u5e02")) {
                city = city.replace("\u5e02", "");
            }
            tvLocation.setText(province + " " + city);
            isBaiDuCode = true;
            // Only the city code is kept here; the ids needed for submission are resolved from it
            // later in submit.
            baiduCityCode = locationSPUtil.getLocation()
                    .getCityCode();
        } else if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(
                cityName)) {
            tvLocation.setText(provinceName + " " + cityName);
            isBaiDuCode = false;
        } else {
            isBaiDuCode = false;
        }
    }

    /**
     * Binds the form views and their listeners. initLocationText is called after tvLocation is
     * found and before its click listener is set.
     */
    private void initViews(final View view) {
        svContainer = (ObservableScrollView) view.findViewById(R.id.sv_container);
        svContainer.setOnObservableScrollViewScrollChanged(
                new ObservableScrollView.OnObservableScrollViewScrollChanged() {
                    @Override public void onObservableScrollViewScrollChanged(int l, int t, int oldl,
                                                                              int oldt) {
                        // Any scroll of the form hides the soft keyboard.
                        ActivityUtil.hideSoft(getActivity());
                    }
                });

        etName = (EditText) view.findViewById(R.id.et_name);
        etPhone1 = (EditText) view.findViewById(R.id.et_phone1);
        tvLocation = (TextView) view.findViewById(R.id.tv_location);

        initLocationText(tvLocation);

        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Opens the location picker for a result. Request code 32 must match the check in
                // onActivityResult.
                Intent intent = new Intent(getActivity(), LocationforApplyDesignActivity.class);
                intent.putExtra("isForRequest", true);
                startActivityForResult(intent,
                        32);
                getActivity().overridePendingTransition(R.anim.translate_dialog_in,
                        0);
            }
        });

        tvSubmitApply = (TextView) view.findViewById(R.id.tv_submit_apply);
        final ImageView ivPolicyCheck = (ImageView) view.findViewById(R.id.iv_policy_check);
        // The policy box starts checked, so the submit button keeps its apply background until the
        // user unchecks the box.
        ivPolicyCheck.setSelected(true);
        ivPolicyCheck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Toggling swaps the submit background between the apply selector and a gray
                // shape. The selection state itself is what the submit listener checks.
                ivPolicyCheck.setSelected(!ivPolicyCheck.isSelected());
                tvSubmitApply.setBackgroundResource(
                        ivPolicyCheck.isSelected() ? R.drawable.selector_apply_design_button
                                : R.drawable.shape_corner_gray);
            }
        });
        TextView tvPolicy = (TextView) view.findViewById(R.id.tv_policy);
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppInfoWebViewActivity.startActivity(getActivity(), false);
            }
        });
        tvSubmitApply.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Submission is refused with a toast while the policy box is unchecked.
                if (!ivPolicyCheck.isSelected()) {
                    ToastView.showAutoDismiss(getContext().getApplicationContext(),
                            "\u60a8\u9700\u8981\u5148\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u624d\u80fd\u9884\u7ea6");
                    return;
                }
                submit();
            }
        });

        btnFloatFreeDesignApply = view.findViewById(R.id.btn_float_free_design_apply);
        btnFloatFreeDesignApply.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The floating button only scrolls the form back to the top.
                svContainer.scrollTo(0, 0);
            }
        });

        llServiceNumContainer = (LinearLayout) view.findViewById(R.id.ll_container);
    }

    /**
     * Validates in a fixed order (phone, then name, then location), showing a toast for the first
     * failure and stopping there. When all checks pass, it shows a loading dialog that stays up
     * until the city-code lookup fails or doSubmit's request ends.
     */
    private void submit() {
        ActivityUtil.hideSoft(getActivity());
        String phone = etPhone1.getText()
                .toString()
                .trim();
        // An empty phone is rejected first; LoginUtil.isPhoneNumberValid decides whether the
        // format is accepted.
        if (TextUtils.isEmpty(phone) || !LoginUtil.isPhoneNumberValid(phone)) {

            ToastView.showAutoDismiss(getContext().getApplicationContext(), "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");

        } else {

            if (TextUtils.isEmpty(etName.getText()
                    .toString()
                    .trim())) {

                ToastView.showAutoDismiss(getContext().getApplicationContext(), "\u8bf7\u8f93\u5165\u60a8\u7684\u59d3\u540d");

            } else {

                // This check only looks at the displayed text, so any non-empty text passes even
                // if no city id has been set.
                if (TextUtils.isEmpty(tvLocation.getText()
                        .toString()
                        .trim())) {
                    ToastView.showAutoDismiss(getContext().getApplicationContext(), "\u8bf7\u9009\u62e9\u57ce\u5e02");
                } else {

                    ProgressDialogUtil.showLoadingDialog(getActivity(),
                            com.android.jiajuol.commonlib.R.string.loading);
                    // 判断定位CITYID
                    if (isBaiDuCode) {
                        // Looks up the server's city and province ids for the stored city code.
                        // The result overwrites cityId, provinceId and cityName before doSubmit
                        // reads them.
                        MineBiz.getInstance(getContext().getApplicationContext())
                                .getCityIdByBaiduCode(baiduCityCode,
                                        new Subscriber<BaseResponse<City>>() {
                                            // Nothing happens on completion. The dialog is
                                            // dismissed either in the error paths here or by
                                            // doSubmit's request callbacks.
                                            @Override public void onCompleted() {

                                            }

                                            @Override public void onError(Throwable e) {
                                                ProgressDialogUtil.dismissLoadingDialog();
                                                ToastView.showNetWorkExceptionAutoDissmiss(
                                                        getContext().getApplicationContext(), e);
                                            }

                                            @Override
                                            public void onNext(BaseResponse<City> cityBaseResponse) {
                                                // Only code "1000" continues to doSubmit. Any other
                                                // code dismisses the dialog and shows the server's
                                                // description.
                                                if ("1000".equals(cityBaseResponse.getCode())) {
                                                    cityId = cityBaseResponse.getData()
                                                            .getCity_id();
                                                    provinceId = cityBaseResponse.getData()
                                                            .getProvince_id();
                                                    cityName = cityBaseResponse.getData()
                                                            .getCity_name();
                                                    doSubmit();
                                                } else {
                                                    ProgressDialogUtil.dismissLoadingDialog();
                                                    ToastView.showAutoDismiss(
                                                            getContext().getApplicationContext(),
                                                            cityBaseResponse.getDescription());
                                                }
                                            }
                                        });
                    } else {
                        // Without a city-code lookup, the fields set by the picker are used as
                        // they are; if the picker never returned, cityId may still be null.
                        doSubmit();
                    }
                }
            }
        }
    }

    /**
     * Rereads the phone and name, logs an apply_design event, then posts the application. The
     * submit button is disabled while the request is outstanding, which blocks repeated taps, and
     * it is re-enabled in onCompleted or onError.
     */
    private void doSubmit() {
        String phone = etPhone1.getText()
                .toString()
                .trim();
        String name = etName.getText()
                .toString()
                .trim();

        AnalyEventMap analyEventMap = new AnalyEventMap();
        analyEventMap.put("type", "service");
        AnalyzeAgent.getInstance()
                .onCustomEvent("apply_design", getPageId(), analyEventMap);

        tvSubmitApply.setEnabled(false);

        // Declared final so the success callback can send it as a clue record. It holds the values
        // as they were at submit time.
        final AnalyEventMap recordClueEventMap = new AnalyEventMap();
        recordClueEventMap.put("page_id", getPageId());
        recordClueEventMap.put("name", name);
        recordClueEventMap.put("phone", phone);
        recordClueEventMap.put("city_id", cityId);
        // Request parameters. The city is sent even when cityId is null, while the province is
        // added only when provinceId is non-empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "apply_common");
        map.put("name", name);
        map.put("phone", phone);
        map.put("userid", LoginUtil.getUserId(getContext().getApplicationContext()));
        map.put("city", cityId);
        if (!TextUtils.isEmpty(provinceId)) {
            map.put("province", provinceId);
        }
        map.put("enter_type", "1");
        map.put("des", "\u670d\u52a1\u9875");

        MineBiz.getInstance(getContext().getApplicationContext())
                .applyDesign(map, new Subscriber<BaseResponse>() {
                    // The dialog is dismissed and the button re-enabled whichever branch onNext
                    // took.
                    @Override public void onCompleted() {
                        ProgressDialogUtil.dismissLoadingDialog();
                        tvSubmitApply.setEnabled(true);
                    }

                    @Override public void onError(Throwable e) {
                        tvSubmitApply.setEnabled(true);
                        ProgressDialogUtil.dismissLoadingDialog();
                        ToastView.showNetWorkExceptionAutoDissmiss(
                                mContext.getApplicationContext(), e);
                    }

                    @Override public void onNext(BaseResponse baseResponse) {
                        // On code "1000" the finish screen opens with the server's description and
                        // the clue event is recorded. Otherwise the description is shown as a
                        // toast and the user stays on the form.
                        if ("1000".equals(baseResponse.getCode())) {
                            FinishActivity.startActivity(getActivity(),
                                    baseResponse.getDescription());
                            AnalyzeAgent.getInstance()
                                    .onRecordClueEvent(getPageId(), recordClueEventMap);
                        } else {
                            ToastView.showAutoDismiss(mContext.getApplicationContext(),
                                    baseResponse.getDescription());
                        }
                    }
                });
    }

    /**
     * Reports a page start when the tab becomes visible, and a page end under the name
     * main_tab_service when it is hidden.
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeImmediately) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeImmediately);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance()
                    .onPageStart();
        } else {
            AnalyEventMap eventMap = new AnalyEventMap();
            AnalyzeAgent.getInstance()
                    .onPageEnd("main_tab_service", eventMap);
        }
    }

    /**
     * Handles the location picker. A result is used only when its code is -1 (Activity.RESULT_OK),
     * data is present and the request code is 32.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            if (data != null) {
                if (requestCode == 32) {
                    // A picked location replaces the device location, so submit sends these ids
                    // directly instead of resolving a city code.
                    isBaiDuCode = false;
                    cityName = data.getStringExtra("city_name");
                    cityId = data.getStringExtra("city");
                    provinceName = data.getStringExtra("province_name");
                    provinceId = data.getStringExtra("province");
                    // These locals shadow the fields so that a missing name shows as empty rather
                    // than "null". Only the city name is trimmed, e.g. province "A" and city " B "
                    // show as "A B".
                    String provinceName = TextUtils.isEmpty(this.provinceName) ? "" : this.provinceName;
                    String cityName = TextUtils.isEmpty(this.cityName) ? "" : this.cityName;
                    tvLocation.setText(provinceName + " " + cityName.trim());
                }
            }
        }
    }
}
