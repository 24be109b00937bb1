/*
 * Shows one decoration case: it reads the case id and tracking values from the launching intent
 * and requests the case detail. When the detail arrives it fills the header, designer row, labels,
 * photo list and like count, and only then requests page one of similar cases for the two-column
 * grid below. Pull-down refresh repeats the detail request, and pull-up or scrolling to the bottom
 * pages the similar list. Favourite state comes from SubjectLoveSPUtil and is mirrored on the top
 * heart, the bottom check box and the count text. Page-end analytics go through finishPage with
 * the shared eventData map, whose page id changes as the scroll crosses the detail block.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.CaseDetailBean;
import com.android.jiajuol.commonlib.biz.dtos.CaseInfoInPhoto;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.subjectArrayBean;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.pages.adapter.CaseDetailAdapter;
import com.android.jiajuol.commonlib.pages.adapter.CaseLabelAdapter;
import com.android.jiajuol.commonlib.pages.adapter.CaseLikeUserAdapter;
import com.android.jiajuol.commonlib.pages.adapter.MyRecyclerAdapter;
import com.android.jiajuol.commonlib.pages.adapter.SimilarRecyclerAdapter;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignApplyActivity;
import com.android.jiajuol.commonlib.pages.loadMore.Callback;
import com.android.jiajuol.commonlib.pages.loadMore.NestedScrollViewUtil;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.share.ShareActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.NoScrollListView;
import com.android.jiajuol.commonlib.pages.views.TagFlow.FlowTagLayout;
import com.android.jiajuol.commonlib.pages.views.TagFlow.OnTagSelectListener;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

/**
 * Implements the click, load-more and refresh callbacks itself, so SwipeToLoadLayout and the
 * designer views call back into this instance.
 */
