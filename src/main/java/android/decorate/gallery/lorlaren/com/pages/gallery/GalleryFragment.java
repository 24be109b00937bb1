/*
 * Shows a filterable, paged two-column photo gallery with a banner carousel in its list header and
 * opens photos or ads when they are tapped. The query parameters live in one shared map,
 * requestParams. The filter dialog, the header filter strip and applyFilter all change that map
 * and then call refreshList, which reloads page one through loadPhotos. On a first-page response,
 * up to ten photos feed the banner and the rest feed the grid; later pages are appended to the
 * grid. The filter groups come from a local cache or, if it is empty, from fetchTypeList, and
 * initFilterData prepends an "All" entry to each group once. Views must exist before any load
 * runs, and a favourites event bus keeps like counts in step.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.content.Intent;
import android.decorate.gallery.lorlaren.com.JApplication;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.ImageViewActivity;
import android.decorate.gallery.lorlaren.com.pages.MainActivity;
import android.decorate.gallery.lorlaren.com.pages.adapter.FilterHeadAdapter;
import android.decorate.gallery.lorlaren.com.pages.adapter.GalleryPhotoAdapter;
import android.decorate.gallery.lorlaren.com.pages.views.FilterDialogFragment;
import android.decorate.gallery.lorlaren.com.pages.views.GalleryBannerHolder;
import android.decorate.gallery.lorlaren.com.pages.views.GridSpacingDecoration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.TypeBean;
import com.android.jiajuol.commonlib.biz.dtos.TypeIndex;
import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
import com.android.jiajuol.commonlib.pages.decorationsubject.InsertAdWebViewActivity;
import com.android.jiajuol.commonlib.pages.expandtab.ExpandTabView;
import com.android.jiajuol.commonlib.pages.push.ModularJumpUtil;
import com.android.jiajuol.commonlib.pages.views.EmptyView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.banner.ConvenientBanner;
import com.android.jiajuol.commonlib.pages.views.banner.holder.CBViewHolderCreator;
import com.android.jiajuol.commonlib.pages.views.banner.listener.OnItemClickListener;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.TypeSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

/**
 * Acts as the load-more listener of the photo adapter and the pull-to-refresh listener of the
 * swipe layout, and subscribes itself to EventBus for favourite-count events.
 */
public class GalleryFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipyRefreshLayout.OnRefreshListener {
    private final static String TAG = "GalleryFragment";
    private AnalyEventMap analyEventMap = new AnalyEventMap();
    private GalleryPhotoAdapter photoAdapter;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView photoRecyclerView;
    private EmptyView emptyView;
    private ExpandTabView expandTabView;
    /**
     * Shared query for the photo list: action, page, page_size and one entry per chosen filter,
     * keyed by that group's condition key. A filter set to "All" keeps its key with an empty id
     * unless a reset removes it.
     */
    private Map<String, String> requestParams;//StringMap
    private TypeSPUtil typeSpUtil;

    private ConvenientBanner  banner ;
    private RecyclerView filterRecyclerView;
    private FilterHeadAdapter filterAdapter;
    private TextView filterText1,filterText2,filterText3;
    /**
     * Four filter groups, indexed as the inline comments label them: 0 is the header strip, 1
     * style, 2 colour and 3 section. Each group's condition_list starts with the "All" entry added
     * in initFilterData.
     */
    private List<TypeBean> typeBeans;
    private Map<String, TypeIndex> typeIndexMap = new HashMap<String, TypeIndex>();
    /**
     * Maps a condition key to the display name chosen for it; getFilterTitle joins these values
     * for analytics.
     */
    private Map<String, String> selectedNames = new HashMap<String, String>();

