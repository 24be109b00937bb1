/*
 * Shows a two-column staggered grid of photos, filtered by category tabs, with pull-to-refresh and
 * paged load-more. Filter categories come from the TypeSPUtil cache or, when it is empty, from
 * GalleryBiz. showTopTab turns each category into a tab whose selections write into the shared
 * params map, which fetchGalleryLibraryPhotos then sends. Photos accumulate in galleryPhotoList,
 * which is handed to the adapter, and each change to that list is followed by
 * notifyDataSetChanged. Favorite-count events arrive over EventBus between view creation and
 * destruction, and eventMap and labelMap carry the current filter state to the analytics calls.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.TypeBean;
import com.android.jiajuol.commonlib.biz.dtos.TypeIndex;
import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.pages.adapter.GalleryLibraryRecyclerAdpter;
import com.android.jiajuol.commonlib.pages.expandtab.ExpandTabView;
import com.android.jiajuol.commonlib.pages.expandtab.PopOneGridView;
import com.android.jiajuol.commonlib.pages.loadMore.Callback;
import com.android.jiajuol.commonlib.pages.loadMore.RecyclerViewUtil;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.TypeSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class LabelPhotoListPageFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    private static final String TAG = LabelPhotoListPageFragment.class.getSimpleName();

    private HeadView headView;

    private RecyclerView gridview_library_photo;
    private SwipeToLoadLayout swipeToLoadLayout;
    private GalleryLibraryRecyclerAdpter adapter;

    private ExpandTabView expand_tab;
    /**
     * Request parameters for the photo list: action, page and page_size from initParams, plus one
     * entry per selected filter category keyed by its condition key; the same map is also passed
     * to ImageViewActivity on click.
     */
    private Map<String, String> params;

    /**
     * Holds only the page returned by the latest request, and is reset to null at the start of
     * each fetch.
     */
    private List<Photo> pagingPhotoList = new ArrayList<>();
    /**
     * Every photo shown so far, in load order; positions given to the click handlers index into
     * this list.
     */
    private List<Photo> galleryPhotoList = new ArrayList<>();
    RecyclerViewUtil recyclerViewUtil;
    /**
     * Request kinds for fetchGalleryLibraryPhotos: a refresh resets to page 1 and replaces the
     * list, while a load-more asks for the next page and appends to it.
     */
    private static final int PULL_DOWN_REFRESH = 0x11;
    private static final int PULL_UP_LOAD_MORE = 0x12;
    private static final int FETCH_FILTER_ITEM = 0x13;
    /**
     * Analytics parameters sent with page start, page end and filter events: page_index, section,
     * one entry per condition key ("0" meaning no filter), algorithmic and title.
     */
    private AnalyEventMap eventMap = new AnalyEventMap();
    /**
     * Display name of the selected entry for each condition key; getEventTitle joins these values.
     */
    private Map<String, String> labelMap = new HashMap<>();
    /**
     * For each condition key, its tab position and the index of each condition id, used to
     * preselect a tab from the fragment arguments.
     */
    private Map<String, TypeIndex> indexMap = new HashMap<>();
    private TypeSPUtil typeSPUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_label_photo_list, container, false);
        // Registration is tied to the view and matched by the unregister in onDestroyView, because
        // onAddFavEvent touches the adapter that initViews creates.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // params must exist before any fetch, and initViews must create swipeToLoadLayout, the
        // adapter and expand_tab before showTopTab or fetchType can run.
        initParams();
        initViews(view);
        initHead(view);
        typeSPUtil = new TypeSPUtil(getContext());
        // With cached categories the tabs are built at once; otherwise fetchType builds them when
        // its response arrives.
        if (typeSPUtil.isHaveData()) {
            showTopTab();
        } else {
            fetchType();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreated) {
            return;
        }
    }

    private boolean isCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates the favorite count of every loaded photo whose id matches the event. Status 1 adds
     * one, status -1 subtracts one but not below zero, and any other status writes the count back
     * unchanged; for example "0" with status -1 stays "0". The stored count must parse as an
     * integer.
     */
    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent event) {
        for (int i = 0; i < galleryPhotoList.size(); i++) {
            if (event.photoId.equals(galleryPhotoList.get(i).getPhoto_id())) {
                int num = Integer.parseInt(galleryPhotoList.get(i).getPhoto_fav_nums());
                if (event.status == 1) {
                    num += 1;

                } else if (event.status == -1) {
                    num -= 1;
                    if (num < 0) {
                        num = 0;
                    }
                }
                galleryPhotoList.get(i).setPhoto_fav_nums(String.valueOf(num));
            }

        }
        // The adapter is notified even when no photo matched.
        adapter.notifyDataSetChanged();
    }

    /**
     * Lets the tab view close an open popup and returns its result; the return is false when there
     * is no tab view yet.
     */
    public boolean onBackPressed() {
        if (expand_tab != null) {
            return expand_tab.onCollapsePopView();
        }
        return false;
    }

    public void onChangeTavBiew() {
        if (expand_tab != null) {
            expand_tab.onCollapsePopView();
        }
    }


    public void initHead(View view) {
        headView = (HeadView) view.findViewById(R.id.head_view);
        // The header is hidden in this fragment.
        headView.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        gridview_library_photo = (RecyclerView) view.findViewById(R.id.gridview_library_photo);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        adapter = new GalleryLibraryRecyclerAdpter(getActivity(), galleryPhotoList, false);

        gridview_library_photo.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager
                .VERTICAL);
        gridview_library_photo.setLayoutManager(layoutManager);
        gridview_library_photo.setAdapter(adapter);


        adapter.setOnItemClickListener(new GalleryLibraryRecyclerAdpter.OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // A tap on the ll_container view likes the photo; any other tap opens the
                // full-screen viewer at that position with the whole list and the current params.
                if (view.getId() == R.id.ll_container) {
                    ImageLikeHelp imageLikeHelp = new ImageLikeHelp(mContext, view, getPageId());
                    imageLikeHelp.likePhoto(galleryPhotoList.get(position).getPhoto_id(), galleryPhotoList.get(position).getLabel());
                } else {
                    UmengEventUtil.onEvent(getContext(), "clickInspirationList");
                    ImageViewActivity.startActivity(getContext(), galleryPhotoList, position, "picture", params);
                }
            }

            @Override
            public void onLongClick(int position, View view) {

            }
        });

        gridview_library_photo.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logs a list event each time scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    UmengEventUtil.onEvent(getActivity(), "inspirationListNum");
                }
            }
        });


        expand_tab = (ExpandTabView) view.findViewById(R.id.expand_tab);
        initErrorPage(view);
        recyclerViewUtil = new RecyclerViewUtil();
        // This callback only puts the swipe layout into its loading-more state; it starts no fetch
        // by itself.
        recyclerViewUtil.setRecycleViewLoadMore(gridview_library_photo, new Callback() {
            @Override
            public void handle() {
                swipeToLoadLayout.setLoadingMore(true);

            }
        });
    }

    @Override
    public String getPageId() {
        return "label_param_photo_list";
    }

    /**
     * Joins the selected label names with "_", so two selections A and B give "A_B". HashMap
     * iteration decides the order, and with no selection the result is empty.
     */
    public String getEventTitle() {
        List<String> labelList = new ArrayList<>();
        for (String label : labelMap.values()) {
            labelList.add(label);
        }
        return TextUtils.join("_", labelList);
    }

    /**
     * Starts at page 1 with 24 photos per page; fetchGalleryLibraryPhotos later rewrites page.
     */
    private void initParams() {
        params = new HashMap<String, String>();
        params.put("action", "get_photo_list");

        params.put("page", "1");
        params.put("page_size", "24");
        eventMap.put("page_index", params.get("page"));
    }

    @Override
    public void onRefresh() {
        // Reports the page end with the current eventMap before the fetch resets page_index to 1.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventMap);
        fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
        // Categories are fetched again on each refresh until they are cached, and the early return
        // in showTopTab keeps tabs from being added twice.
        if (!typeSPUtil.isHaveData()) {
            fetchType();
        }
    }

    @Override
    public void onLoadMore() {
        fetchGalleryLibraryPhotos(PULL_UP_LOAD_MORE);
    }

    private boolean isReadFinish = true;

    /**
     * Loads the filter categories. Only a response with code "1000" and non-null data is cached
     * and turned into tabs; errors are ignored, so the tabs stay missing until a later refresh
     * tries again.
     */
    private void fetchType() {
        GalleryBiz galleryBiz = new GalleryBiz(mContext.getApplicationContext());
        galleryBiz.getPhotoTypeListForGallery(new Observer<BaseResponse<List<TypeBean>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse<List<TypeBean>> response) {
                if ("1000".equals(response.getCode())) {
                    if (response.getData() != null) {
                        TypeSPUtil typeSPUtil = new TypeSPUtil(getContext());
                        typeSPUtil.putData(response.getData());
                        showTopTab();
                    }
                }
            }
        });
    }

    private void fetchGalleryLibraryPhotos(int type) {
        // Clears the previous page so that onNext sees only this response's data.
        pagingPhotoList = null;
        if (!swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(true);
        }
        // For example, page "3" with a load-more asks for page 4; if page cannot be parsed, the
        // request falls back to page 1.
        int page = 1;
        if (type == PULL_DOWN_REFRESH) {
            params.put("page", "1");
        } else {
            try {
                page = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
            // A load-more closes the current analytics page and opens a new one for the next page
            // index.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventMap);
            AnalyzeAgent.getInstance().onPageStart();
            params.put("page", Integer.toString(page));
        }
        // Kept so that onError rolls back only if no later request has changed page in the
        // meantime.
        final int requestedPage = page;
        eventMap.put("page_index", params.get("page"));
        GalleryBiz biz = new GalleryBiz(mContext.getApplicationContext());
        biz.getGalleryLibraryPhotos(params, new Observer<BaseResponse<BaseListResponseData<Photo>>>() {
            @Override
            public void onCompleted() {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
                // A failed load-more restores the previous page number, so a failed request for
                // page 4 sets page back to "3" and the next load-more asks for 4 again; a refresh
                // needs no rollback.
                if (type != PULL_DOWN_REFRESH
                        && Integer.toString(requestedPage).equals(params.get("page"))) {
                    params.put("page", Integer.toString(requestedPage - 1));
                }
                // The error page appears only when nothing is shown; otherwise the toast is the
                // only feedback.
                if (galleryPhotoList.size() == 0) {
                    showErrorPage(0);
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<Photo>> response) {
                if ("1000".equals(response.getCode())) {
                    pagingPhotoList = response.getData().getList();
                    // Load-more is marked over when the server total equals the number of photos
                    // already shown; this check runs before the new items are appended.
                    if (type == PULL_UP_LOAD_MORE && response.getData().getCount() == galleryPhotoList.size()) {
                        ToastView.showAutoDismiss(getContext(), mContext.getString(R.string.no_more_data));
                        recyclerViewUtil.setLoadOver(true);
                    }
                    // A refresh clears the old photos first, so that an empty refresh shows the
                    // error page.
                    if (type == PULL_DOWN_REFRESH) {
                        galleryPhotoList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // A non-empty page turns load-more back on and appends the photos, and on a
                    // refresh it also scrolls back to the top; the first photo's recommend
                    // algorithm goes into analytics.
                    if (pagingPhotoList != null && pagingPhotoList.size() > 0) {
                        recyclerViewUtil.setLoadOver(false);
                        galleryPhotoList.addAll(pagingPhotoList);
                        adapter.notifyDataSetChanged();
                        if (type == PULL_DOWN_REFRESH && galleryPhotoList.size() > 0) {
                            gridview_library_photo.smoothScrollToPosition(0);
                        }
                        eventMap.put("algorithmic", pagingPhotoList.get(0).getRecommend_algorithm());
                    }
                    // An empty list after a successful response shows the error page in mode 1,
                    // whereas onError uses mode 0.
                    if (galleryPhotoList.size() == 0) {
                        showErrorPage(1);
                    } else {
                        hideErrorPage();
                    }

                } else {
                    // A non-success code puts the server description on the error page when
                    // nothing is loaded, or shows it as a toast otherwise.
                    if (galleryPhotoList.size() == 0) {
                        tv_network_connect_failed.setText(response.getDescription());
                        tv_net_failed_tips.setVisibility(View.GONE);
                        if (errorPage != null) errorPage.setVisibility(View.VISIBLE);
                    } else {
                        ToastView.showAutoDismiss(getContext(), response.getDescription());
                    }
                }
            }
        });

    }

    /**
     * Records a category's tab position and the index of each condition id. pos is the map size
     * before insertion, so categories with distinct keys get 0, 1, 2 in call order. It is called
     * after the "all" entry is inserted at index 0, so a list [all, A, B] maps "" to 0, A to 1 and
     * B to 2.
     */
    private void inputLocalMap(TypeBean item) {
        TypeIndex typeIndex = new TypeIndex();
        typeIndex.setPos(indexMap.size());
        for (int i = 0; i < item.getCondition_list().size(); i++) {
            typeIndex.setSub_index(item.getCondition_list().get(i).getId(), i);
        }
        indexMap.put(item.getCondition_key(), typeIndex);
    }

    @Override
    protected void reloadErrorPage() {
        super.reloadErrorPage();
        // Retrying from the error page runs a full refresh, including a category fetch when none
        // is cached.
        onRefresh();
    }


    private void showTopTab() {
        // Tabs are built only once; later calls, such as one from fetchType after a refresh,
        // return here.
        if (expand_tab.getTabCount() > 0) {
            return;
        }
        final List<TypeBean> typeBeanList = typeSPUtil.getValueByKey();
        for (int i = 0; i < typeBeanList.size(); i++) {
            int layoutID = 0;
            if ("section_id".equals(typeBeanList.get(i).getCondition_key())) {
                // Each category starts unfiltered in analytics, and section_id is reported under
                // the key section.
                eventMap.put("section", "0");
            } else {
                eventMap.put(typeBeanList.get(i).getCondition_key(), "0");
            }
            layoutID = expand_tab.getLayoutId(typeBeanList.get(i).getCondition_key());
            TypeList item0 = new TypeList();
            // An entry with an empty id is put at the front of every category to mean no filter;
            // the selection handlers detect it with TextUtils.isEmpty.
            item0.setName("全部");
            item0.setId("");
            item0.setIcon("assets://bg_all_type.png");
            if (typeBeanList.get(i).condition_list == null) {
                typeBeanList.get(i).condition_list = new ArrayList<>();
            }
            typeBeanList.get(i).condition_list.add(0, item0);
            inputLocalMap(typeBeanList.get(i));


            final int finalI = i;
            if ("section_id".equals(typeBeanList.get(i).getCondition_key())) {
                // Selecting a section removes every other category from params and resets their
                // labels and analytics values, so a section filter is never combined with the
                // other filters.
                expand_tab.addSectionItemToExpandTab(typeBeanList.get(i).getGroup_name(), typeBeanList.get(i).getCondition_list(), R.layout.expand_tab_popview_item1_layout, new PopOneGridView.OnSelectListener() {
                    @Override
                    public void getValue(TypeList data) {
                        for (TypeBean bean : typeBeanList) {
                            if (!"section_id".equals(bean.getCondition_key())) {
                                params.remove(bean.getCondition_key());
                                eventMap.put(bean.getCondition_key(), "0");
                                labelMap.put(bean.getCondition_key(), "全部");
                            }
                        }
                        if (TextUtils.isEmpty(data.getId())) {
                            UmengEventUtil.onEvent(getContext(), "CATEGORY_PHOTO_PART_ALL");
                            eventMap.put("section", "0");
                        } else {
                            UmengEventUtil.onEvent(getContext(), "CATEGORY_PHOTO_PART_SELECT");
                            eventMap.put("section", data.getId());
                        }
                        // The empty id of the "all" entry is still put into params rather than
                        // removed.
                        params.put(typeBeanList.get(finalI).getCondition_key(), data.getId());
                        labelMap.put(typeBeanList.get(finalI).getCondition_key(), data.getName());
                        refreshView();
                    }

                    @Override
                    public void onPopShow() {
                        UmengEventUtil.onEvent(getContext(), "CATEGORY_PHOTO_PART_CLICK");
                    }
                });
            } else {
                // Selecting any other category drops section_id, while the filters from other
                // non-section tabs are kept.
                expand_tab.addOtherItemToExpandTab(typeBeanList.get(i).getGroup_name(), typeBeanList.get(i).getCondition_list(), layoutID, new PopOneGridView.OnSelectListener() {
                    @Override
                    public void getValue(TypeList data) {
                        if (TextUtils.isEmpty(data.getId())) {
                            UmengEventUtil.onEvent(getContext(), "CG_SET_STYLE_02");
                            eventMap.put(typeBeanList.get(finalI).getCondition_key(), "0");
                        } else {
                            UmengEventUtil.onEvent(getContext(), "CG_SET_STYLE_03");
                            eventMap.put(typeBeanList.get(finalI).getCondition_key(), data.getId());
                        }
                        params.remove("section_id");
                        eventMap.put("section", "0");
                        params.put(typeBeanList.get(finalI).getCondition_key(), data.getId());
                        labelMap.put(typeBeanList.get(finalI).getCondition_key(), data.getName());
                        refreshView();
                    }

                    @Override
                    public void onPopShow() {
                        UmengEventUtil.onEvent(getContext(), "CG_SET_STYLE_01");
                    }
                });
            }
        }

        // With arguments naming a loaded tab, only the default tab is selected and no fetch is
        // started here. The first load then depends on the tab selection triggering a refresh.
        if (getArguments() != null && indexMap.containsKey(getArguments().getString("key"))) {
            initDefaultLocation(getArguments().getString("key"), getArguments().getString("id"));
        } else {
            fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
        }
    }

    /**
     * Selects the tab and sub-item that inputLocalMap recorded; an unknown key or a missing tab
     * view is ignored.
     */
    public void initDefaultLocation(String key, String id) {
        if (indexMap.containsKey(key) && expand_tab != null) {
            expand_tab.setCurrentItem(indexMap.get(key).pos, indexMap.get(key).getSub_map(id));
        }
    }

    /**
     * Reports the filter change with the joined title and page_index cleared, catching any
     * analytics failure, then only marks the swipe layout as refreshing; no fetch is started
     * directly here.
     */
    public void refreshView() {
        try {
            eventMap.put("title", getEventTitle());
            eventMap.put("page_index", null);
            AnalyzeAgent.getInstance().onCustomEvent("filter_photo_list", getPageId(), eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshing(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisible, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisible, invokeInResumeOrPause);
        // Becoming visible opens an analytics page and becoming hidden closes it, with eventMap
        // carrying the current filters.
        if (isVisible) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventMap);
        }
    }
}