public class DecorationDetailActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Intent extra keys written by both startActivity overloads and read back in initParams; the
     * writers and the reader must use the same set.
     */
    private static final String SUBJECT_FROM = "SUBJECT_FROM";
    private static final String SUBJECT_ID = "SUBJECT_ID";
    private static final String REF_TYPE = "ref_type";
    private static final String ALGORITHMIC = "algorithmic";
    /**
     * Analytics page id returned by getPageId; the scroll listener switches it between
     * "details_case" and "details_case_similarly", calling finishPage for the old id before each
     * switch.
     */
    private String pageId = "details_case";
    private NoScrollListView listView;
    private GridView gridLikeUsers;
    private CheckBox cbx_like;
    private TextView tv_design_des, tv_likes_numb, tv_design;
    private FlowTagLayout tagLabels;
    private SimpleDraweeView ivDesigner, iv_case_title;
    private TextView tvTitle, tvDesignerName, tvDesignerJobs;
    private HeadView mHeadView;
    private RelativeLayout rl_designer_info;
    private CaseDetailAdapter adapter;
    private CaseLabelAdapter caseLabelAdapter;
    private CaseLikeUserAdapter caseLikeUserAdapter;
    private RecyclerView recycler_view;
    /**
     * Action codes for fetchSimilarlyCases; any value other than PULL_DOWN_REFRESH is handled as a
     * next-page load, but only PULL_UP_LOAD_MORE restores the page on error or checks for the end
     * of the list.
     */
    private static final int PULL_DOWN_REFRESH = 17;
    private static final int PULL_UP_LOAD_MORE = 34;
    /**
     * Detail request map built once in initParams; fetchDetail puts subject_id into it before
     * every request.
     */
    private Map<String, String> params;
    /**
     * Null until the first successful detail response; shareImage and the designer click return
     * early while it is null.
     */
    private CaseDetailBean detailBean;
    private SimilarRecyclerAdapter recycleAdapter;
    /**
     * Paging state for the similar list: the "page" entry holds the last page requested, is
     * advanced before each load-more and is put back if that load fails.
     */
    private Map<String, String> similarlyParams;
    private DecorationCaseBiz decorationCaseBiz;
    /**
     * The same list object is handed to SimilarRecyclerAdapter, so it is changed in place with
     * clear and addAll, followed by notifyDataSetChanged, and never replaced.
     */
    private List<DecorationCase> currentCaseList = new ArrayList<>();
    private SwipeToLoadLayout swipeToLoadLayout;

    private LinearLayout ll_detail_container;
    private LinearLayout ll_guess_like;
    private NestedScrollView scrollView;

    private String shareLink;
    private String subjectId, ref_type, algorithmic;
    private String favLocation;

    /**
     * Case name shown in the header once the scroll passes the threshold; empty until the detail
     * loads.
     */
    private String subjectName = "";

    NestedScrollViewUtil nestedScrollViewUtil;

    /**
     * Analytics map shared by the whole page: initParams seeds it, fetchSimilarlyCases writes
     * page_index and algorithmic, finishPage refills it before each page-end report, and onDestroy
     * sends it once more.
     */
    private AnalyEventMap eventData = new AnalyEventMap();
    private Long pageStartTime = System.currentTimeMillis();

    /**
     * Heart icons for the favourited and not-favourited top button; initParams swaps them for the
     * white-background variants in the "zxtk" and "zxsj" apps.
     */
    int normalId = R.mipmap.heart_normal;
    int clickId = R.mipmap.heart_onclick;

    /**
     * Starts the page with default tracking values: ref_type "0" and algorithmic "default".
     * FLAG_ACTIVITY_NEW_TASK lets a caller start it from a context that is not an Activity.
     */
    public static void startActivity(Context context, String subjectId, String subjectFrom) {
        Intent intent = new Intent(context, DecorationDetailActivity.class);
        intent.putExtra(SUBJECT_ID, subjectId);
        intent.putExtra(SUBJECT_FROM, subjectFrom);
        intent.putExtra(REF_TYPE, "0");
        intent.putExtra(ALGORITHMIC, "default");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Variant used by the similar-case grid, which passes the tapped item's recommended flag and
     * algorithm on as ref_type and algorithmic.
     */
    public static void startActivity(Context context, String subjectId, String subjectFrom,
                                     String refType, String algorithmic) {
        Intent intent = new Intent(context, DecorationDetailActivity.class);
        intent.putExtra(SUBJECT_ID, subjectId);
        intent.putExtra(SUBJECT_FROM, subjectFrom);
        intent.putExtra(REF_TYPE, refType);
        intent.putExtra(ALGORITHMIC, algorithmic);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    /**
     * Adjusts the favourite count of every similar-list entry whose id matches the event: status 1
     * adds one, -1 subtracts one and clamps at zero, and any other status writes the count back
     * unchanged. For example, a count of "0" with status -1 stays "0". This page's own add and
     * remove results also post this event.
     */
    @Subscribe
    public void onAddFavEvent(AddFavNumCaseEvent message) {
        for (int i = 0; i < currentCaseList.size(); i++) {
            if (message.message.equals(currentCaseList.get(i).getSubject_id())) {
                int temp = Integer.parseInt(currentCaseList.get(i).getSubject_fav_nums());
                if (message.status == 1) {
                    temp++;
                } else if (message.status == -1) {
                    temp--;
                    if (temp < 0)
                        temp = 0;
                }
                currentCaseList.get(i).setSubject_fav_nums(String.valueOf(temp));
            }
        }
        // Redraws the grid even when no entry matched.
        recycleAdapter.notifyDataSetChanged();
    }

    /**
     * Gallery favourite events change no data here; they only redraw the photo list.
     */
    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent message) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the header bar: back closes the page, the first right button shares and the second
     * toggles the favourite. The "zxtk" and "zxsj" apps get gray icons and the white-background
     * heart instead of the white ones.
     */
    private void initHeadView() {
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        int leftbtn = R.drawable.back_white;
        int btnShare = R.mipmap.fenxiang;
        int btnLove = R.mipmap.heart_normal;
        if(RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            leftbtn = R.drawable.back_gray;
            btnShare = R.mipmap.fenxiang_gray;
            btnLove = R.mipmap.heart_normal_for_white_bg;
        }
        mHeadView.setLeftBtn(leftbtn, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mHeadView.setTitle("案例详情");
        mHeadView.setRightOneBtn(btnShare, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
        mHeadView.setRightTwoBtn(btnLove, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                // favLocation has to be set before likeSubject, because the add and remove
                // requests copy it into their analytics event as "location".
                favLocation = "top";
                likeSubject();
            }
        });
    }

    /**
     * Must run before initViews: it creates decorationCaseBiz and reads subjectId, then builds the
     * request maps and eventData that initViews and its fetches use. If the intent has no extras,
     * subjectId, ref_type and algorithmic stay null and are still put into the maps.
     */
    private void initParams() {
        if(RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            normalId = R.mipmap.heart_normal_for_white_bg;
            clickId = R.mipmap.heart_onclick_for_white_bg;
        }
        decorationCaseBiz = new DecorationCaseBiz(getApplicationContext());
        String subjectFrom = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subjectFrom = extras.getString(SUBJECT_FROM);
            subjectId = extras.getString(SUBJECT_ID);
            ref_type = extras.getString(REF_TYPE);
            algorithmic = extras.getString(ALGORITHMIC);
        }

        params = new HashMap<>();
        params.put("action", "get_subject_info");

        similarlyParams = new HashMap<>();
        similarlyParams.put("action", "get_subject_similarly_list");
        similarlyParams.put("page", "1");
        // Similar-case pages hold 24 items; fetchFavoriteUserlist asks for the same page size.
        similarlyParams.put("page_size", "24");
        similarlyParams.put("id", subjectId);

        // Seeds the analytics map with the launch source and tracking values; origin_item_type "2"
        // is written alongside every case id on this page.
        eventData.put("type", subjectFrom);
        eventData.put("id", subjectId);
        eventData.put("ref_type", ref_type);
        eventData.put("origin_item_id", subjectId);
        eventData.put("origin_item_type", "2");
        eventData.put("algorithmic", algorithmic);
    }

    /**
     * Binds the views and adapters and wires the listeners, then starts the detail and liked-user
     * requests. The adapters have to exist before fetchDetail runs, since its response writes into
     * them.
     */
    private void initViews() {
        initHeadView();
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        ll_detail_container = (LinearLayout) findViewById(R.id.ll_detail_container);
        ll_guess_like = (LinearLayout) findViewById(R.id.ll_guess_like);
        cbx_like = (CheckBox) findViewById(R.id.cbx_like);
        rl_designer_info = (RelativeLayout) findViewById(R.id.rl_designer_info);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivDesigner = (SimpleDraweeView) findViewById(R.id.iv_designer);
        tvDesignerName = (TextView) findViewById(R.id.tv_designer_name);
        tvDesignerJobs = (TextView) findViewById(R.id.tv_designer_jobs);
        listView = (NoScrollListView) findViewById(R.id.list_view);
        gridLikeUsers = (GridView) findViewById(R.id.grid_like_users);
        tv_design_des = (TextView) findViewById(R.id.tv_design_des);
        tv_likes_numb = (TextView) findViewById(R.id.tv_likes_numb);
        tv_design = (TextView) findViewById(R.id.tv_design);
        iv_case_title = (SimpleDraweeView) findViewById(R.id.iv_case_title);
        tagLabels = (FlowTagLayout) findViewById(R.id.tag_lables);

        caseLabelAdapter = new CaseLabelAdapter(getApplicationContext());
        tagLabels.setTagCheckedMode(3);
        tagLabels.setAdapter(caseLabelAdapter);
        tagLabels.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Only the first selected index is used, as an index into the labels of the latest
                // detail; onResume clears the selection when the page comes back.
                subjectArrayBean label = detailBean.getSubject_param_array().get(selectedList.get(0).intValue());
                String log = label.getCondition_key() + ","
                        + label.getId() + ","
                        + label.getName();
                Log.e(TAG, log);
                // A label with no condition key or no id does nothing; a building_id label opens
                // the building case page, and any other key opens the label case list filtered by
                // that key and id.
                if (!TextUtils.isEmpty(label.getCondition_key()) && !TextUtils.isEmpty(label.getId())) {
                    if("building_id".equals(label.getCondition_key())) { //楼盘案例
                        BuildingCaseDetailActivity.startActivity(DecorationDetailActivity.this, label.getId());
                    }else {
                        LabelCaseListPageActivity.startActivity(DecorationDetailActivity.this,
                                label.getCondition_key(), label.getId());
                    }
                }
            }
        });


        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        // Two-column grid with its own nested scrolling turned off, so the NestedScrollView does
        // the scrolling and the grid is measured to its full height.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recycler_view.setLayoutManager(gridLayoutManager);
        recycler_view.setHasFixedSize(true);
        recycler_view.setNestedScrollingEnabled(false);
        recycleAdapter = new SimilarRecyclerAdapter(this, currentCaseList);
        recycler_view.setAdapter(recycleAdapter);

        // The photo adapter is given this case's id and the page id when it is created, before any
        // detail has loaded.
        adapter = new CaseDetailAdapter(this, subjectId, getPageId());
        listView.setAdapter(adapter);

        gridLikeUsers.setVisibility(View.VISIBLE);
        caseLikeUserAdapter = new CaseLikeUserAdapter(this);
        gridLikeUsers.setAdapter(caseLikeUserAdapter);

        gridLikeUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at index getMaxIamgeCount() - 1 opens the full liked-user list. Any
                // other cell opens that user's collection, with id, name and avatar taken from
                // view tags and the large avatar from the adapter data at the same position.
                if(position ==caseLikeUserAdapter.getMaxIamgeCount()-1){
                    LikeUserActivity.startActivity(DecorationDetailActivity.this,subjectId);
                    AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "user_list");
                }else {
                    String userId = (String) view.getTag(R.id.tag_first);
                    String userName = (String) view.getTag(R.id.tag_second);
                    String userUrl = (String) view.getTag(R.id.tag_third);
                    Intent intent = new Intent(DecorationDetailActivity.this, OtherCollectionActivity.class);
                    intent.putExtra("useid", userId);
                    intent.putExtra("username", userName);
                    intent.putExtra("user_url", userUrl);
                    intent.putExtra("user_url_L", caseLikeUserAdapter.getDatas().get(position).getUser_imgfile_l());
                    startActivity(intent);
                }
            }
        });

        // The bottom box sends logged-out users to login; otherwise it runs the same toggle as the
        // top heart with location "bottom". A CheckBox flips itself on click, so its checked state
        // is set back from SubjectLoveSPUtil by resetLoveImage after the request, or by onResume.
        cbx_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtil.isUserLogin(getApplicationContext())) {
                    LoginActivity.startActivity(DecorationDetailActivity.this);
                    return;
                }
                favLocation = "bottom";
                likeSubject();
            }
        });
        // Initial check state comes from the locally stored favourites, before any network reply.
        if (SubjectLoveSPUtil.isSubjectLoved(this, subjectId)) {
            cbx_like.setChecked(true);
        } else {
            cbx_like.setChecked(false);
        }
        tv_design.setOnClickListener(this);
        ivDesigner.setOnClickListener(this);

        // Both requests start here; the similar list is requested only after the detail response
        // arrives.
        fetchDetail();
        fetchFavoriteUserlist();

        // Past 180dp of scroll, the header shows the case name instead of the default title.
        final int MAX_SCROLL_DISTANCE = DensityUtil.dp2px(this, 180);
        final View view_height = findViewById(R.id.view_height);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mHeadView.setTitle(MAX_SCROLL_DISTANCE < scrollView.getScrollY() ? subjectName : "案例详情");

                // A scrollY greater than the height difference between the detail container and
                // view_height counts as being in the similar-cases area. On each crossing,
                // finishPage reports the page being left before pageId changes, so the report
                // carries the old id.
                if (Math.abs(ll_detail_container.getHeight() - view_height.getHeight()) < scrollView.getScrollY()) {
                    if (pageId.equals("details_case")) {
                        finishPage();
                    }
                    pageId = "details_case_similarly";
                } else {
                    if (pageId.equals("details_case_similarly")) {
                        finishPage();
                    }
                    pageId = "details_case";
                }
            }
        });

        recycleAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                if (view.getId() == R.id.img_love) {
                    // This local subjectId shadows the field, so the tapped similar case is
                    // favourited, not the one this page shows.
                    final String subjectId = (String) view.getTag(R.id.tag_first);
                    String subjectTitle = (String) view.getTag(R.id.tag_second);
                    AddOrRemoveCaseFavourite caseFavourite = new AddOrRemoveCaseFavourite(DecorationDetailActivity.this, getPageId());
                    caseFavourite.likeSubject(subjectId, subjectTitle, view);
                } else {
                    // Any tap other than the heart opens a new detail page for that similar case,
                    // passing its recommendation flag and algorithm as tracking values.
                    DecorationDetailActivity.startActivity(DecorationDetailActivity.this,
                            currentCaseList.get(position).getSubject_id(),
                            "case_list",
                            currentCaseList.get(position).getIs_recommended(),
                            currentCaseList.get(position).getRecommend_algorithm());
                }
            }

            @Override
            public void onLongClick(int position, View view) {

            }
        });

        // Reaching the bottom of the scroll view puts the swipe layout into its loading-more
        // state; fetchSimilarlyCases calls setLoadOver to tell the helper whether pages remain.
        nestedScrollViewUtil = new NestedScrollViewUtil();
        nestedScrollViewUtil.setScrollViewLoadMore(scrollView, new Callback() {
            @Override
            public void handle() {
                swipeToLoadLayout.setLoadingMore(true);
            }
        });
    }

    /**
     * 案例详情
     */
    private void fetchDetail() {
        // Shows a loading dialog, which the observer closes on completion or error. Every call,
        // including each pull-down refresh, puts the same subject_id into the shared params map.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        params.put("subject_id", subjectId);
        DecorationCaseBiz caseBiz = new DecorationCaseBiz(DecorationDetailActivity.this);
        caseBiz.getDecorationCaseDetail(params, caseDetailObserver);
    }

    /**
     * One observer serves every detail request. On code "1000" with data, it stores detailBean,
     * fills the views and then reloads page one of the similar list, whose observer stops the
     * refresh spinner. Any other code stops refreshing here and shows the server's description.
     */
    Observer<BaseResponse<CaseDetailBean>> caseDetailObserver = new Observer<BaseResponse<CaseDetailBean>>() {
        @Override
        public void onCompleted() {
            ProgressDialogUtil.dismissLoadingDialog();
        }

        @Override
        public void onError(Throwable e) {
            ProgressDialogUtil.dismissLoadingDialog();
            swipeToLoadLayout.setRefreshing(false);
            e.printStackTrace();
        }

        @Override
        public void onNext(BaseResponse<CaseDetailBean> response) {
            if ("1000".equals(response.getCode())) {
                if (response.getData() != null) {
                    detailBean = response.getData();
                    // Order matters: the views are filled from detailBean before the similar list
                    // is requested from page one again.
                    fetchDetailFinished();
                    fetchSimilarlyCases(PULL_DOWN_REFRESH);
                }
            } else {
                swipeToLoadLayout.setRefreshing(false);
                ToastView.showAutoDismiss(DecorationDetailActivity.this, response.getDescription());
            }
        }
    };

    /**
     * 案例相似列表
     */
    private void fetchSimilarlyCases(int actionType) {
        // A refresh resets the page to 1; any other action parses the current page, adds one and
        // falls back to 1 if parsing fails. For example, after page 2 a load-more asks for page 3,
        // and if that fails onError puts "2" back, so the next attempt asks for page 3 again.
        final String previousPage = similarlyParams.get("page");
        if (actionType == PULL_DOWN_REFRESH) {
            similarlyParams.put("page", "1");
        } else {
            int page = 1;
            try {
                page = Integer.parseInt(similarlyParams.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
            //分页加载时执行
            finishPage();
            similarlyParams.put("page", Integer.toString(page));
        }
        // page_index in the analytics map records the page just requested.
        eventData.put("page_index", similarlyParams.get("page"));
        decorationCaseBiz.getSimilarlySubjectList(similarlyParams, new Observer<BaseResponse<BaseListResponseData<DecorationCase>>>() {
            @Override
            public void onCompleted() {
                // Both spinner states are cleared on completion and on error, so whichever one
                // this action started stops.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if (actionType == PULL_UP_LOAD_MORE) {
                    similarlyParams.put("page", previousPage);
                }
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> baseListResponseData) {
                if ("1000".equals(baseListResponseData.getCode())) {
                    List<DecorationCase> list = baseListResponseData.getData().getList();
                    // An empty first page hides ll_guess_like and turns off load-more for the
                    // page.
                    if (actionType == PULL_DOWN_REFRESH && list.size() == 0) {
                        ll_guess_like.setVisibility(View.GONE);
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    // The end of the list is detected when the server's total count equals the
                    // items already shown, checked before the new page is added. With a count of
                    // 30 and 24 shown, a page of 6 is still appended to reach 30; the next
                    // load-more finds 30 equal to 30 and shows the no-more-data toast.
                    if (actionType == PULL_UP_LOAD_MORE && baseListResponseData.getData().getCount() == currentCaseList.size()) {
                        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_more_data));
                        nestedScrollViewUtil.setLoadOver(true);
                    }
                    if (list != null) {
                        if (list.size() > 0) {
                            if (actionType == PULL_DOWN_REFRESH) {
                                currentCaseList.clear();
                            }
                            // Any non-empty page reopens loading in the helper; a refresh replaces
                            // the list and a load-more appends to it.
                            nestedScrollViewUtil.setLoadOver(false);
                            currentCaseList.addAll(list);
                            recycleAdapter.notifyDataSetChanged();
                            // Analytics take the algorithm of the first item in the latest
                            // non-empty page.
                            eventData.put("algorithmic", list.get(0).getRecommend_algorithm());
                        }
                    }
                } else {
                    ToastView.showAutoDismiss(DecorationDetailActivity.this, baseListResponseData.getDescription());
                }
            }
        });

    }

    /**
     * 刷新案例详情
     */
    private void fetchDetailFinished() {
        // Copies the detail into the views. The designer row is shown only when a designer id
        // exists, and the tag adapter is replaced only by a non-empty label list, so an empty list
        // leaves the earlier tags in place.
        this.subjectName = detailBean.getSubject_name();
        tvTitle.setText(subjectName);
        if (TextUtils.isEmpty(detailBean.getDesigner_id()))
            rl_designer_info.setVisibility(View.GONE);
        else
            rl_designer_info.setVisibility(View.VISIBLE);

        List<subjectArrayBean> labels = detailBean.getSubject_param_array();
        if (labels != null)
            if (labels.size() > 0)
                caseLabelAdapter.clearAndAddAll(labels);

        if (!TextUtils.isEmpty(detailBean.getDesigner_logo())) {
            ivDesigner.setImageURI(Uri.parse(detailBean.getDesigner_logo()));
        } else {
            ivDesigner.setImageURI("");
        }
        tvDesignerName.setText(detailBean.getDesigner_name());
        tvDesignerJobs.setText(detailBean.getDesigner_company_name());

        tv_design_des.setText(detailBean.getSubject_description());
        tv_likes_numb.setText(detailBean.getSubject_fav_nums());

        shareLink = detailBean.getH5_page_url();

        // Floor plans come first in the photo list, each with photo id "-1" and a fixed label,
        // followed by the case photos; setHouseMapSize tells the adapter how many leading entries
        // are floor plans. For example, 2 plans and 10 photos give 12 entries, of which the first
        // 2 are plans.
        List<Photo> photosInfo = new ArrayList<>();
        if (detailBean.getSubject_housemap_list() != null) {
            for (CaseDetailBean.SubjectHousemapListBean set : detailBean.getSubject_housemap_list()) {
                Photo housemap = new Photo();
                housemap.setPhoto_img_l(set.getHousemap_img_l());
                housemap.setPhoto_img_m(set.getHousemap_img_m());
                housemap.setLabel("户型图");
                housemap.setPhoto_id("-1");
                housemap.setWidth(set.getWidth());
                housemap.setHeight(set.getHeight());
                photosInfo.add(housemap);
            }
        }
        photosInfo.addAll(detailBean.getSubject_photo_list());
        // Each entry gets its own CaseInfoInPhoto copy of the case summary, plus this case's id
        // and the default recommendation values "0" and "default".
        for (int i = 0; i < photosInfo.size(); i++) {
            CaseInfoInPhoto caseinfo = new CaseInfoInPhoto();
            caseinfo.setArea(detailBean.getArea());
            caseinfo.setHouse_type_name(detailBean.getHouse_type_name());
            caseinfo.setStyle_name(detailBean.getStyle_name());
            caseinfo.setPrice(detailBean.getPrice());
            caseinfo.setSubject_name(detailBean.getSubject_name());
            caseinfo.setSubject_title_img_l(detailBean.getSubject_title_img_l());
            caseinfo.setSubject_title_img_m(detailBean.getSubject_title_img_m());
            caseinfo.setSubject_title_img_s(detailBean.getSubject_title_img_s());
            photosInfo.get(i).setSubject_id(detailBean.getSubject_id());
            photosInfo.get(i).setIs_recommended("0");
            photosInfo.get(i).setRecommend_algorithm("default");
            photosInfo.get(i).subject_info = caseinfo;
        }
        adapter.setHouseMapSize(detailBean.getSubject_housemap_list() == null ? 0 : detailBean.getSubject_housemap_list().size());
        adapter.addItem(photosInfo);
        if (!TextUtils.isEmpty(detailBean.getSubject_title_img_l()))
            iv_case_title.setImageURI(Uri.parse(detailBean.getSubject_title_img_l()));

        // Both favourite controls are set again from stored state once the detail has arrived.
        if(SubjectLoveSPUtil.isSubjectLoved(DecorationDetailActivity.this, subjectId)){
            cbx_like.setChecked(true);
        }else {
            cbx_like.setChecked(false);
        }

        if(SubjectLoveSPUtil.isSubjectLoved(DecorationDetailActivity.this, subjectId)){
            mHeadView.setRightTwoBtn(clickId);
        }else {
            mHeadView.setRightTwoBtn(normalId);
        }
    }

    /**
     * The top heart and the bottom box both end here; a logged-out user is sent to login and
     * nothing is toggled.
     */
    private void likeSubject() {
        if (LoginUtil.isUserLogin(this)) {
            doLikeSubject();
        } else {
            LoginActivity.startActivity(DecorationDetailActivity.this);
        }
    }

    /**
     * 喜欢案例
     */
    private void doLikeSubject() {
        // Both controls stay disabled until the add or remove observer reaches onCompleted or
        // onError, which blocks a second request while one is running.
        mHeadView.getRightTwoBtn().setEnabled(false);
        cbx_like.setEnabled(false);
        // The direction of the toggle comes from local stored state, not from the check box's
        // checked state, which has already flipped on click.
        final boolean isFavorite = SubjectLoveSPUtil.isSubjectLoved(DecorationDetailActivity.this, subjectId);
        if (isFavorite) {
            //已存在收藏列表
            removeFavouriteSubject();
        } else {
            addFavouriteSubject();
        }
    }

    /**
     * 获取案例已收藏的用户
     */
    private void fetchFavoriteUserlist() {
        // Loads the first page of up to 24 users who favourited the case and sizes the grid by
        // rows of 60dp. No users gives height 0, 1 to 7 users one row and 8 or more two rows, so 5
        // users give 60dp and 12 give 120dp.
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_subject_user_list");
        params.put("page", "1");
        params.put("page_size", "24");
        params.put("subject_id", subjectId);

        DecorationCaseBiz caseBiz = new DecorationCaseBiz(this.getApplicationContext()) ;
        caseBiz.getSubjectUserList(params, new Observer<BaseResponse<BaseListResponseData<LikeUserList>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<LikeUserList>> response) {
                if ("1000".equals(response.getCode())) {
                    caseLikeUserAdapter.addItem(response.getData().getList());
                    int maxImageRow;
                    int facouriteImageSize = response.getData().getList().size();
                    if(facouriteImageSize==0){
                        maxImageRow =0;
                    }
                    else if(facouriteImageSize< 8){
                        maxImageRow = 1;
                    }else {
                        maxImageRow = 2;
                    }
                    // The cast requires the grid's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridLikeUsers.getLayoutParams();
                    params.height = maxImageRow *DensityUtil.dp2px(DecorationDetailActivity.this, 60);
                    gridLikeUsers.setLayoutParams(params);
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    /**
     * Handles the two views registered in initViews. The design text opens the free design
     * application with type "2" and this case id. The designer avatar opens the designer page
     * except in the "zxal" app, and does nothing before the detail loads.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_design) {
            NewFreeDesignApplyActivity.startActivity(this, "2", subjectId);
        } else if (id == R.id.iv_designer) {
            if (detailBean == null) return;
            if (!RunTimeConstant.APP_NAME.equals("zxal"))
                DesignerDetailActivity.startActivity(this, detailBean.getDesigner_id());
        }
    }

    /**
     * Registers with EventBus so the favourite-count subscribers run; onDestroy unregisters.
     * initParams must come before initViews because the views and the first requests read its
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration_detail);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        EventBus.getDefault().register(this);
        initParams();
        initViews();
    }

    /**
     * Unregisters and sends one final case_list_item_select event with the shared eventData under
     * the current page id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AnalyzeAgent.getInstance().onCustomEvent("case_list_item_select", getPageId(), eventData);
    }

    @Override
    public void onLoadMore() {
        fetchSimilarlyCases(PULL_UP_LOAD_MORE);
    }

    /**
     * Each pause sends a page-end report for the current page id; onResume opens a new page with
     * onPageStart.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finishPage();
    }

    /**
     * Pull-down closes the current page report, then reloads the detail, which in turn reloads
     * page one of the similar list.
     */
    @Override
    public void onRefresh() {
        finishPage();
        fetchDetail();
    }

    /**
     * The null checks cover a resume before the views are bound. resetLoveImage picks up favourite
     * changes made on other pages or after login, and the tag selection is cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
        if (mHeadView != null && cbx_like != null)
           resetLoveImage();
        if (tagLabels != null)
            tagLabels.setCurrentCheck(new ArrayList<>());
    }

    /**
     * Refills the shared eventData from the fields and sends a page-end report that includes the
     * ids held by the similar adapter. algorithmic goes back to the intent value, replacing any
     * value a similar page wrote. Any exception, such as detailBean still being null before the
     * first response, is logged and the report is not sent.
     */
    private void finishPage(){
        try {
            eventData.put("title", detailBean.getLabel());
            eventData.put("id", subjectId);
            eventData.put("ref_type", ref_type);
            eventData.put("origin_item_id", subjectId);
            eventData.put("origin_item_type", "2");
            eventData.put("algorithmic", algorithmic);
            eventData.put("case_ids", recycleAdapter.getIdsMap());
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), detailBean.getLabel(), eventData);
        }catch (Exception e){
            JLog.e("", e.toString());
        }
    }

    /**
     * 添加收藏案例
     *
     */
    private void addFavouriteSubject() {
        // Builds its own local event map, apart from the shared eventData, so favourite analytics
        // leave the page reports untouched. Code "1000" logs collection_case and takes the success
        // path. Code "1002" opens login through startActivityWithForceExit and shows the server
        // description without changing favourite state. Any other code reports failure.
        final AnalyEventMap eventData = new AnalyEventMap();
        eventData.put("id",subjectId);
        eventData.put("type", "add");
        eventData.put("ref_type", ref_type);
        eventData.put("origin_item_id", subjectId);
        eventData.put("origin_item_type", "2");
        eventData.put("algorithmic", algorithmic);
        eventData.put("location", favLocation);
        if(detailBean != null) {
            eventData.put("title", detailBean.getLabel());
        }
        UmengEventUtil.onEvent(this, "CASE_DETIAL_FAV_CLICK");
        Map<String, String> params = new HashMap<>();
        params.put("action", "user_subject_add");
        params.put("subject_id", subjectId);
        params.put("user_base_id", LoginUtil.getUserId(this));
        MineBiz mineBiz = new MineBiz(this.getApplicationContext());
        // onCompleted and onError both enable again the two controls that doLikeSubject disabled.
        mineBiz.addFavouriteSubject(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                cbx_like.setEnabled(true);
                mHeadView.getRightTwoBtn().setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                cbx_like.setEnabled(true);
                mHeadView.getRightTwoBtn().setEnabled(true);
                ToastView.showNetWorkExceptionAutoDissmiss(DecorationDetailActivity.this, e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                if ("1000".equals(baseResponse.getCode())) {
                    AnalyzeAgent.getInstance().onCustomEvent("collection_case", getPageId(), eventData);
                    processAddLoveSubjectResult(true);
                } else if(baseResponse.getCode().equals("1002")){
                    LoginActivity.startActivityWithForceExit(DecorationDetailActivity.this);
                    ToastView.showAutoDismiss(DecorationDetailActivity.this, baseResponse.getDescription());
                }
                else {
                    processAddLoveSubjectResult(false);
                }
            }
        });
    }

    /**
     * 取消收藏案例
     */
    private void removeFavouriteSubject() {
        // Mirrors addFavouriteSubject with type "remove" and action user_subject_del, but sends no
        // UmengEventUtil click event.
        final AnalyEventMap eventData = new AnalyEventMap();
        eventData.put("id",subjectId);
        eventData.put("type", "remove");
        eventData.put("ref_type", ref_type);
        eventData.put("origin_item_id", subjectId);
        eventData.put("origin_item_type", "2");
        eventData.put("algorithmic", algorithmic);
        eventData.put("location", favLocation);
        if(detailBean != null) {
            eventData.put("title", detailBean.getLabel());
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "user_subject_del");
        params.put("subject_id", subjectId);
        params.put("user_base_id", LoginUtil.getUserId(this));
        MineBiz mineBiz = new MineBiz(getApplicationContext());
        mineBiz.removeFavouriteSubject(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                cbx_like.setEnabled(true);
                mHeadView.getRightTwoBtn().setEnabled(true);
            }
            @Override
            public void onError(Throwable e) {
                mHeadView.getRightTwoBtn().setEnabled(true);
                cbx_like.setEnabled(true);
                ToastView.showNetWorkExceptionAutoDissmiss(DecorationDetailActivity.this, e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                if ("1000".equals(baseResponse.getCode())) {
                    AnalyzeAgent.getInstance().onCustomEvent("collection_case", getPageId(), eventData);
                    processRemoveLoveSubjectResult(true);
                } else if(baseResponse.getCode().equals("1002")){
                    LoginActivity.startActivityWithForceExit(DecorationDetailActivity.this);
                    ToastView.showAutoDismiss(DecorationDetailActivity.this, baseResponse.getDescription());
                }
                else {
                    processRemoveLoveSubjectResult(false);
                }
            }
        });
    }

    /**
     * Sets the top heart icon and the bottom box from SubjectLoveSPUtil, which holds the favourite
     * state for this page.
     */
    private void resetLoveImage(){
        if (SubjectLoveSPUtil.isSubjectLoved(this, subjectId)) {
                mHeadView.setRightTwoBtn(clickId);
                cbx_like.setChecked(true);
            } else {
            mHeadView.setRightTwoBtn(normalId);
                cbx_like.setChecked(false);
            }
    }

    /**
     * On success it stores the id locally, posts AddFavNumCaseEvent with status 1 and adds one to
     * the shown count, so "12" becomes "13". The count is parsed from the text view, which
     * therefore has to hold a plain integer. Either way it shows a toast and resyncs the icons.
     */
    private void processAddLoveSubjectResult(Boolean isSuccess) {
        String tipStr;
        if (isSuccess) {
            SubjectLoveSPUtil.putOneSubject(this, subjectId);
            EventBus.getDefault().post(new AddFavNumCaseEvent(subjectId, 1));
            tipStr = getResources().getString(R.string.add_love_photo_success);
            int favNums = Integer.parseInt(tv_likes_numb.getText().toString());
            tv_likes_numb.setText("" + (favNums+1));
        }else {
            tipStr = "收藏失败";
        }
        ToastView.showAutoDismiss(DecorationDetailActivity.this, tipStr);
        resetLoveImage();
    }

    /**
     * The reverse of the add path: on success it removes the stored id, posts status -1 and shows
     * one less, so "13" becomes "12". On failure only the toast and the icon resync happen.
     */
    private void processRemoveLoveSubjectResult(Boolean isSuccess) {
        String tipStr;
        if (isSuccess) {
            SubjectLoveSPUtil.removeOneSubject(this, subjectId);
            EventBus.getDefault().post(new AddFavNumCaseEvent(subjectId, -1));
            tipStr = getResources().getString(R.string.remove_love_photo_success);
            int favNums = Integer.parseInt(tv_likes_numb.getText().toString());
            tv_likes_numb.setText("" + (favNums-1));
        } else {
            tipStr = getResources().getString(R.string.remove_love_photo_failed);
        }
        ToastView.showAutoDismiss(DecorationDetailActivity.this, tipStr);
        resetLoveImage();
    }

    //分享
    private void shareImage() {
        // Does nothing until the detail has loaded; after that it opens ShareActivity as an "h5"
        // share with the case page URL, large title image, name, description, label and tracking
        // values. photo_id is sent empty.
        if(detailBean == null) {
            return;
        }
        UmengEventUtil.onEvent(this, "share");
        UmengEventUtil.onEvent(this, "CASE_DETIAL_SHARE_CLICK");

        String subjectShareLink = detailBean.getH5_page_url();

        String imgUrl = detailBean.getSubject_title_img_l();

        Intent intent = new Intent(DecorationDetailActivity.this,
                ShareActivity.class);
        intent.putExtra("photo_id", "");
        intent.putExtra("photo_url", imgUrl);

        intent.putExtra("subject_id", subjectId);
        intent.putExtra("subject_url", subjectShareLink);
        intent.putExtra("subject_title", detailBean.getSubject_name());
        intent.putExtra("subject_description", detailBean.getSubject_description());
        intent.putExtra("share_type", "h5");
        intent.putExtra("share_label", detailBean.getLabel());
        intent.putExtra("ref_type", ref_type);
        intent.putExtra("origin_item_id", subjectId);
        intent.putExtra("origin_item_type", "2");
        intent.putExtra("algorithmic", algorithmic);
        startActivity(intent);
    }
}