    /**
     * Goes false when the page is hidden and back to true once the notify-state request completes
     * or fails.
     */
    private boolean isReady = true;
    /**
     * Holds the first page's leading photos, at most ten, which the banner pages through.
     */
    private List<Photo> bannerPhotos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_library_new, container, false);
        // Registration here is undone in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMoreRequested() {
        // 18 makes loadPhotos ask for the page after the one stored in requestParams.
        loadPhotos(18);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Closes the current analytics page with the present filter title before page one is
        // reloaded.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(),getFilterTitle(),analyEventMap);
        loadPhotos(17);

        // Retries the filter groups only when the cache still lacks them, for example after a
        // failed first fetch.
        if (!typeSpUtil.isHaveData()) {
            fetchTypeList();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requestParams must exist before any load, and initViews must create photoAdapter before
        // initFilterHead attaches its header to it.
        initRequestParams();
        initViews(view);
        initFilterHead();
        initSearchPanel(view);

        // Created after initFilterHead because initFilterData fills the filterAdapter that
        // initFilterHead makes.
        typeSpUtil = new TypeSPUtil(getContext());
        if (typeSpUtil.isHaveData()) {
            initFilterData();
        } else {
            fetchTypeList();
        }
        // The first load is deferred by 500 ms instead of being run at once.
        photoRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPhotos(17);
            }
        }, 500);


        //风格页面筛选
        if(!TextUtils.isEmpty(AppGuiSPUtil.getStyleID(mContext))){
            // The style id stored by another screen is applied once and then cleared, so a later
            // visit starts unfiltered. When typeBeans is still null, only the query entry is set,
            // and the delayed load picks it up.
            applyFilter("style_id",AppGuiSPUtil.getStyleID(mContext));
            AppGuiSPUtil.saveStyleID(mContext,null);
        }

    }

    @Override
    protected void reloadErrorPage() {
        super.reloadErrorPage();
        // Reloads from the top after the error page asks for a retry.
        onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            // On hiding, the page's analytics period ends, the photo-tab dot in MainActivity is
            // hidden and a notify-state request is sent.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), getFilterTitle(), analyEventMap);
            ((MainActivity) mContext).setPhotoDotVisible(false);
            // Stays false until notifyStateSubscriber gets onCompleted or onError.
            isReady = false;
            new GalleryBiz(mContext).fetchNotifyState("tab_photo_up", notifyStateSubscriber);
        }
    }

    /**
     * filterType is an index into typeBeans (1 style, 2 colour, 3 section), and the same index
     * picks which header label to rewrite. Choosing a section resets the other groups; choosing a
     * style or colour resets the section.
     */
    private void showFilterDialog(final int filterType) {
        final FilterDialogFragment filterDialogFragment = FilterDialogFragment.newInstance();
        filterDialogFragment.setListener(new FilterDialogFragment.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int position) {
                // Choosing a section resets groups 0 to 2 to their "All" entry. Their query keys
                // are removed unless a key is section_id, and their analytics value becomes "0".
                if (filterType == 3) {//切换局部，重设风格和色系条件
                    // Covers index 0 as well, so the header strip also falls back to "All".
                    for (int i = 0; i < 3; i++) {
                        TypeBean typeBean = typeBeans.get(i);
                        if (typeBean != null) {
                            for (int j = 1; j < typeBean.condition_list.size(); j++) {
                                typeBean.condition_list.get(j).setCheck(false);
                            }
                            typeBean.condition_list.get(0).setCheck(true);
                            // Group keys other than section_id are removed from the query, so only
                            // the new section filter stays in force.
                            if (!"section_id".equals(typeBean.getCondition_key())) {
                                requestParams.remove(typeBean.getCondition_key());
                                analyEventMap.put(typeBean.getCondition_key(), "0");
                                selectedNames.put(typeBean.getCondition_key(), "全部");
                            }
                        }
                    }
                    // An empty id marks the "All" entry added by initFilterData.
                    String selectId = typeBeans.get(filterType).getCondition_list().get(position).getId();
                    if (TextUtils.isEmpty(selectId)) {
                        UmengEventUtil.onEvent(getContext(), "CATEGORY_PHOTO_PART_ALL");
                        analyEventMap.put("section", "0");
                    } else {
                        UmengEventUtil.onEvent(getContext(), "CATEGORY_PHOTO_PART_SELECT");
                        analyEventMap.put("section", selectId);
                    }
                    filterText1.setText("选 · 风格");
                    filterText2.setText("选 · 色系");
                    filterText3.setText("选 · 局部");
                    filterAdapter.notifyDataSetChanged();
                    filterRecyclerView.scrollToPosition(0);
                } else {
                    // 筛选判断，当风格或色系切换时，局部过滤条件始终置为全部
                    for (TypeList typeList : typeBeans.get(3).condition_list) {
                        // A style or colour change leaves the section on "All": it is unchecked,
                        // its query key is removed and its name is dropped from selectedNames.
                        typeList.setCheck(false);
                    }
                    typeBeans.get(3).condition_list.get(0).setCheck(true);
                    requestParams.remove(typeBeans.get(3).getCondition_key());
                    filterText3.setText("选 · 局部");
                    analyEventMap.put("section", "0");
                    selectedNames.remove("section_id");

                    // The analytics value is the chosen id, or "0" for "All".
                    String selectId = typeBeans.get(filterType).getCondition_list().get(position).getId();
                    if (TextUtils.isEmpty(selectId)) {
                        analyEventMap.put(typeBeans.get(filterType).getCondition_key(), "0");
                    } else {
                        analyEventMap.put(typeBeans.get(filterType).getCondition_key(), selectId);
                    }
                }
                // Position 0 is the "All" entry, so the label shows the group's plain prompt; any
                // other position puts the chosen name into the label.
                if (position == 0) {
                    if (filterType == 1) {
                        filterText1.setText("选 · 风格");
                    } else if (filterType == 2) {
                        filterText2.setText("选 · 色系");
                    } else if (filterType == 3) {
                        filterText3.setText("选 · 局部");
                    }
                } else {
                    String selectName = typeBeans.get(filterType).getCondition_list().get(position).getName();
                    if (filterType == 1) {
                        filterText1.setText(String.format("选 · %1$s", selectName));
                    } else if (filterType == 2) {
                        filterText2.setText(String.format("选 · %1$s", selectName));
                    } else if (filterType == 3) {
                        filterText3.setText(String.format("选 · %1$s", selectName));
                    }
                }
                // Stores the choice even for "All", which puts the "All" name in selectedNames and
                // an empty id in requestParams.
                selectedNames.put(typeBeans.get(filterType).getCondition_key(), typeBeans.get(filterType).getCondition_list().get(position).getName());
                requestParams.put(typeBeans.get(filterType).getCondition_key(), typeBeans.get(filterType).getCondition_list().get(position).getId());
                // Reloads page one with the new query, and the dialog closes only after the change
                // is applied.
                refreshList();
                filterDialogFragment.dismiss();
            }
        });

        // The dialog is shown only while the fragment has an activity. Without loaded typeBeans it
        // opens with no list set.
        if (getActivity()!=null) {
            if (typeBeans != null) {
                filterDialogFragment.setTypeList(typeBeans.get(filterType).getCondition_list());
            }
            filterDialogFragment.show(getActivity().getSupportFragmentManager(), "selectFilter");
        }
    }

    // requestType 17: 刷新第一页, 18: 加载下一页
    private void loadPhotos(final int requestType) {
        // Kept so that a failed next-page request can put the page number back.
        final String previousPage = requestParams.get("page");
        int pageNum = 1;
        if (requestType == 17) {
            refreshLayout.setRefreshing(true);
            // A refresh always restarts at page one and shows the refresh spinner.
            requestParams.put("page", "1");
        } else {
            try {
                // The next page is the stored page plus one; if the stored value does not parse,
                // pageNum stays 1. Example: page "3" becomes "4".
                pageNum = Integer.parseInt(requestParams.get("page")) + 1;
            } catch (Exception e) {

                JLog.e(TAG, e.toString());
            }
            // Each further page closes the previous analytics page period before page_index moves
            // on.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(),getFilterTitle(),analyEventMap);
            requestParams.put("page", Integer.toString(pageNum));
        }
        // Analytics always records the page that this request asks for.
        analyEventMap.put("page_index", requestParams.get("page"));
        GalleryBiz galleryBiz = new GalleryBiz(JApplication.appContext);

        galleryBiz.getGalleryLibraryPhotos(requestParams, new Observer() {

            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
                photoAdapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                // Only a next-page request rolls the page back, so a retry asks for the same page
                // again; a refresh keeps page "1".
                if (requestType == 18) {
                    requestParams.put("page", previousPage);
                }
                refreshLayout.setRefreshing(false);
                photoAdapter.loadMoreFail();
                try {

                    // The network-failure text goes into the empty view only when the grid is
                    // empty; a toast is shown in both cases.
                    if (photoAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.network_connect_failed));
                        emptyView.setEmptyViewSubTitle(getResources().getString(R.string.network_connect_failed_tip));
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(JApplication.getInstance(), e);
                } catch (Exception ex) {

                    JLog.e("onError", ex.toString());
                }
            }

            @Override
            public void onNext(Object o) {
                handleResponse((BaseResponse<BaseListResponseData<Photo>>) o);
            }

            // "1000" is the success code. On any other code, the server's description goes to the
            // empty view when the grid is empty, or into a toast otherwise.
            public void handleResponse(BaseResponse<BaseListResponseData<Photo>> response) {
                if ("1000".equals(response.getCode())) {
                    List<Photo> photoList = response.getData().getList();
                    // Every ad item in the response (is_ad "1") is recorded as shown ("1") and
                    // reported with its native page, or its url if there is no native page.
                    for(Photo photo:photoList != null ? photoList : new ArrayList<Photo>()){
                        if("1".equals(photo.getIs_ad())){
                            recordAdEvent(photo.getAd_id(),"1");
                            AnalyEventMap eventMap = new AnalyEventMap();
                            eventMap.put("id",photo.getAd_id());
                            eventMap.put("title",photo.getName());
                            eventMap.put("type",photo.getIs_ad());
                            eventMap.put("url",!TextUtils.isEmpty(photo.getNative_page())?photo.getNative_page():photo.getUrl());
                            AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_show_advertisement",getPageId(),eventMap);
                        }
                    }
                    // Stops load-more once the grid count plus 10 reaches the server's total. The
                    // grid count is taken before this page is added. Example: 38 shown, count 48,
                    // and 38 + 10 = 48 ends it.
                    if (requestType == 18 && photoAdapter.getData().size() + 10 >= response.getData().getCount()) {
                        ToastView.showAutoDismiss(getContext(), mContext.getString(R.string.no_more_data));
                        photoAdapter.loadMoreEnd();
                        photoAdapter.setEnableLoadMore(false);
                    }
                    if (photoList != null) {
                        if (requestType == 17) {
                            // The carousel stops while its list is refilled, and it restarts only
                            // if the list ends up with photos.
                            banner.stopTurning();
                            bannerPhotos.clear();
                            // The first ten photos go to the banner and the rest to the grid.
                            // Example: 24 results give 10 banner photos and 14 grid photos; 7
                            // results give 7 banner photos and an empty grid. removeAll drops
                            // every element that bannerPhotos contains.
                            if(photoList.size()>10) {
                                bannerPhotos.addAll(photoList.subList(0,10));
                                photoList.removeAll(bannerPhotos);
                            }else{
                                bannerPhotos.addAll(photoList);
                                photoList.clear();
                            }
                            // Replaces the grid data. If the first page does not fill the screen,
                            // load-more is turned off.
                            photoAdapter.setNewData(photoList);
                            photoAdapter.disableLoadMoreIfNotFullPage(photoRecyclerView);
                            photoRecyclerView.smoothScrollToPosition(0);

                            // With no banner photos, the banner shrinks to a height of 1 pixel
                            // rather than being removed.
                            if(bannerPhotos.size()==0){
                                ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                                layoutParams.height = 1;
                                banner.setLayoutParams(layoutParams);
                                banner.stopTurning();
                            }else {
                                ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                                layoutParams.width = ActivityUtil.getScreenWidth(mContext);
                                // The banner's height is its width divided by 1.9. Example: a
                                // screen width of 1080 gives (int) 568.42, so 568.
                                layoutParams.height = (int) (layoutParams.width / 1.9f);
                                banner.setLayoutParams(layoutParams);
                                initBanner();
                                banner.startTurning();
                            }
                        } else {
                            photoAdapter.addData(photoList);
                        }
                        // The first grid photo's recommendation algorithm is recorded for
                        // analytics.
                        if(photoList.size()>0)
                            analyEventMap.put("algorithmic",photoList.get(0).getRecommend_algorithm());
                    }
                    photoAdapter.loadMoreComplete();

                    // An empty grid after a successful response means the filters matched nothing,
                    // and the empty view says so.
                    if (photoAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle("抱歉，未找到相应结果");
                        emptyView.setEmptyViewSubTitle("请更改筛选条件");
                    }
                } else {
                    if (photoAdapter.getData().size() == 0) {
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
     * Sets up the two-column grid with spacing, pull-down-only refresh, the photo adapter with
     * load-more, the item tap handlers, and the empty view.
     */
    private void initViews(View rootView) {
        banner= (ConvenientBanner)rootView.findViewById(R.id.convenientBanner);
        photoRecyclerView = (RecyclerView) rootView.findViewById(R.id.gridview_library_photo);
        photoRecyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        photoRecyclerView.setLayoutManager(manager);
        photoRecyclerView.addItemDecoration(new GridSpacingDecoration(mContext));

        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        photoAdapter = new GalleryPhotoAdapter(false);
        // Load-more fires when 3 items remain before the end of the list.
        photoAdapter.setPreLoadNumber(3);
        photoRecyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnLoadMoreListener(this, photoRecyclerView);

        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // position indexes the adapter data list.
                List data = adapter.getData();
                switch (view.getId()) {
                    // A tap on the like container likes the photo by its id and label.
                    case R.id.ll_container://点赞
                        new ImageLikeHelp(mContext, view, getPageId()).likePhoto(((Photo) data.get(position)).getPhoto_id(), ((Photo) data.get(position)).getLabel());
                        break;
                    case R.id.gallery_photo://查看大图
                        // An ad opens its native page if it has one, otherwise its click url in a
                        // web view; it is recorded as clicked ("2") in both cases, even if neither
                        // target is set.
                        if("1".equals(((Photo)data.get(position)).getIs_ad())){
                            Photo adPhoto = (Photo)data.get(position);
                            String actionUrl = "";
                            if(!TextUtils.isEmpty(adPhoto.getNative_page())){//优先跳转native
                                actionUrl = adPhoto.getNative_page();
                                ModularJumpUtil.modularJump(mContext,actionUrl);
                            }else if(!TextUtils.isEmpty(adPhoto.getClickurl())){//跳转webView
                                actionUrl = adPhoto.getClickurl();
                                Intent intent = new Intent(mContext, InsertAdWebViewActivity.class);
                                intent.putExtra("url", actionUrl);
                                intent.putExtra("title", adPhoto.getName());
                                mContext.startActivity(intent);
                            }
                            recordAdEvent(adPhoto.getAd_id(),"2");
                            AnalyEventMap eventMap = new AnalyEventMap();
                            eventMap.put("id",adPhoto.getAd_id());
                            eventMap.put("title",adPhoto.getName());
                            eventMap.put("type",adPhoto.getIs_ad());
                            eventMap.put("url",actionUrl);
                            AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_click_advertisement",getPageId(),eventMap);
                        }else {
                            UmengEventUtil.onEvent(getContext(), "clickInspirationList");
                            // The viewer gets the whole grid list, the tapped position and the
                            // current query.
                            ImageViewActivity.launch(getActivity(), data, position, "picture", requestParams);
                        }
                        break;
                }
            }
        });

        photoRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An event is counted each time scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    UmengEventUtil.onEvent(getActivity(), "inspirationListNum");
                }
            }
        });

        // Because initFilterHead calls setHeaderAndEmpty(true), the empty view appears under the
        // filter header instead of replacing it.
        emptyView = new EmptyView(getActivity());
        photoAdapter.setEmptyView(emptyView);
    }

    /**
     * 记录图文广告点击(展示,点击事件)
     */
    private void recordAdEvent(String ad_id, String eventName) {
        // Sends one flow-ad record with the ad id and an event code: "1" for shown, "2" for
        // clicked. The response is not acted on.
        HashMap<String,String> params = new HashMap<>();
        params.put("action","record_flow_ad");
        params.put("ad_id",ad_id);
        params.put("event",eventName);
        DecorationCaseBiz decorationCaseBiz = new DecorationCaseBiz(JApplication.appContext);
        decorationCaseBiz.sendRecordFlowAd(params, new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleResponse((BaseResponse)o);
            }

            public void handleResponse(BaseResponse response){
                if ("1000".equals(response.getCode())) {

                }
            }
        });
    }

    /**
     * Sets the base query: the list action, page "1" and 24 photos per page. It must run before
     * any load.
     */
    private void initRequestParams() {
        requestParams = new HashMap<String, String>();
        requestParams.put("action", "get_photo_list");
        requestParams.put("page", "1");
        requestParams.put("page_size", "24");
        analyEventMap.put("page_index", "1");
    }

    /**
     * Builds the list header that holds the banner, the three filter panels that open
     * showFilterDialog, and the horizontal filter strip, then attaches it to photoAdapter, which
     * must already exist.
     */
    private void initFilterHead() {
        LinearLayout headerView = (LinearLayout) LinearLayout.inflate(mContext, R.layout.fragment_gallery_head, null);
        filterRecyclerView = (RecyclerView) headerView.findViewById(R.id.rv_gallery_head_filter);
        // Rebinds banner to the header's banner, replacing the view found in initViews, so every
        // later banner call uses the header's.
        banner = (ConvenientBanner)headerView.findViewById(R.id.convenientBanner);
        View filterPanel1 = headerView.findViewById(R.id.rl_head_filter_panel1);
        View filterPanel2 = headerView.findViewById(R.id.rl_head_filter_panel2);
        View filterPanel3 = headerView.findViewById(R.id.rl_head_filter_panel3);
        filterText1 = (TextView)headerView.findViewById(R.id.tv_gallery_filter1);
        filterText2 = (TextView)headerView.findViewById(R.id.tv_gallery_filter2);
        filterText3 = (TextView)headerView.findViewById(R.id.tv_gallery_filter3);

        // Sized like loadPhotos does it: screen width, with height equal to width divided by 1.9.
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
        layoutParams.height = (int) (layoutParams.width / 1.9f);
        banner.setLayoutParams(layoutParams);
        // Starts auto-turning with a period of 3000.
        banner.startTurning(3000);
        filterPanel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(1);
            }
        });
        filterPanel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(2);
            }
        });
        filterPanel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(3);
            }
        });
        filterAdapter = new FilterHeadAdapter();
        filterRecyclerView.setAdapter(filterAdapter);
        // Header and empty view are shown together, so the filters stay usable when no photos
        // match.
        photoAdapter.setHeaderView(headerView);
        photoAdapter.setHeaderAndEmpty(true);
    }

    private void initFilterData() {
        // The "All" entries are prepended only on the first call, while typeBeans is null. A later
        // call, for example after fetchTypeList, reuses the loaded list and only rebinds the
        // strip.
        if (typeBeans == null) {
            typeBeans = typeSpUtil.getValueByKey();
            // Only group 0 gets an empty list when it has none; groups 1 to 3 must already have
            // lists, and typeBeans must have at least four groups.
            if(typeBeans.get(0).condition_list==null)typeBeans.get(0).condition_list = new ArrayList<>();
            TypeList typeList = new TypeList();
            typeList.setName("全部");
            typeList.setId("");
            typeList.setCheck(true);
            typeList.setIcon("https://img.example/store/627/000/FHKr1OsydSAHTWLAOVNP.png");
            // Each group's position 0 becomes a checked "All" entry with an empty id, which is how
            // the other methods detect "All".
            typeBeans.get(0).condition_list.add(0, typeList);

            TypeList onlyTypeList1 = new TypeList("", "全部", true);
            TypeList onlyTypeList2 = new TypeList("", "全部", true);
            TypeList onlyTypeList3 = new TypeList("", "全部", true);
            typeBeans.get(1).condition_list.add(0, onlyTypeList1);//风格
            typeBeans.get(2).condition_list.add(0, onlyTypeList2);//色系
            typeBeans.get(3).condition_list.add(0, onlyTypeList3);//局部
        }

        // The header strip shows group 0. A tap checks only the tapped entry, puts its id into the
        // query, resets the section to "All" and reloads.
        final List<TypeList> conditionList = typeBeans.get(0).getCondition_list();
        if(conditionList!=null) {
            filterAdapter.setNewData(conditionList);
            filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Unchecking every entry first keeps exactly one entry checked.
                    for(TypeList typeList:conditionList){
                        typeList.setCheck(false);
                    }
                    ((TypeList) filterAdapter.getData().get(position)).setCheck(true);
                    filterAdapter.notifyDataSetChanged();
                    // The section is reset for analytics and in selectedNames, just as the dialog
                    // does for a style or colour change.
                    analyEventMap.put("section", "0");
                    selectedNames.remove("section_id");
                    if (TextUtils.isEmpty(conditionList.get(position).getId())) {
                        analyEventMap.put(typeBeans.get(0).getCondition_key(), "0");
                    } else {
                        analyEventMap.put(typeBeans.get(0).getCondition_key(), conditionList.get(position).getId());
                    }
                    selectedNames.put(typeBeans.get(0).getCondition_key(), conditionList.get(position).getName());
                    requestParams.put(typeBeans.get(0).getCondition_key(), conditionList.get(position).getId());
                    //局部重置为全部
                    for(TypeList typeList:typeBeans.get(3).condition_list){
                        typeList.setCheck(false);
                    }
                    // Puts the section group back on its "All" entry and removes its key from the
                    // query.
                    typeBeans.get(3).condition_list.get(0).setCheck(true);
                    requestParams.remove(typeBeans.get(3).getCondition_key());
                    filterText3.setText("选 · 局部");
                    refreshList();
                }
            });
        }
    }

    /**
     * Binds the banner to bannerPhotos with one image holder per photo. A tap follows the same ad
     * or viewer logic as the grid, using banner positions.
     */
    private void initBanner(){
        banner.setPages(new CBViewHolderCreator<GalleryBannerHolder>() {
            @Override
            public GalleryBannerHolder createHolder(View itemView) {
                return new GalleryBannerHolder(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.layout_banner_image;
            }
        },bannerPhotos).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if("1".equals(bannerPhotos.get(position).getIs_ad())){
                    Photo adPhoto = bannerPhotos.get(position);
                    String actionUrl = "";
                    if(!TextUtils.isEmpty(adPhoto.getNative_page())){//优先跳转native
                        actionUrl = adPhoto.getNative_page();
                        ModularJumpUtil.modularJump(mContext,actionUrl);
                    }else if(!TextUtils.isEmpty(adPhoto.getClickurl())){//跳转webView
                        actionUrl = adPhoto.getClickurl();
                        Intent intent = new Intent(mContext, InsertAdWebViewActivity.class);
                        intent.putExtra("url", actionUrl);
                        intent.putExtra("title", adPhoto.getName());
                        mContext.startActivity(intent);
                    }
                    recordAdEvent(adPhoto.getAd_id(),"2");
                    AnalyEventMap eventMap = new AnalyEventMap();
                    eventMap.put("id",adPhoto.getAd_id());
                    eventMap.put("title",adPhoto.getName());
                    eventMap.put("type",adPhoto.getIs_ad());
                    eventMap.put("url",actionUrl);
                    AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_click_advertisement",getPageId(),eventMap);
                }else {
                    UmengEventUtil.onEvent(getContext(), "clickInspirationList");
                    // The viewer gets only the banner's list, so swiping in it stays within the
                    // banner photos.
                    ImageViewActivity.launch(getActivity(), bannerPhotos, position, "picture", requestParams);
                }
            }
        });
    }

    /**
     * Requests the filter groups; errors are ignored, which leaves the filters empty until
     * onRefresh retries.
     */
    private void fetchTypeList() {
        Map<String,String> params =new HashMap();
        params.put("act", "category_list");
        GalleryBiz galleryBiz = new GalleryBiz(JApplication.appContext);
        galleryBiz.getPhotoTypeListForGallery(new Observer<BaseResponse<List<TypeBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BaseResponse<List<TypeBean>> response) {
                // Data is cached only on success code "1000" with a non-null body, and
                // initFilterData then builds the groups from it.
                if ("1000".equals(response.getCode()) && response.getData() != null) {
                    typeSpUtil.putData(response.getData());
                    initFilterData();
                }
            }
        });
    }

    /**
     * Records a filter event with the joined filter title, then reloads page one. Analytics errors
     * are caught so that they cannot stop the reload.
     */
    public void refreshList() {
        try {
            analyEventMap.put("title", getFilterTitle());
            // page_index is cleared for the filter event, and loadPhotos then sets it back to "1".
            analyEventMap.put("page_index", null);
            AnalyzeAgent.getInstance().onCustomEvent("filter_photo_list", getPageId(), analyEventMap);
        } catch (Exception e) {

            e.printStackTrace();
        }
        loadPhotos(17);
    }

    @Override
    public String getPageId() {

        return "main_tab_photo_list";
    }

    public void initSearchPanel(View rootView) {
        View searchPanel = rootView.findViewById(R.id.ll_head_search_panel);
        searchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, SearchPhotoActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });
    }

    /**
     * Puts the id into the query at once. When the groups are loaded, it also checks the matching
     * style entry, unchecks "All" and reloads; otherwise the next load uses the id.
     */
    public void applyFilter(String key,String id) {
        requestParams.put(key,id);
        if(typeBeans!=null){
            for(TypeList typeList:typeBeans.get(1).condition_list){
                // Only the style group (index 1) is searched, so the label updated is always the
                // style label.
                if(typeList.getId().equals(id)){
                    typeList.setCheck(true);
                    analyEventMap.put(key, id);
                    selectedNames.put(key, typeList.getName());
                    filterText1.setText(String.format("选 · %1$s", typeList.getName()));
                }
            }
            // "All" is unchecked even when no entry matched the id.
            typeBeans.get(1).condition_list.get(0).setCheck(false);
            refreshList();
        }
    }

    /**
     * 获取当前筛选条件（风格/色系/局部）的TITLE
     */
    public String getFilterTitle(){
        // Joins every chosen name with "_". HashMap order decides the order: style_id "Modern" and
        // section_id "Kitchen" give "Modern_Kitchen" or "Kitchen_Modern".
        List<String> titles = new ArrayList<>();
        for(String str:selectedNames.values()){
            titles.add(str);
        }
        return TextUtils.join("_", titles);
    }

    /**
     * Returns whether the expand tab consumed the collapse; it returns false when there is none.
     */
    public boolean collapseExpandTab() {
        if (expandTabView != null) {
            return expandTabView.onCollapsePopView();
        }
        return false;
    }

    /**
     * Lets the host check whether the notify-state request sent on the last hide has finished.
     */
    public boolean isReady() {
        return isReady;
    }


    /**
     * Updates the like count of every grid photo whose id matches: status 1 adds one, status -1
     * subtracts one, and any other status leaves the count as it was.
     */
    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent event) {
        List<Photo> photos = photoAdapter.getData();
        if (photos == null) return;

        for (int i = 0; i < photos.size(); i++) {
            if (event.photoId.equals(photos.get(i).getPhoto_id())) {
                int favNum = Integer.parseInt(photos.get(i).getPhoto_fav_nums());
                if (event.status == 1) {
                    favNum++;
                } else if (event.status == -1) {
                    favNum--;
                    // The count never drops below zero. Example: 0 with status -1 stays 0.
                    favNum = Math.max(0, favNum);
                }
                photos.get(i).setPhoto_fav_nums(String.valueOf(favNum));
            }
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Only the end of the request matters here: either completion or error sets isReady back to
     * true, and the response body is ignored.
     */
    Observer<BaseResponse> notifyStateSubscriber = new Observer() {
        @Override
        public void onCompleted() {
            isReady = true;
        }

        @Override
        public void onError(Throwable e) {
            isReady = true;
        }

        @Override
        public void onNext(Object o) {
            handleResponse((BaseResponse) o);
        }

        public void handleResponse(BaseResponse baseResponse) {

        }
    };


}
