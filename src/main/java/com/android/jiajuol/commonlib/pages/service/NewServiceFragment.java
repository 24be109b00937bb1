/*
 * Builds the service tab page from the cached service list, with one child page per service, shown
 * in a ViewPager kept in step with a custom TabLayout. Which child page is made depends on each
 * service's app URL and on the app name the build runs as. When no services are cached, the pager
 * is hidden and a refresh text is shown. Tapping that text fetches service info again and rebuilds
 * through the same initViewWithData path. A phone icon logs analytics events and dials the number
 * from the cached app info.
 */
package com.android.jiajuol.commonlib.pages.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.AppInfo;
import com.android.jiajuol.commonlib.biz.dtos.ServiceInfo;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignForServiceFragment;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignForServiceVillaFragment;
import com.android.jiajuol.commonlib.pages.freeapply.WZPFreeDesignForServiceFragment;
import com.android.jiajuol.commonlib.pages.views.TabLayout.TabLayout;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.AppUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.List;

public class NewServiceFragment extends BaseFragment {

    private static final String TAG = NewServiceFragment.class.getSimpleName();

    private ViewPager idViewpager;
    private TabLayout tabLayout;
    private RelativeLayout id_tab_top;
    private FragmentPagerAdapter mAdapter;

    /**
     * Child pages in tab order, read directly by the adapter; index i must match service i in
     * serviceInfoBeanList, which the loop below keeps by adding exactly one fragment per service.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private List<ServiceInfo> serviceInfoBeanList;

    private ImageView ivPhone;

    private TextView tvRerfesh;

    private boolean isCreated;

    @Override

    public String getPageId() {
        // Also passed as the page id of the phone-call analytics event.
        return "main_tab_service";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the page-indicator style over the activity's theme, so theme attributes in the
        // inflated layout resolve from that style.
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), com.android.jiajuol.commonlib.R.style.Theme_PageIndicatorZXSJ));
        View rootView = themedInflater.inflate(com.android.jiajuol.commonlib.R.layout.new_fragment_service, container, false);
        isCreated = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        ivPhone = (ImageView) view.findViewById(com.android.jiajuol.commonlib.R.id.iv_phone);
        ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyEventMap analyEventMap = new AnalyEventMap();
                analyEventMap.put("type", "service");
                AnalyzeAgent.getInstance().onCustomEvent("service_call_phone", getPageId(), analyEventMap);
                UmengEventUtil.onEvent(getActivity(), "Z0301");

                AppInfo appInfo = AppInfoSPUtil.getAppInfo(getActivity());
                // With no cached app info, an empty number is passed to the dialer helper.
                String phone = (appInfo != null) ? appInfo.getApp_tel() : "";
                AppUtil.dialPhoneNumber(getContext(), phone);
            }
        });

        tvRerfesh = (TextView) view.findViewById(com.android.jiajuol.commonlib.R.id.tv_rerfesh);
        tvRerfesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback takes no data and simply rereads the list from AppInfoSPUtil, so
                // the rebuild shows only what is cached by the time it runs.
                new IntegratedServiceBiz(getContext().getApplicationContext()).fetchServiceInfo(new Runnable() {
                    @Override
                    public void run() {
                        initViewWithData();
                    }
                });
            }
        });
        tabLayout = (TabLayout) view.findViewById(com.android.jiajuol.commonlib.R.id.indicator);
        tabLayout.setBackgroundColor(getResources().getColor(RunTimeConstant.HEADBGCOLOR));

        id_tab_top = (RelativeLayout) view.findViewById(com.android.jiajuol.commonlib.R.id.id_tab_top);
        id_tab_top.setBackgroundColor(getResources().getColor(RunTimeConstant.HEADBGCOLOR));

        idViewpager = (ViewPager) view.findViewById(com.android.jiajuol.commonlib.R.id.id_viewpager);
        // Keeps two pages on each side of the current one alive, so nearby tabs are not rebuilt
        // while swiping.
        idViewpager.setOffscreenPageLimit(2);
        initViewWithData();
    }

    private void initViewWithData() {
        serviceInfoBeanList = AppInfoSPUtil.getServiceInfo(getContext());
        // For a null or empty list, the method returns before touching tabs or the adapter, so any
        // pages from an earlier call remain attached behind the hidden pager.
        if (serviceInfoBeanList == null || serviceInfoBeanList.size() == 0) {
            idViewpager.setVisibility(View.GONE);
            tvRerfesh.setVisibility(View.VISIBLE);
            return;
        }
        // A single tab gets a transparent selection indicator, so no underline is drawn under the
        // lone title.
        if (serviceInfoBeanList.size() == 1) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(com.android.jiajuol.commonlib.R.color.color_transparent));
        }

        idViewpager.setVisibility(View.VISIBLE);
        tvRerfesh.setVisibility(View.GONE);

        //根据服务列表动态构建fragment
        mFragments.clear();
        // Clearing the fragments and tabs first lets a refresh rebuild them without appending
        // duplicates to the previous ones.
        tabLayout.removeAllTabs();
        for (ServiceInfo serviceInfo : serviceInfoBeanList) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("serviceInfoBean", serviceInfo);
            BaseFragment fragment = null;
            // The choice works like this: an empty app URL gives a construction page, a URL
            // containing "free_design_wpz" gives the WZP form (no arguments are set), and the app
            // name "bszx" gives the villa form. Any other URL gives the general form.
            if (TextUtils.isEmpty(serviceInfo.getAppurl())) {
                fragment = new ServiceConstructionFragment();
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            } else {
                if (serviceInfo.getAppurl().contains("free_design_wpz")) {
                    fragment = new WZPFreeDesignForServiceFragment();
                    mFragments.add(fragment);
                } else if (RunTimeConstant.APP_NAME.equals("bszx")) {
                    fragment = new NewFreeDesignForServiceVillaFragment();
                    fragment.setArguments(bundle);
                    mFragments.add(fragment);
                    // The size is 1 only when this service is first in the list, so the header is
                    // hidden whenever the first service maps to a form page, even if more services
                    // follow.
                    if (mFragments.size() == 1) {
                        id_tab_top.setVisibility(View.GONE);
                    }
                } else {
                    fragment = new NewFreeDesignForServiceFragment();
                    fragment.setArguments(bundle);
                    mFragments.add(fragment);
                    if (mFragments.size() == 1) {
                        id_tab_top.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The adapter reads mFragments and serviceInfoBeanList live. It uses the child fragment
        // manager because the pages are nested in this fragment, and getItem is only called for
        // positions that the manager has not yet instantiated.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from the service at the same index as the page.
                return serviceInfoBeanList.get(position).getTitle();
            }
        };

        idViewpager.setAdapter(mAdapter);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        for (int i = 0; i < serviceInfoBeanList.size(); i++) {
            // Tab views are inflated without a parent and added in list order, so tab i
            // corresponds to page i for the two listeners below.
            View view = inflater.inflate(com.android.jiajuol.commonlib.R.layout.custom_tab_layout, null);
            TextView textView = (TextView) view.findViewById(com.android.jiajuol.commonlib.R.id.custom_indicator_text);
            textView.setTextColor(getResources().getColor(RunTimeConstant.HEADTEXTCOLOR));
            textView.setText(serviceInfoBeanList.get(i).getTitle());
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }

        // Old listeners are removed first so that repeated rebuilds do not stack them. The pair
        // then syncs both ways: swiping selects the tab, and tapping a tab moves the pager.
        idViewpager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        idViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(idViewpager));
    }


}
