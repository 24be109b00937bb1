/*
 * Shows one building's details and a paged list of its decoration cases, with pull-to-refresh and
 * load-more. onCreate reads building_id, builds the shared request map `params`, sets up the
 * views, then requests the first case page and the building info. Refresh, load-more and the error
 * page's own refresh all go through fetchDecorationCases. That method rewrites the "page" entry in
 * `params` and merges each page into currentCaseList, the list the adapter renders. The error page
 * and swipeToLoadLayout take turns being visible depending on whether any cases are held.
 * eventData collects the page index and recommend algorithm between calls and is sent on refresh,
 * load-more and pause.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.BuildingCaseBean;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.pages.adapter.MyRecyclerAdapter;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;

public class BuildingCaseDetailActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Only PULL_DOWN_REFRESH is compared directly; any other loadType passed to
     * fetchDecorationCases takes the load-more path.
     */
    private static final int PULL_DOWN_REFRESH = 0x11;
    private static final int PULL_UP_LOAD_MORE = 0x22;
    private DecorationCaseBiz decorationCaseBiz;
    private HeadView mHeadView;
    private TextView tvBuildingName;
    private TextView tvCity;
    private TextView tvAddress;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private SwipeToLoadLayout swipeContainer;
    private String buildingId;
    /**
     * Reused across every list request; its "page" value is the only entry that changes after
     * initParams, and it holds the last page loaded.
     */
    private HashMap<String, String> params;
    private AnalyEventMap eventData = new AnalyEventMap();
    private List<DecorationCase> currentCaseList = new ArrayList<>();
    /**
     * Holds only the most recent page from the server. It is reset to null at the start of each
     * fetch, and currentCaseList accumulates every page.
     */
    private List<DecorationCase> pagingCaseList;
    private SwipeToLoadLayout errorPage;
    private ImageView iv_error_pic;
    private TextView tv_network_connect_failed;
    private TextView tv_net_failed_tips;
    private MyRecyclerAdapter recycleAdapter;

    @Override
    public String getPageId() {
        return "page_building_case_detail";
    }

    public static void startActivity(Context context, String buildingId) {
        Intent intent = new Intent(context, BuildingCaseDetailActivity.class);
        intent.putExtra("building_id", buildingId);
        context.startActivity(intent);
    }

    protected void initErrorPage() {
        errorPage = (SwipeToLoadLayout) findViewById(R.id.error_page);
        errorPage.setLoadMoreEnabled(false);
        tv_network_connect_failed = (TextView) findViewById(R.id.tv_network_connect_failed);
        tv_net_failed_tips = (TextView) findViewById(R.id.tv_net_failed_tips);
        iv_error_pic = (ImageView) findViewById(R.id.iv_error_pic);
        // A pull on the error page reloads the first case page only; the building header is not
        // refetched from here.
        errorPage.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDecorationCases(PULL_DOWN_REFRESH);
            }
        });
    }

    protected void hideErrorPage() {
        if (errorPage != null) {
            errorPage.setRefreshing(false);
            errorPage.setLoadingMore(false);
            errorPage.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 0 shows network-failure text, type 1 an empty-list message, type 2 a login prompt with
     * the picture. Other values keep the current texts but still swap the error page in.
     */
    protected void showErrorPage(int type) {
        if (type == 0) {
            iv_error_pic.setVisibility(View.GONE);
            tv_network_connect_failed.setText(getString(R.string.network_connect_failed));
            tv_net_failed_tips.setText(getString(R.string.network_connect_failed_tip));
        } else if (type == 1) {
            iv_error_pic.setVisibility(View.GONE);
            tv_network_connect_failed.setText("未收到通知消息");
            tv_net_failed_tips.setText("");
        } else if (type == 2) {
            iv_error_pic.setVisibility(View.VISIBLE);
            tv_network_connect_failed.setText("登录之后享有更多功能");
            tv_net_failed_tips.setText("");
        }
        if (errorPage != null) {
            errorPage.setVisibility(View.VISIBLE);
            errorPage.setRefreshing(false);
            errorPage.setLoadingMore(false);
            swipeToLoadLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Unlike showErrorPage, this leaves the refresh and load-more indicators of the error page
     * untouched.
     */
    public void setErrorText(String text, String tips) {
        iv_error_pic.setVisibility(View.GONE);
        tv_network_connect_failed.setText(text);
        tv_net_failed_tips.setText(tips);
        if (errorPage != null) {
            errorPage.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_detail);
        // initParams must run before initView and the fetches: fetchDecorationCases needs both
        // `params` and swipeToLoadLayout, which initView assigns.
        initParams();
        initView();
        fetchDecorationCases(PULL_DOWN_REFRESH);
        fetchBuilding();
    }

    private void initParams() {
        decorationCaseBiz = new DecorationCaseBiz(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            buildingId = bundle.getString("building_id");
        }
        params = new HashMap<>();
        params.put("action", "get_subject_list");
        params.put("page", "1");
        // Pages are 24 cases each, and page numbers start at 1.
        params.put("page_size", "24");
        params.put("building_id", buildingId);
        eventData.put("page_index", "1");
    }

    private void fetchBuilding() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "get_building_info");
        params.put("building_id", buildingId);
        decorationCaseBiz.getDecorationBuildingDetail(params, new Observer<BaseResponse<BuildingCaseBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), error);
            }

            @Override
            public void onNext(BaseResponse<BuildingCaseBean> bean) {
                // Only code "1000" fills the header; other codes are ignored silently, and
                // transport errors only show a toast.
                if ("1000".equals(bean.getCode())) {
                    fullView(bean.getData());
                }
            }
        });
    }

    private void fullView(BuildingCaseBean buildingCaseBean) {
        tvBuildingName.setText(buildingCaseBean.getName());
        // Combines city, case count and address into labelled lines, e.g. a building with 12 cases
        // shows its city followed by "12套".
        String city = "所在城市: " + buildingCaseBean.getCity() + " | 装修案例: " + buildingCaseBean.getSubject_num() + "套";
        tvCity.setText(city);
        String address = "楼盘地址: " + buildingCaseBean.getAddress();
        tvAddress.setText(address);
    }

    private void fetchDecorationCases(final int loadType) {
        pagingCaseList = null;
        // Turns the refresh spinner on for load-more as well, so onCompleted or onError always has
        // an indicator to reset.
        if (!swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(true);
        }
        int pageNumber = 1;
        if (loadType == PULL_DOWN_REFRESH) {
            pageNumber = 1;
            params.put("page", String.valueOf(pageNumber));
        } else {
            try {
                // Example: if "page" holds "3", the load-more request asks for page 4. If "page"
                // cannot be parsed, pageNumber stays 1 and page 1 is requested again.
                pageNumber = 1 + Integer.parseInt(params.get("page"));
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
            // Each load-more first closes the analytics page view with the previous page index
            // before eventData is moved to the new one.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), "", eventData);
            // The page number is advanced before the response arrives; a failed load-more rolls it
            // back so that page is requested again on the next try.
            params.put("page", Integer.toString(pageNumber));
        }
        // Captured for the callback, because `params` may be changed by another fetch before this
        // one answers.
        final int requestedPage = pageNumber;
        eventData.put("page_index", params.get("page"));
        decorationCaseBiz.getSubjectList(params, new Observer<BaseResponse<BaseListResponseData<DecorationCase>>>() {

            @Override
            public void onCompleted() {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), error);
                if (loadType == PULL_UP_LOAD_MORE) {
                    params.put("page", Integer.toString(requestedPage - 1));
                }
                // The error page replaces the list only when nothing is shown yet; otherwise the
                // toast alone reports the failure.
                if (currentCaseList.size() == 0) {
                    showErrorPage(0);
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> baseBean) {
                if ("1000".equals(baseBean.getCode())) {
                    pagingCaseList = baseBean.getData().getList();
                    // Fires an ad-exposure record and an analytics event for every item whose
                    // ad_type is "1"; a null list from the server is treated as empty here.
                    for (DecorationCase it : pagingCaseList != null ? pagingCaseList : new ArrayList<DecorationCase>()) {
                        if ("1".equals(it.getAd_type())) {
                            sendRecordFlowAd(it.getContent().getAd_id(), "1");
                            AnalyEventMap map = new AnalyEventMap();
                            map.put("id", it.getContent().getAd_id());
                            map.put("title", it.getContent().getTitle());
                            map.put("type", it.getAd_type());
                            map.put("url", !TextUtils.isEmpty(it.getContent().getNative_page()) ? it.getContent().getNative_page() : it.getContent().getH5_url());
                            AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_show_advertisement", getPageId(), map);
                        }
                    }
                    if (loadType == PULL_UP_LOAD_MORE) {
                        // Compares the server's total count with the cases held before this page
                        // is appended. For example, a count of 48 with 48 already shown gives the
                        // no-more-data toast, but the returned page is still appended.
                        if (baseBean.getData().getCount() == currentCaseList.size()) {
                            ToastView.showAutoDismiss(BuildingCaseDetailActivity.this, getString(R.string.no_more_data));
                        }
                    }
                    // A refresh clears the old cases first, so that an empty refresh shows the error page.
                    if (loadType == PULL_DOWN_REFRESH) {
                        currentCaseList.clear();
                        recycleAdapter.notifyDataSetChanged();
                    }
                    if (pagingCaseList != null && pagingCaseList.size() > 0) {
                        currentCaseList.addAll(pagingCaseList);
                        recycleAdapter.notifyDataSetChanged();
                        if (loadType == PULL_DOWN_REFRESH && currentCaseList.size() > 0) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                        // Records the recommend algorithm of the first case on the latest page
                        // only, overwriting the value from earlier pages.
                        eventData.put("algorithmic", pagingCaseList.get(0).getRecommend_algorithm());
                    }
                    if (currentCaseList.size() == 0) {
                        showErrorPage(1);
                    } else {
                        hideErrorPage();
                    }
                } else {
                    // A failure code with an empty list shows the server description on the error
                    // page and hides the tips line. With cases already shown, the description is
                    // only toasted.
                    if (currentCaseList.size() == 0) {
                        tv_network_connect_failed.setText(baseBean.getDescription());
                        tv_net_failed_tips.setVisibility(View.GONE);
                        if (errorPage != null) {
                            errorPage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastView.showAutoDismiss(BuildingCaseDetailActivity.this, baseBean.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends a single ad event to the server. The list loader calls it with event "1" for each ad
     * item it receives, and the reply is not used.
     */
    private void sendRecordFlowAd(String ad_id, String ad_event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "record_flow_ad");
        params.put("ad_id", ad_id);
        params.put("event", ad_event);
        decorationCaseBiz.sendRecordFlowAd(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseBean) {
                if ("1000".equals(baseBean.getCode())) {
                    //成功和失败，不处理
                }
            }
        });
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        int backIconRes = R.drawable.back_white;
        // The two app names listed get the gray back arrow; every other app gets the white one.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            backIconRes = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(backIconRes,
                new HeadView.OnButtonClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        mHeadView.setTitle("楼盘案例");
    }

    private void initView() {
        initHead();
        tvBuildingName = (TextView) findViewById(R.id.tv_building_name);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        recyclerView = (RecyclerView) findViewById(R.id.listview_cases);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given currentCaseList itself, so fetches change that list in place and
        // then call notifyDataSetChanged.
        recycleAdapter = new MyRecyclerAdapter(this, currentCaseList);
        recyclerView.setAdapter(recycleAdapter);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        initErrorPage();
        recycleAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, View v) {
                // The favourite button carries the subject id and title in its view tags. A new
                // helper is made per tap, and it locks this view during its request.
                if (v.getId() == R.id.img_love) {
                    String subjectID = (String) v.getTag(R.id.tag_first);
                    String subjectTitle = (String) v.getTag(R.id.tag_second);
                    new AddOrRemoveCaseFavourite(BuildingCaseDetailActivity.this, getPageId()).likeSubject(subjectID, subjectTitle,v);
                } else {
                    // Any other click opens the case at that position, passing "case_list" as the
                    // source along with its recommendation flag and algorithm.
                    DecorationDetailActivity.startActivity(BuildingCaseDetailActivity.this, currentCaseList.get(position).getSubject_id(), "case_list", currentCaseList.get(position).getIs_recommended(),currentCaseList.get(position).getRecommend_algorithm());
                }
            }

            @Override
            public void onLongClick(int position, View v) {

            }
        });

    }

    @Override
    public void onRefresh() {
        // Ends the current analytics page view before the reload resets the page index to 1, then
        // refreshes both the list and the header.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), "", eventData);
        fetchDecorationCases(PULL_DOWN_REFRESH);
        fetchBuilding();
    }

    @Override
    public void onLoadMore() {
        fetchDecorationCases(PULL_UP_LOAD_MORE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The building id is added to eventData only here, so it is sent with the pause event and
        // with any later events.
        eventData.put("id", buildingId);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
