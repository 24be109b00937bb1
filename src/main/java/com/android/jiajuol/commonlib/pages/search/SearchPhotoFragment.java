/*
 * Shows a photo search screen that switches between a keyword panel (hot and history tags) and a
 * paged two-column result grid. A search can start from the host activity's keyword callback, a
 * tapped tag or a pull gesture. Each one goes through searchPhotosbyKeyWord, which fills the
 * shared params map, calls GalleryBiz, and lets fetchPhotoFinished settle the views once the
 * observer completes or fails. Hot keywords come from local storage and are fetched from the
 * network only when none are stored. The isRefreshing flag lets one search request run at a time,
 * and favourite-count events from the EventBus update the shown photos in place.
 */
package com.android.jiajuol.commonlib.pages.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.callbacks.OnSearchPhotoByKeyword;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.pages.adapter.CaseStringLabelAdapter;
import com.android.jiajuol.commonlib.pages.adapter.GalleryLibraryPhotoBaseAdapter;
import com.android.jiajuol.commonlib.pages.views.TagFlow.FlowTagLayout;
import com.android.jiajuol.commonlib.pages.views.TagFlow.OnTagSelectListener;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshBase;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshGridView;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.PhotoKeyWordHistorySPUtil;
import com.android.jiajuol.commonlib.util.PhotoKeyWordSPUtil;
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

/**
 * 图片搜索界面
 */
public class SearchPhotoFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener {

    private PullToRefreshGridView refreshGvSearchResult;
    private FlowTagLayout tagHistorySearch, tagHotSearch;
    private LinearLayout llSearchHistory;
    private ImageView ivDeleteHisSearch;
    private RelativeLayout rlPhotoResult, rlSearchKey;

    /**
     * Request parameters shared by every search call and handed to the detail viewer; "page" holds
     * the last page requested and is put back to its old value when a load-more fails.
     */
    private HashMap<String, String> params;
    private GalleryLibraryPhotoBaseAdapter searchGalleryAdapter;
    private CaseStringLabelAdapter hotSearchcaseLabelAdapter, historySearchcaseLabelAdapter;
    private List<String> onlineKeywords = new ArrayList<>();
    private List<Photo> searchGalleryPhotos = new ArrayList<>();
    /**
     * The list from the latest successful response. It is set to null before each request, so a
     * failed call leaves nothing for fetchPhotoFinished to append.
     */
    private List<Photo> pagingGalleryPhotos;
    private List<String> historyKeyWords = new ArrayList<>();
    /**
     * Set by a tag tap so the next search queries searchEditText instead of the activity's edit
     * text; it is cleared as soon as the query has been built.
     */
    private boolean clickTag;
    private String searchEditText;
    private AnalyEventMap eventData = new AnalyEventMap();

