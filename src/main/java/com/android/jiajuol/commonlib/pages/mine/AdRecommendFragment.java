/*
 * Shows a paged, pull-to-refresh list of recommended ads and reports views and clicks to
 * analytics. onViewCreated builds the shared request params, wires up the RecyclerView, adapter
 * and refresh layout, then loads page 1. fetchRecommendAds keeps the current page number as a
 * string in params: a refresh resets it to "1", and any other action increments it before the
 * request. The response then replaces or appends the adapter data. Tapping an item opens its
 * native page or a web view, records the click with the server and logs an analytics event, while
 * eventData carries the current page index into each onPageEnd report.
 */
package com.android.jiajuol.commonlib.pages.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.pages.adapter.AdRecommendAdapter;
import com.android.jiajuol.commonlib.pages.decorationsubject.InsertAdWebViewActivity;
import com.android.jiajuol.commonlib.pages.decorationsubject.LikeUserFragment;
import com.android.jiajuol.commonlib.pages.push.ModularJumpUtil;
import com.android.jiajuol.commonlib.pages.views.EmptyView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

public class AdRecommendFragment extends BaseFragment {
    private static final String TAG = LikeUserFragment.class.getSimpleName();

    private SwipyRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private AdRecommendAdapter adAdapter;
    /**
     * Request parameters shared by every list request; the "page" entry is the only record of the
     * current page and is overwritten before each fetch.
     */
    private Map<String, String> params;
    /**
     * Analytics payload reused across reports; its page_index follows the most recently requested
     * page.
     */
    private AnalyEventMap eventData = new AnalyEventMap();


    // action 17 reloads from the first page, anything else loads the next page
    private void fetchRecommendAds(final int action) {
        int pageNo;
        if (action == 17){
            pageNo = 1;
            // The spinner also shows for the first load from onViewCreated, not only when the user
            // pulls.
            mSwipeRefreshLayout.setRefreshing(true);
            params.put("page", pageNo + "");
        } else {
            try {
                // For example, page "3" becomes 4. If the entry is missing or not numeric,
                // parseInt throws and loading falls back to page 1.
                pageNo = Integer.parseInt(params.get("page"));
                pageNo += 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
                pageNo = 1;
            }
            // This report goes out before page_index moves on, so it carries the page that was
            // just viewed.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
            params.put("page", Integer.toString(pageNo));
        }
        eventData.put("page_index", params.get("page"));
        new GalleryBiz(mContext.getApplicationContext()).getRecommendAdList(params, new Observer<BaseResponse<List<Photo>>>() {
            @Override
            public void onCompleted() {
                // Stops both the pull spinner and the adapter's load-more footer once the stream
                // finishes.
                mSwipeRefreshLayout.setRefreshing(false);
                adAdapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                // getResources throws once the fragment is no longer attached to an activity; the
                // catch logs that instead of crashing.
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                    adAdapter.loadMoreFail();
                    // The empty view is shown only while the adapter has no rows, so the
                    // network-failure texts are set only then; otherwise the toast alone reports
                    // the error.
                    if (adAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.network_connect_failed));
                        emptyView.setEmptyViewSubTitle(getResources().getString(R.string.network_connect_failed_tip));
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(
                            mContext.getApplicationContext(), e);
                } catch (Exception ex) {
                    JLog.e("onError", ex.toString());
                }
            }

            @Override
            public void onNext(BaseResponse<List<Photo>> response) {
                // Only a "1000" code takes the data branch; any other code shows the server's
                // description.
                if ("1000".equals(response.getCode())) {
                    List<Photo> thumbnailList = response.getData();
                    if (thumbnailList != null) {
                        // A refresh replaces the rows and scrolls back to the top; a load-more
                        // appends to them.
                        if (action == 17) {
                            adAdapter.setNewData(thumbnailList);
                            recyclerView.smoothScrollToPosition(0);
                        } else {
                            adAdapter.addData(thumbnailList);
                        }
                    }
                    // Also runs when the data is null, so the load-more footer still leaves its
                    // loading state.
                    adAdapter.loadMoreComplete();
                    // Runs after the data update, so an empty first page switches the empty view
                    // to the no-data text.
                    if (adAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.filter_no_data));
                        emptyView.setEmptyViewSubTitleGone();
                    }
                } else {
                    // When rows are already shown, the message goes to a toast so the existing
                    // list stays visible.
                    if (adAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(response.getDescription());
                        emptyView.setEmptyViewSubTitleGone();
                    } else {
                        ToastView.showAutoDismiss(getContext(), response.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Must run before initViews and fetchRecommendAds, which read and write params.
     */
    private void initParams() {
        params = new HashMap<>();
        params.put("action", "get_recommend_ad_list");
        params.put("page", "1");
        params.put("page_size", "24");
        // Kept in step with the initial "page" value so the first page-end report has an index.
        eventData.put("page_index", "1");
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_user_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layout);

        mSwipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Reports the end of the current page view before the refresh resets page_index to
                // 1.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
                fetchRecommendAds(17);
            }
        });
        // Only pulling down from the top starts a refresh.
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        adAdapter = new AdRecommendAdapter();
        recyclerView.setAdapter(adAdapter);
        adAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Photo data = adAdapter.getData().get(position);
                String url = "";
                // A native page link takes priority over a click URL. If both are empty, nothing
                // opens, but the click is still recorded and logged with an empty url.
                if (!TextUtils.isEmpty(data.getNative_page())) {
                    url =data.getNative_page();
                    ModularJumpUtil.modularJump(mContext,url);
                } else if (!TextUtils.isEmpty(data.getClickurl())) {
                    url =data.getClickurl();
                    Intent intent = new Intent(mContext, InsertAdWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", data.getName());
                    mContext.startActivity(intent);
                }
                // Reports the click to the server with event code "2".
                sendRecordFlowAd(data.getAd_id(), "2");
                AnalyEventMap eventList = new AnalyEventMap();
                eventList.put("id", data.getAd_id());
                eventList.put("title", data.getName());
                eventList.put("type", data.getIs_ad());
                eventList.put("url", url);

                AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_click_advertisement", getPageId(), eventList);
            }
        });

        // The adapter shows this view while it has no data; the fetch callbacks change its texts.
        emptyView = new EmptyView(getActivity());
        adAdapter.setEmptyView(emptyView);
    }

    /**
     * Builds its own parameter map, separate from the list params, for the record_flow_ad action.
     */
    private void sendRecordFlowAd(String ad_id, String event) {
        HashMap<String, String> recordParams = new HashMap<>();
        recordParams.put("action", "record_flow_ad");
        recordParams.put("ad_id", ad_id);
        recordParams.put("event", event);
        DecorationCaseBiz caseBiz = new DecorationCaseBiz(mContext.getApplicationContext());
        caseBiz.sendRecordFlowAd(recordParams, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                if ("1000".equals(baseResponse.getCode())) {

                }
            }
        });
    }
    @Override
    public String getPageId() {
        return "page_ad_recommend";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_like_user_list, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initParams must come first, because the refresh listener set in initViews and
        // fetchRecommendAds both write to params.
        initParams();
        initViews(view);
        fetchRecommendAds(17);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Each switch between visible and hidden opens or closes an analytics page session that
        // carries the latest page_index.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
        }
    }
}
