/*
 * Shows a service-page design application form alongside two auto-rotating image banners and posts
 * the name and phone through MineBiz.applyDesign with no city fields. initViews wires the buttons
 * and banners, and both banners share one holder creator that loads drawable ids into an image
 * view. submit() validates the inputs, then doSubmit() logs analytics, sends the request and
 * records a clue on success. The two secondary apply labels only scroll the page back to its top.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.banner.ConvenientBanner;
import com.android.jiajuol.commonlib.pages.views.banner.holder.CBViewHolderCreator;
import com.android.jiajuol.commonlib.pages.views.banner.holder.Holder;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;

public class WZPFreeDesignForServiceFragment extends BaseFragment {

    private View rootView;
    private EditText etPhone;
    private EditText etName;
    private ConvenientBanner coverFlowPager;
    private ConvenientBanner coverFlowPager1;
    private ScrollView svContainer;
    private TextView btnApply;
    private TextView tvApply1;
    private TextView tvApply2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wpz_new_free_design_apply, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    private void initViews(View view) {
        svContainer = view.findViewById(R.id.sv_container);
        etPhone = view.findViewById(R.id.et_phone);
        etName = view.findViewById(R.id.et_name);
        btnApply = view.findViewById(R.id.btn_apply);
        tvApply1 = view.findViewById(R.id.tv_apply_1);
        tvApply2 = view.findViewById(R.id.tv_apply_2);
        // Only this button sends the form; the two labels below just scroll.
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        tvApply1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svContainer.scrollTo(0, 0);
            }
        });

        tvApply2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svContainer.scrollTo(0, 0);
            }
        });
        initViewPager1(view);
        initViewPager2(view);
        // Posted so it runs after the current layout and after the banners' requestFocus calls,
        // which can scroll the ScrollView to a focused banner; resetting afterwards leaves the
        // page at its top.
        svContainer.post(new Runnable() {
            @Override
            public void run() {
                svContainer.scrollTo(0, 0);
            }
        });
    }

    /**
     * One creator serves both banners: each page item is an Integer drawable id, loaded into the
     * iv_gallery_banner view of layout_banner_image.
     */
    private final CBViewHolderCreator<Holder<Integer>> imageHolderCreator = new CBViewHolderCreator<Holder<Integer>>() {
        @Override
        public Holder<Integer> createHolder(View itemView) {
            return new Holder<Integer>(itemView) {
                @Override
                protected void initView(View itemView) {
                }

                // The view is looked up again on every update; initView keeps no reference.
                @Override
                public void updateUI(Integer data) {
                    ((SimpleDraweeView) itemView.findViewById(R.id.iv_gallery_banner)).setActualImageResource(data);
                }
            };
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_banner_image;
        }
    };

    /**
     * The first banner cycles through five drawables.
     */
    private void initViewPager1(View view) {
        List<Object> imageList = new ArrayList<>();
        imageList.add(R.drawable.wpz_cover_flow_1);
        imageList.add(R.drawable.wpz_cover_flow_2);
        imageList.add(R.drawable.wpz_cover_flow_3);
        imageList.add(R.drawable.wpz_cover_flow_4);
        imageList.add(R.drawable.wpz_cover_flow_5);
        coverFlowPager = view.findViewById(R.id.convenientBanner);
        // Banners turn every 3000 ms.
        coverFlowPager.setPages(imageHolderCreator, imageList);
        coverFlowPager.startTurning(3000);
        // Makes the banner focusable in touch mode and requests focus, so focus lands on a banner
        // rather than an input field; initViewPager2 runs later and repeats this for the second
        // banner.
        coverFlowPager.setFocusable(true);
        coverFlowPager.setFocusableInTouchMode(true);
        coverFlowPager.requestFocus();
    }

    /**
     * The second banner cycles through six drawables on the same 3000 ms period.
     */
    private void initViewPager2(View view) {
        List<Object> imageList = new ArrayList<>();
        imageList.add(R.drawable.wpz_cover_flow_1_1);
        imageList.add(R.drawable.wpz_cover_flow_1_2);
        imageList.add(R.drawable.wpz_cover_flow_1_3);
        imageList.add(R.drawable.wpz_cover_flow_1_4);
        imageList.add(R.drawable.wpz_cover_flow_1_5);
        imageList.add(R.drawable.wpz_cover_flow_1_6);

        coverFlowPager1 = view.findViewById(R.id.convenientBanner_1);
        coverFlowPager1.setPages(imageHolderCreator, imageList);
        coverFlowPager1.startTurning(3000);
        coverFlowPager1.setFocusable(true);
        coverFlowPager1.setFocusableInTouchMode(true);
        coverFlowPager1.requestFocus();
    }

    /**
     * Phone is checked before name here, and an empty or badly formed phone gets the same message;
     * only when both pass does doSubmit() run.
     */
    private void submit() {
        //隐藏键盘
        ActivityUtil.hideSoft(getActivity());
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !LoginUtil.isPhoneNumberValid(phone)) {
            ToastView.showAutoDismiss(getContext().getApplicationContext(), "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            ToastView.showAutoDismiss(getContext().getApplicationContext(), "请输入您的姓名");
            return;
        }
        doSubmit();
    }

    private void doSubmit() {
        String phone = etPhone.getText().toString().trim();
        String nickName = etName.getText().toString().trim();
        AnalyEventMap map = new AnalyEventMap();
        map.put("type", "service");
        AnalyzeAgent.getInstance().onCustomEvent("apply_design", getPageId(), map);
        // Disabled until onCompleted or onError re-enables it, blocking repeat submissions during
        // the request.
        btnApply.setEnabled(false);

        AnalyEventMap data = new AnalyEventMap();
        data.put("page_id", getPageId());
        data.put("name", nickName);
        data.put("phone", phone);

        // Unlike the city-based form, no city or province is sent; only name, phone, user id and
        // fixed action and entry fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "apply_common");
        params.put("name", nickName);
        params.put("phone", phone);
        params.put("userid", LoginUtil.getUserId(getContext().getApplicationContext()));
        params.put("enter_type", "1");
        params.put("des", "服务页");
        MineBiz mineBiz = MineBiz.getInstance(getContext().getApplicationContext());
        mineBiz.applyDesign(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                // On a normal finish the button is restored here, since onNext does not touch it.
                ProgressDialogUtil.dismissLoadingDialog();
                btnApply.setEnabled(true);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request restores the button and shows the network error.
                btnApply.setEnabled(true);
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), throwable);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // The server's description is shown for every response, and the clue event is
                // recorded only when the code is "1000".
                ToastView.showAutoDismiss(mContext.getApplicationContext(), baseResponse.getDescription());
                if ("1000".equals(baseResponse.getCode())) {
                    AnalyzeAgent.getInstance().onRecordClueEvent(getPageId(), data);
                }
            }
        });


    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeForInit) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeForInit);
        // Pairs page start and end analytics with visibility, ending under main_tab_service with
        // no extra data.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd("main_tab_service", null);
        }
    }


}