    /**
     * The two action values tell searchPhotosbyKeyWord and fetchPhotoFinished whether to replace
     * the results with page 1 or append the next page.
     */
    protected static final int PULL_DOWN_REFRESH = 0x13; //下拉刷新标记
    private static final int PULL_UP_LOAD_MORE = 0x12; //上拉加载更多标记
    /**
     * Action of the request in flight, read later by the observer callbacks to decide whether to
     * clear the list or roll back the page number.
     */
    private int globalAction;
    /**
     * True from the start of a search until fetchPhotoFinished runs; while true, further searches
     * are dropped.
     */
    private boolean isRefreshing;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initParams();
        initViews(view);
        ((SearchSubAndPhotoActivity) getActivity()).setOnSearchPhotoByKeyword(new OnSearchPhotoByKeyword() {
            @Override
            public void searchPhotoByKeyword(String keywords) {
                PhotoKeyWordHistorySPUtil.putOneWordtoHistory(mContext, keywords);
                searchPhotosbyKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }
        });
    }

    /**
     * 初始化网络请求参数
     */
    private void initParams() {
        params = new HashMap<>();
        params.put("action", "search_photo");
        // No "page" entry exists yet, so a load-more before any pull-down parses null, catches the
        // exception and asks for page 1.
        params.put("page_size", "24");
    }

    /**
     * 初始化控件显示
     *
     * @param view
     */
    private void initViews(View view) {
        initErrorPage(view);
        llSearchHistory = (LinearLayout) view.findViewById(R.id.ll_history_search);
        rlPhotoResult = (RelativeLayout) view.findViewById(R.id.rl_photo_result);
        rlSearchKey = (RelativeLayout) view.findViewById(R.id.rl_searchkey);
        ivDeleteHisSearch = (ImageView) view.findViewById(R.id.iv_delect_history_search_photo);
        tagHistorySearch = (FlowTagLayout) view.findViewById(R.id.tag_history_search);
        tagHotSearch = (FlowTagLayout) view.findViewById(R.id.tag_hot_search);
        refreshGvSearchResult = (PullToRefreshGridView) view.findViewById(R.id.gridview_search_result);
        // Starts in mode 1, the same mode searchPhotosbyKeyWord sets for a pull-down refresh.
        refreshGvSearchResult.setMode(1);
        refreshGvSearchResult.setOnRefreshListener(this);
        ivDeleteHisSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoKeyWordHistorySPUtil.deleteAll(mContext);
                // Reloads the keyword panel, so the history section is hidden once its stored
                // words are gone.
                fetchSearchKeywords();
            }
        });
        GridView gv = refreshGvSearchResult.getRefreshableView();
        gv.setNumColumns(2);
        // Each of the two columns gets half the screen width; for example, a 1080 px screen gives
        // 540 px columns before spacing.
        gv.setColumnWidth(ActivityUtil.getScreenWidth(mContext) / 2);
        gv.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.dimen_3));
        gv.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.dimen_3));
        searchGalleryAdapter = new GalleryLibraryPhotoBaseAdapter(getActivity(), searchGalleryPhotos);
        gv.setAdapter(searchGalleryAdapter);
        searchGalleryAdapter.setOnItemClickListener(new GalleryLibraryPhotoBaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // A tap on ll_container likes that photo. A tap on any other view in the item
                // opens the detail viewer at that position.
                if (view.getId() == R.id.ll_container) {
                    ImageLikeHelp imageLikeHelp = new ImageLikeHelp(mContext, view, getPageId());
                    imageLikeHelp.likePhoto(searchGalleryPhotos.get(position).getPhoto_id(), searchGalleryPhotos.get(position).getLabel());
                } else {
                    toImageViewDetail(position, params);
                }
            }
        });
        gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    UmengEventUtil.onEvent(mContext, "PHOTO_SEARCH_RESULT_DRAGGING");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        if (rlSearchKey != null) {
            // Deferred to the view's message queue because fetchSearchKeywords uses both label
            // adapters, and those are only created further down in this method.
            rlSearchKey.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshGvSearchResult != null && tagHotSearch != null && tagHistorySearch != null) {
                        fetchSearchKeywords();
                    }
                }
            });
        }
        hotSearchcaseLabelAdapter = new CaseStringLabelAdapter(mContext);
        tagHotSearch.setTagCheckedMode(3);
        tagHotSearch.setAdapter(hotSearchcaseLabelAdapter);
        tagHotSearch.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                clickTag = true;
                // Only the first selected index is used; the tapped hot word is also stored in the
                // search history before the search runs.
                PhotoKeyWordHistorySPUtil.putOneWordtoHistory(mContext, onlineKeywords.get(selectedList.get(0)));
                SearchSubAndPhotoActivity activity = (SearchSubAndPhotoActivity) getActivity();
                searchEditText = onlineKeywords.get(selectedList.get(0));
                activity.setSearchEdit(searchEditText);
                searchPhotosbyKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }
        });
        historySearchcaseLabelAdapter = new CaseStringLabelAdapter(mContext);
        // The history section's visibility is set again in fetchSearchKeywords from the stored
        // words, so this check only covers the freshly built adapter.
        if (historySearchcaseLabelAdapter.getCount() > 0) {
            llSearchHistory.setVisibility(View.VISIBLE);
        }
        tagHistorySearch.setTagCheckedMode(3);
        tagHistorySearch.setAdapter(historySearchcaseLabelAdapter);
        tagHistorySearch.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                clickTag = true;
                // Unlike a hot tag, a history tag is not written to history again, because it is
                // already stored there.
                searchEditText = historyKeyWords.get(selectedList.get(0));
                SearchSubAndPhotoActivity activity = (SearchSubAndPhotoActivity) getActivity();
                activity.setSearchEdit(searchEditText);
                searchPhotosbyKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }
        });
    }

    /**
     * 发送自定义事件 - 用于统计用户搜索数据
     */
    private void sendCustomSearch() {
        // Overwrites the page_index left by the last request with null, so the search event
        // carries no stale page number.
        eventData.put("page_index", null);
        AnalyzeAgent.getInstance().onCustomEvent("search_case", getPageId(), eventData);
    }

    /**
     * 查询热门和历史搜索关键词
     */
    protected void fetchSearchKeywords() {
        // Clearing the results first makes fetchKeywordsFinished show the keyword panel rather
        // than the grid.
        searchGalleryPhotos.clear();
        searchGalleryAdapter.notifyDataSetChanged();
        historyKeyWords.clear();
        historyKeyWords.addAll(PhotoKeyWordHistorySPUtil.getAllWords(mContext));
        llSearchHistory.setVisibility(historyKeyWords.size() > 0 ? View.VISIBLE : View.GONE);
        historySearchcaseLabelAdapter.clearAndAddAll(historyKeyWords);
        List<String> netKeywords = PhotoKeyWordSPUtil.getAllWords(mContext);
        // Stored hot words avoid a network call. When none are stored, the words fetched below are
        // saved with putAllHotWord, so later loads take this branch.
        if (netKeywords.size() > 0) {
            onlineKeywords.clear();
            onlineKeywords.addAll(netKeywords);
            fetchKeywordsFinished();
            hotSearchcaseLabelAdapter.clearAndAddAll(onlineKeywords);
        } else {
            GalleryBiz bizGet = new GalleryBiz(mContext);
            bizGet.getSearchPhotoHotKeyWords(new Observer<BaseResponse<List<String>>>() {
                @Override
                public void onCompleted() {
                    // Completion and error both end in fetchKeywordsFinished, so the panel is laid
                    // out whether or not the hot words arrived.
                    fetchKeywordsFinished();
                }

                @Override
                public void onError(Throwable e) {
                    fetchKeywordsFinished();
                }

                @Override
                public void onNext(BaseResponse<List<String>> result) {
                    // Only code "1000" replaces the hot list; a null data payload in that case
                    // leaves the list empty and stores an empty list.
                    if ("1000".equals(result.getCode())) {
                        onlineKeywords.clear();
                        if (result.getData() != null) {
                            onlineKeywords.addAll(result.getData());
                        }
                        hotSearchcaseLabelAdapter.clearAndAddAll(onlineKeywords);
                        PhotoKeyWordSPUtil.putAllHotWord(mContext, onlineKeywords);
                    }
                }
            });

        }
    }

    /**
     * 搜索关键词查询完毕
     */
    private void fetchKeywordsFinished() {
        // With no results, the keyword panel is shown and each tag layout is hidden when its word
        // list is empty; otherwise the grid stays in front.
        if (searchGalleryPhotos.size() <= 0) {
            refreshGvSearchResult.setVisibility(View.GONE);
            rlSearchKey.setVisibility(View.VISIBLE);
            if (onlineKeywords.size() > 0) {
                tagHotSearch.setVisibility(View.VISIBLE);
            } else {
                tagHotSearch.setVisibility(View.GONE);
            }
            if (historyKeyWords.size() > 0) {
                tagHistorySearch.setVisibility(View.VISIBLE);
                historySearchcaseLabelAdapter.notifyDataSetChanged();
            } else {
                tagHistorySearch.setVisibility(View.GONE);
            }
        } else {
            refreshGvSearchResult.setVisibility(View.VISIBLE);
            rlSearchKey.setVisibility(View.GONE);
            rlPhotoResult.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索图片接口完成
     */
    private void fetchPhotoFinished() {
        refreshGvSearchResult.setVisibility(View.VISIBLE);
        rlPhotoResult.setVisibility(View.GONE);
        rlSearchKey.setVisibility(View.GONE);
        // A pull-down replaces the list and a load-more appends to it. For example, 24 shown
        // photos plus a 24-photo page become 48.
        if (globalAction == PULL_DOWN_REFRESH) {
            searchGalleryPhotos.clear();
        }
        if (pagingGalleryPhotos != null && pagingGalleryPhotos.size() > 0) {
            searchGalleryPhotos.addAll(pagingGalleryPhotos);
            searchGalleryAdapter.notifyDataSetChanged();
        }
        // If the list is still empty after merging, the grid is hidden and rlPhotoResult shows the
        // error page instead.
        if (searchGalleryPhotos.size() <= 0) {
            rlSearchKey.setVisibility(View.GONE);
            refreshGvSearchResult.setVisibility(View.GONE);
            rlPhotoResult.setVisibility(View.VISIBLE);
            showErrorPage(0x01);
        }
        refreshGvSearchResult.onRefreshComplete();
        // After every finished request the grid moves to mode 3 and isRefreshing is cleared, so
        // the next pull or search can start.
        refreshGvSearchResult.setMode(3);
        isRefreshing = false;
    }

    /**
     * 重置搜索界面
     */
    protected void resetLayout() {
        rlSearchKey.setVisibility(View.VISIBLE);
        rlPhotoResult.setVisibility(View.GONE);
    }

    /**
     * 查看图片详情
     *
     * @param index
     * @param params
     */
    protected void toImageViewDetail(int index, Map<String, String> params) {
        UmengEventUtil.onEvent(mContext, "PHOTO_SEARCH_RESULT_CLICKED");
        // Passes the full result list, the tapped index and the shared params map to the viewer.
        ImageViewActivity.startActivity(mContext, searchGalleryPhotos, index, "picture", params);
    }

    /**
     * 关键词查询图库接口
     */
    protected void searchPhotosbyKeyWord(int action) {
        rlSearchKey.setVisibility(View.GONE);
        // A request already in flight drops this call, although the keyword panel has already been
        // hidden above.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        if (PULL_DOWN_REFRESH == action) {
            refreshGvSearchResult.setMode(1);
        } else {
            refreshGvSearchResult.setMode(2);
        }
        refreshGvSearchResult.setRefreshing(true);
        rlSearchKey.setVisibility(View.GONE);
        refreshGvSearchResult.setVisibility(View.VISIBLE);
        globalAction = action;
        pagingGalleryPhotos = null;
        SearchSubAndPhotoActivity activity = (SearchSubAndPhotoActivity) getActivity();
        String search = activity.getSearchEdit();
        // A tag tap queries the tapped word. Any other search queries the activity's edit text.
        // The analytics title always records the edit text.
        params.put("q", clickTag ? searchEditText : search);
        clickTag = false;
        eventData.put("keywords", search);
        eventData.put("title", search);
        // Kept so a failed load-more can restore it. For example, if the page is "2", a load-more
        // sets "3", and an error puts "2" back, so the next pull asks for page 3 again.
        final String lastPage = params.get("page");
        if (action == PULL_DOWN_REFRESH) {
            params.put("page", "1");
        } else {
            int pageNum = 1;
            try {
                // Parsing fails when no page has been requested yet, and the default of 1 is kept.
                pageNum = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {
            }
            params.put("page", Integer.toString(pageNum));
        }
        eventData.put("page_index", params.get("page"));
        // Reports the page view with the new keywords and page index before the request goes out.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventData);
        GalleryBiz bizGet = new GalleryBiz(mContext);
        bizGet.getSearchPhotoResults(params, new Observer<BaseResponse<BaseListResponseData<Photo>>>() {
            @Override
            public void onCompleted() {
                // The observer ends in either onCompleted or onError, and both call
                // fetchPhotoFinished, so isRefreshing is always reset.
                fetchPhotoFinished();
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(mContext, e);
                if (globalAction == PULL_UP_LOAD_MORE) {
                    params.put("page", lastPage);
                }
                fetchPhotoFinished();
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<Photo>> result) {
                if ("1000".equals(result.getCode())) {
                    pagingGalleryPhotos = result.getData().getList();
                    if (globalAction == PULL_UP_LOAD_MORE) {
                        // This runs before fetchPhotoFinished appends the new page, so it compares
                        // the photos already held with the server's total. For example, 48 held
                        // with a count of 48 means the end has been reached, and the toast is
                        // shown.
                        if (searchGalleryPhotos.size() == result.getData().getCount()) {
                            ToastView.showAutoDismiss(mContext, getString(R.string.search_result_end));
                        }
                    }
                } else {
                    // A non-success code is handled like a network error for paging: the page is
                    // rolled back and the server's description is shown.
                    if (globalAction == PULL_UP_LOAD_MORE) {
                        params.put("page", lastPage);
                    }
                    ToastView.showAutoDismiss(mContext, result.getDescription());
                }
            }
        });
    }

    @Override
    public String getPageId() {
        return "gallery_library_page";
    }

    /**
     * Builds the analytics title from the last recorded "title", or returns an empty string before
     * any search has run.
     */
    public String getEventTitle() {
        String title_str = "";
        if (eventData.getMap().containsKey("title")) {
            title_str = title_str + eventData.getMap().get("title");
        }
        return title_str;
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Page tracking starts when the fragment becomes visible and ends, with the current
        // keywords, when it is hidden.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventData);
        }
    }

    @Override
    public void onPullUpRefresh() {
        searchPhotosbyKeyWord(PULL_UP_LOAD_MORE);
    }

    @Override
    public void onPullDownRefresh() {
        searchPhotosbyKeyWord(PULL_DOWN_REFRESH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_search, container, false);
        // Registered here and unregistered in onDestroyView, so favourite events are received only
        // while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAddFavEvent(final AddFavNumGalleryEvent event) {
        // Every photo whose id matches is updated. Status 1 adds one, status -1 subtracts one but
        // never goes below 0, and any other status leaves the count unchanged; for example, "0"
        // with status -1 stays "0".
        for (int i = 0; i < searchGalleryPhotos.size(); i++) {
            if (event.photoId.equals(searchGalleryPhotos.get(i).getPhoto_id())) {
                int tmp = Integer.parseInt(searchGalleryPhotos.get(i).getPhoto_fav_nums());
                if (event.status == 1) {
                    tmp++;
                } else if (event.status == -1) {
                    tmp--;
                    tmp = Math.max(0, tmp);
                }
                searchGalleryPhotos.get(i).setPhoto_fav_nums(String.valueOf(tmp));
            }
        }
        searchGalleryAdapter.notifyDataSetChanged();
    }
}
