/*
 * Collects a city, house area and phone number, then asks the server for a room-by-room renovation
 * quotation. initView prefills the phone of a logged-in user and resolves cityId from a stored
 * location's city code; picking a place in LocationforApplyDesignActivity overwrites cityId and
 * the label in onActivityResult. A tap on the quotation button checks the policy box, then
 * validates the form. It then sends a design application through MineBiz at most once per phone
 * number that has got a response, and always requests the calculation for the area. cityId is
 * shared by the city lookup, the picker result and both requests. Page start and end are reported
 * to AnalyzeAgent from onResume and onPause.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.City;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCalculationResult;
import com.android.jiajuol.commonlib.biz.dtos.FreeServiceInfo;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.AppInfoWebViewActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.LocationSPUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class DecorationCalculatorActivity extends BaseActivity {

    private TextView tvLocation;
    private TextView tvHouseArea;
    private TextView tvPhone;
    private ImageView ivPolicyCheck;
    private TextView tvPolicy;
    private TextView tvGetQuotation;
    private TextView tvNumberApply;
    private HeadView headView;
    private TextView tvParlour;
    private TextView tvBedroom;
    private TextView tvKitchen;
    private TextView tvToilet;
    private TextView tvOther;
    private LinearLayout llCalculationResult;
    private TextView tvCalculatorTotalResult;
    /**
     * Phone numbers whose application got a response; used so the application is sent
     * only the first time for each number.
     */
    private Map<String, Boolean> phoneMap = new HashMap<>();
    /**
     * Null until the city lookup in initView succeeds or a location is picked. It is sent as-is as
     * "city", since validation checks only the location label's text.
     */
    private String cityId;

    public static void startActivity(Context context) {
        // Logs the "PRICE_LIST_CLICKED" event before launching, so each entry through this helper
        // is counted.
        UmengEventUtil.onEvent(context, "PRICE_LIST_CLICKED");
        context.startActivity(new Intent(context, DecorationCalculatorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration_calculator);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause, which reports this page under getPageId's
        // "apply_price_order".
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    private void initEvent() {
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked place comes back through onActivityResult.
                LocationforApplyDesignActivity.startActivityForResult(DecorationCalculatorActivity.this);
            }
        });

        ivPolicyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the agreement box; the button background then shows whether a quotation
                // may be requested.
                ivPolicyCheck.setSelected(!ivPolicyCheck.isSelected());
                tvGetQuotation.setBackgroundResource(ivPolicyCheck.isSelected() ? R.drawable.selector_apply_design_button : R.drawable.shape_corner_gray);
            }
        });

        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoWebViewActivity.startActivity(DecorationCalculatorActivity.this, false);
            }
        });

        tvGetQuotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box starts selected in initView, so this toast appears only after the user
                // has unticked it.
                if (!ivPolicyCheck.isSelected()) {
                    ToastView.showAutoDismiss(getApplicationContext(), "您需要先同意《用户协议》才能获取详细报价");
                    return;
                }
                getDecorationCalculationResult();
            }
        });
    }

    /**
     * Checks location, then area, then phone. The first empty or invalid one shows its toast and
     * returns before any request is built.
     */
    private void getDecorationCalculationResult() {
        if (TextUtils.isEmpty(tvLocation.getText())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_location_empty));
            return;
        }

        if (TextUtils.isEmpty(tvHouseArea.getText())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_area_empty));
            return;
        }

        // The emptiness test runs first, so isPhoneNumberValid only ever gets a non-empty number.
        if (TextUtils.isEmpty(tvPhone.getText()) || !LoginUtil.isPhoneNumberValid(tvPhone.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_phone_format_invalid));
            return;
        }

        // Final so the applyDesign callback can record it as a clue event once a response arrives.
        final AnalyEventMap data = new AnalyEventMap();
        data.put("page_id", getPageId());
        data.put("phone", tvPhone.getText().toString());
        data.put("city_id", cityId);
        data.put("house_area", tvHouseArea.getText().toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "apply_common");
        params.put("area", tvHouseArea.getText().toString());
        params.put("city", cityId);
        params.put("phone", tvPhone.getText().toString());
        params.put("enter_type", "1");

        // Captured once so that the key put into phoneMap is the number that was submitted, even
        // if the field is edited before the response comes back.
        final String phone = tvPhone.getText().toString();
        // submit the application only once per phone number that already got a result
        if (!phoneMap.containsKey(phone)) {
            // Runs only when this number has no entry; a number that already got a response skips
            // straight to the calculation below.
            MineBiz.getInstance(getApplicationContext()).applyDesign(params, new Observer<BaseResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                }

                @Override
                public void onNext(BaseResponse response) {
                    // onNext does not check the response code, so any parsed response records the
                    // clue and marks the number.
                    AnalyzeAgent.getInstance().onRecordClueEvent(getPageId(), data);
                    // Marks the number only after the application got a response, so a failed
                    // attempt will send the application again next time.
                    phoneMap.put(phone, true);
                }
            });
        }

        // Sent on every valid tap, whether or not the application above was sent. The two requests
        // are independent and have no ordering between them.
        MineBiz.getInstance(getApplicationContext()).getDecotaionCalculateResult(tvHouseArea.getText().toString(), new Observer<BaseResponse<DecorationCalculationResult>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<DecorationCalculationResult> response) {
                // Only code "1000" updates the screen; other codes leave the earlier results in
                // place without a toast.
                if ("1000".equals(response.getCode())) {
                    tvBedroom.setText(getString(R.string.text_cal_result, response.getData().getBedroom()));
                    tvParlour.setText(getString(R.string.text_cal_result, response.getData().getParlour()));
                    tvKitchen.setText(getString(R.string.text_cal_result, response.getData().getKitchen()));
                    tvToilet.setText(getString(R.string.text_cal_result, response.getData().getToilet()));
                    tvOther.setText(getString(R.string.text_cal_result, response.getData().getOther()));
                    // Html.fromHtml is used so markup in the total-result string resource takes
                    // effect.
                    tvCalculatorTotalResult.setText(Html.fromHtml(getString(R.string.text_cal_total_result, response.getData().getTotal())));
                    // After the first success the button text switches to the refetch wording.
                    tvGetQuotation.setText(getString(R.string.text_refetch_cal_result));
                    // Clearing the area means a second tap without a new area fails the area
                    // check. For example, after a quote for 90, pressing again only shows the
                    // empty-area toast.
                    tvHouseArea.setText("");
                }
            }
        });
    }


    private void initView() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        // These two app names get the gray back icon and middle text color; others get the white
        // icon and white title.
        int headLeft = R.drawable.back_white;
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            headLeft = R.drawable.back_gray;
            headView.setTitleColor(R.color.text_color_middle);
        } else {
            headView.setTitleColor(R.color.color_white);
        }
        headView.setLeftBtn(headLeft, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setTitle("装修报价");

        tvLocation = (TextView) findViewById(R.id.tv_location);
        ImageView ivLocationDown = (ImageView) findViewById(R.id.iv_location_select_arrow_down);
        // Only "zxtk" swaps the location arrow icon.
        if (RunTimeConstant.APP_NAME.equals("zxtk")) {
            ivLocationDown.setImageResource(R.drawable.arrow_down);
        }
        tvHouseArea = (TextView) findViewById(R.id.tv_house_area);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        ivPolicyCheck = (ImageView) findViewById(R.id.iv_policy_check);
        // Selected by default, so a quotation can be requested without touching the box.
        ivPolicyCheck.setSelected(true);
        tvPolicy = (TextView) findViewById(R.id.tv_policy);
        tvGetQuotation = (TextView) findViewById(R.id.tv_get_quotation);
        tvNumberApply = (TextView) findViewById(R.id.tv_number_apply);
        // Must follow the tvNumberApply lookup, since initApplyNum writes to that view.
        initApplyNum();

        tvCalculatorTotalResult = (TextView) findViewById(R.id.tv_calculator_result);
        tvParlour = (TextView) findViewById(R.id.tv_parlour);
        tvBedroom = (TextView) findViewById(R.id.tv_bedroom);
        tvKitchen = (TextView) findViewById(R.id.tv_kitchen);
        tvToilet = (TextView) findViewById(R.id.tv_toilet);
        tvOther = (TextView) findViewById(R.id.tv_other);
        llCalculationResult = (LinearLayout) findViewById(R.id.ll_calculation_result);

        if (LoginUtil.isUserLogin(getApplicationContext())) {
            // A logged-in user's phone is prefilled; it is still validated like typed input.
            tvPhone.setText(LoginUtil.getUserInfo(getApplicationContext()).getPhone());
        }

        LocationSPUtil locationSPUtil = new LocationSPUtil(getApplicationContext());
        // The lookup runs only when a stored location and its city code both exist; otherwise
        // cityId stays null until the user picks a place.
        if (locationSPUtil.getLocation() != null
                && locationSPUtil.getLocation().getCityCode() != null) {
            MineBiz.getInstance(getApplicationContext()).getCityIdByBaiduCode(locationSPUtil.getLocation().getCityCode(), new Observer<BaseResponse<City>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                }

                @Override
                public void onNext(BaseResponse<City> response) {
                    if ("1000".equals(response.getCode())) {
                        cityId = response.getData().getCity_id();
                        String city = response.getData().getCity_name();
                        // A null city name becomes empty, so trim() below cannot throw and the
                        // label is simply blanked.
                        city = city == null ? "" : city;
                        tvLocation.setText(city.trim());
                    }
                }
            });
        }
    }

    /**
     * Shows the applied-count text from the cached FreeServiceInfo when present. Otherwise it asks
     * IntegratedServiceBiz for the service count and re-reads the cache in the callback, updating
     * only if info now exists.
     */
    private void initApplyNum() {
        // The unformatted template is shown first, so the view has text before any count is known.
        tvNumberApply.setText(Html.fromHtml(getString(R.string.text_quotation_applied)));

        FreeServiceInfo freeServiceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
        if (freeServiceInfo != null) {
            tvNumberApply.setText(Html.fromHtml(String.format(getString(R.string.text_quotation_applied), freeServiceInfo.getServiceNum())));
        } else {
            IntegratedServiceBiz integratedServiceBiz = new IntegratedServiceBiz(getApplicationContext());
            integratedServiceBiz.getServiceNum(new Runnable() {
                @Override
                public void run() {
                    // Read again here because the outer freeServiceInfo was null when this
                    // callback was created.
                    FreeServiceInfo freeServiceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
                    if (freeServiceInfo != null) {
                        tvNumberApply.setText(Html.fromHtml(String.format(getString(R.string.text_quotation_applied), freeServiceInfo.getServiceNum())));
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves cityId and the label untouched. Any OK result
        // with data is taken as a location pick, whatever the request code.
        if (resultCode == RESULT_OK && data != null) {
            cityId = data.getStringExtra("city");
            String provinceName = data.getStringExtra("province_name");
            String cityName = data.getStringExtra("city_name");
            provinceName = provinceName == null ? "" : provinceName;
            // Missing names become empty before joining. For example, a province of "A" with no
            // city name gives "A " and then "A" after trimming.
            cityName = cityName == null ? "" : cityName;
            String location = provinceName + " " + cityName;
            location = location.trim();
            tvLocation.setText(location.trim());
        }
    }

    @Override
    public String getPageId() {
        // Used for the page-end report, the analytics map and the clue event.
        return "apply_price_order";
    }
}
