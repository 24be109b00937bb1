/*
 * Runs keyword photo searches. While there are no results it shows hot and history keyword tags;
 * once a search runs it shows a two-column pull-to-refresh grid of results and reports analytics
 * for each page. The search button, a tag tap or a pull gesture calls searchPhotosbyKeyWord, which
 * fills the shared params map (q, page, page_size) and starts a request. The request's subscriber
 * stores the returned page in pagingGalleryPhotos, and fetchPhotoFinished merges that page into
 * searchGalleryPhotos and unlocks both pull directions. Clearing the text or deleting history
 * calls fetchSearchKeywords, which empties the results, reloads the tags, and lets
 * fetchKeywordsFinished choose which panel is visible. Subclasses supply the layout id and must
 * assign searchGalleryAdapter.
 */
package com.android.jiajuol.commonlib.pages.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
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
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.PhotoKeyWordHistorySPUtil;
import com.android.jiajuol.commonlib.util.PhotoKeyWordSPUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public abstract class SearchPhotoBaseActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {

    private static final int FETCH_KEYWORDS = 17;
    /**
     * Action codes passed to searchPhotosbyKeyWord and kept in globalAction: pull-up asks for the
     * next page and appends it, pull-down asks for page 1 and replaces the results.
     */
    private static final int PULL_UP_LOAD_MORE = 18;
    private static final int PULL_DOWN_REFRESH = 19;

    private View search_input_view;
    private ImageView search_back;
    private EditText search_edit;
    private ImageButton search_delete;
    private TextView start_search;

    private RelativeLayout rlSearchKey;
    private FlowTagLayout tagHistorySearch;
    private ImageView ivDeleteHisSearch;
    private LinearLayout llSearchHistory;
    private FlowTagLayout tagHotSearch;

    private PullToRefreshGridView pullToRefreshGridView;
    private GridView gridView;
    protected GalleryLibraryPhotoBaseAdapter searchGalleryAdapter;

    /**
     * Results from every page loaded so far. The subclass adapter reads it, the detail viewer
     * receives it, and fetchSearchKeywords empties it.
     */
    protected List<Photo> searchGalleryPhotos = new ArrayList<>();
    /**
     * Holds only the page from the latest response. It is reset to null at the start of each
     * search, so a failed or rejected request adds nothing.
     */
    private List<Photo> pagingGalleryPhotos;

    /**
     * Set when a search starts and cleared only in fetchPhotoFinished, so overlapping searches are
     * dropped rather than queued.
     */
    private boolean isRefreshing;
    private int globalAction;
    /**
     * Request parameters reused across calls. "page" holds the page last requested and is put back
     * to its old value when a load-more fails.
     */
    private Map<String, String> params;

    private List<String> onlineKeywords = new ArrayList<>();
    private List<String> historyKeyWords = new ArrayList<>();
    private CaseStringLabelAdapter hotSearchcaseLabelAdapter;
    private CaseStringLabelAdapter historySearchcaseLabelAdapter;

    /**
     * Typing only shows the delete button; no search runs until start_search is tapped. Emptying
     * the field goes back to the keyword panel, because fetchSearchKeywords also clears the
     * results.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() != 0) {
                JLog.v(TAG, "onTextChanged, textLength != 0");
                search_delete.setVisibility(View.VISIBLE);
            } else {
                search_delete.setVisibility(View.GONE);
                fetchSearchKeywords();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private AnalyEventMap eventData = new AnalyEventMap();

    /**
     * This class is abstract, so clazz must name a concrete subclass.
     */
    public static void startActivity(Context context, Class<?> clazz) {
        context.startActivity(new Intent(context, clazz));
    }

    @Override
    protected String getPageId() {
        return "search_photo";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initParams();
        initViews();
        // Registered last, after initViews has created the adapter that onAddFavEvent notifies.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the page with eventData, which still holds the latest keyword and page_index.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initParams() {
        params = new HashMap<>();
        params.put("action", "search_photo");
        // "page" is absent until the first search. Pull-up stays unavailable until
        // fetchPhotoFinished switches the grid to mode 3.
        params.put("page_size", "24");
    }

    private void initViews() {
        initSearchViews();
        initKeywordViews();
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridview_search_result);
        // 1: pull down to refresh
        pullToRefreshGridView.setMode(1);
        pullToRefreshGridView.setOnRefreshListener(this);
        gridView = pullToRefreshGridView.getRefreshableView();
        gridView.setNumColumns(2);
        // Two columns, each half the screen width.
        gridView.setColumnWidth(ActivityUtil.getScreenWidth(this) / 2);
        gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.dimen_3));
        gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.dimen_3));
        // The subclass must assign searchGalleryAdapter here, because the next lines dereference
        // it.
        initGalleryLibraryAdapter();
        gridView.setAdapter(searchGalleryAdapter);
        searchGalleryAdapter
                .setOnItemClickListener(new GalleryLibraryPhotoBaseAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(final int position, View view) {
                        // A tap on ll_container likes the photo; a tap on any other view opens the
                        // detail viewer with the current search params.
                        if(view.getId() == R.id.ll_container){
                            new ImageLikeHelp(SearchPhotoBaseActivity.this, view, getPageId())
                                    .likePhoto(searchGalleryPhotos.get(position).getPhoto_id(), searchGalleryPhotos.get(position).getLabel());
                        } else {
                            toImageViewDetail(position, params);
                        }
                    }
                });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Fires only when the user starts a touch drag, not on fling or idle.
                    UmengEventUtil.onEvent(getApplicationContext(), "PHOTO_SEARCH_RESULT_DRAGGING");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    private void initKeywordViews() {
        llSearchHistory = (LinearLayout) findViewById(R.id.ll_history_search);
        rlSearchKey = (RelativeLayout) findViewById(R.id.rl_searchkey);
        ivDeleteHisSearch = (ImageView) findViewById(R.id.iv_delect_history_search_photo_zxtk);
        tagHistorySearch = (FlowTagLayout) findViewById(R.id.tag_history_search);
        tagHotSearch = (FlowTagLayout) findViewById(R.id.tag_hot_search);

        ivDeleteHisSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes the stored history, then rebuilds the keyword panel; this also clears any
                // results on screen.
                PhotoKeyWordHistorySPUtil.deleteAll(SearchPhotoBaseActivity.this);
                fetchSearchKeywords();
            }
        });

        if (rlSearchKey != null) {
            // Posting delays the first keyword fetch until initViews has assigned
            // pullToRefreshGridView, which is still null while this method runs.
            rlSearchKey.post(new Runnable() {
                @Override
                public void run() {
                    if (pullToRefreshGridView != null && tagHotSearch != null && tagHistorySearch != null) {
                        fetchSearchKeywords();
                    }
                }
            });
        }

        hotSearchcaseLabelAdapter = new CaseStringLabelAdapter(this);

        tagHotSearch.setTagCheckedMode(3);
        tagHotSearch.setAdapter(hotSearchcaseLabelAdapter);
        tagHotSearch.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // selectedList.get(0) is the index of the tapped tag in onlineKeywords, which
                // fills the adapter. The text is set before the search because the search reads
                // its keyword from search_edit.
                PhotoKeyWordHistorySPUtil.putOneWordtoHistory(SearchPhotoBaseActivity.this, onlineKeywords.get(selectedList.get(0)));
                search_edit.setText(onlineKeywords.get(selectedList.get(0)));
                searchPhotosbyKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }
        });

        historySearchcaseLabelAdapter = new CaseStringLabelAdapter(this);

        if (historySearchcaseLabelAdapter.getCount() > 0) {
            llSearchHistory.setVisibility(View.VISIBLE);
        }
        tagHistorySearch.setTagCheckedMode(3);
        tagHistorySearch.setAdapter(historySearchcaseLabelAdapter);
        tagHistorySearch.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Unlike hot tags, history tags are not saved to history again and send no custom
                // search event.
                search_edit.setText(historyKeyWords.get(selectedList.get(0)));
                searchPhotosbyKeyWord(PULL_DOWN_REFRESH);
            }
        });
    }

    private void initSearchViews() {
        search_input_view = findViewById(R.id.search_input_view);
        search_input_view.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        search_back = (ImageView) search_input_view
                .findViewById(R.id.search_back);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_edit = (EditText) search_input_view
                .findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(mTextWatcher);
        search_delete = (ImageButton) search_input_view
                .findViewById(R.id.search_delete);
        search_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_edit.setText("");
                fetchSearchKeywords();
            }
        });
        start_search = (TextView) findViewById(R.id.start_search);
        start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored. The analytics page for earlier results is ended before
                // the keyword is saved and the new search runs.
                if (StringUtils.isNotBlank(search_edit.getText())) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
                    UmengEventUtil.onEvent(getApplicationContext(), "PHOTO_SEARCH");
                    PhotoKeyWordHistorySPUtil.putOneWordtoHistory(getApplicationContext(), search_edit.getText().toString());
                    searchPhotosbyKeyWord(PULL_DOWN_REFRESH);
                    sendCustomSearch();
                }
            }
        });
    }

    @Override
    public void onPullDownRefresh() {
        // Closes the analytics page for the current results before they are reloaded.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);

        searchPhotosbyKeyWord(PULL_DOWN_REFRESH);
    }

    @Override
    public void onPullUpRefresh() {
        searchPhotosbyKeyWord(PULL_UP_LOAD_MORE);
    }

    protected abstract int getContentViewID();

    protected abstract void initGalleryLibraryAdapter();

    private void searchPhotosbyKeyWord(final int action) {
        // Calls made while a request is in flight are dropped, including pull gestures.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        // 1: pull down to refresh, 2: pull up to load more
        if (PULL_DOWN_REFRESH == action) {
            pullToRefreshGridView.setMode(1);
        } else {
            pullToRefreshGridView.setMode(2);
        }
        pullToRefreshGridView.setRefreshing(true);
        rlSearchKey.setVisibility(View.GONE);
        pullToRefreshGridView.setVisibility(View.VISIBLE);

        this.globalAction = action;
        // Cleared so that fetchPhotoFinished appends nothing if this request fails.
        pagingGalleryPhotos = null;
        final String keyword = search_edit.getText().toString();
        int page = 1;

        params.put("q", keyword);
        eventData.put("keywords", keyword);
        eventData.put("title", keyword);

        // Saved so a failed load-more can put the page number back.
        final String previousPage = params.get("page");
        if (action == PULL_DOWN_REFRESH) {
            page = 1;
            params.put("page", "1");
        } else {
            try {
                // Example: page "2" gives 3. If "page" is missing, parseInt throws, page stays 1,
                // and "1" is stored.
                page = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }

            // Each page of a load-more is reported as its own analytics page before the request.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);     // 滑动PERF统计每一页的数据

            params.put("page", Integer.toString(page));
        }

        // Records the page being requested, either "1" or the new number.
        eventData.put("page_index", params.get("page"));

        new GalleryBiz(getApplicationContext()).getSearchPhotoResults(params,
            new Subscriber<BaseResponse<BaseListResponseData<Photo>>>() {
                @Override
                public void onCompleted() {
                    // An rx Subscriber ends with onCompleted or onError, and both paths call
                    // fetchPhotoFinished, so isRefreshing is always released.
                    fetchPhotoFinished();
                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    if (action == PULL_UP_LOAD_MORE) {
                        // Example: a load-more from page 2 asks for 3 and fails, so "page" goes
                        // back to "2" and the next pull-up asks for 3 again.
                        params.put("page", previousPage);
                    }
                    fetchPhotoFinished();
                }

                @Override
                public void onNext(BaseResponse<BaseListResponseData<Photo>> photoBaseListResponseData) {
                    String responseCode = photoBaseListResponseData.getCode();
                    // Only code "1000" counts as success. Any other code shows the server
                    // description, rolls the page back, and leaves pagingGalleryPhotos null.
                    if ("1000".equals(responseCode)) {
                        pagingGalleryPhotos = photoBaseListResponseData.getData().getList();

                        if (globalAction == PULL_UP_LOAD_MORE) {
                            // Runs before the merge in fetchPhotoFinished, so it compares the
                            // count of earlier pages with the total. Example: 48 already shown and
                            // a count of 48 show the end toast.
                            if (searchGalleryPhotos.size() == photoBaseListResponseData
                                    .getData().getCount()) {
                                ToastView.showAutoDismiss(
                                        getApplicationContext(),
                                        getString(R.string.search_result_end));
                            }
                        }
                    } else {
                        ToastView.showAutoDismiss(getApplicationContext(), photoBaseListResponseData.getDescription());
                        if (action == PULL_UP_LOAD_MORE) {
                            params.put("page", previousPage);
                        }
                    }
                }
            });
    }

    private void sendCustomSearch() {
        // Removes the page index so the custom search event is not tied to a page.
        eventData.put("page_index", null);
        AnalyzeAgent.getInstance().onCustomEvent("search_photo", getPageId(), eventData);
    }

    private void fetchSearchKeywords() {
        // Results are cleared first so fetchKeywordsFinished shows the keyword panel instead of
        // the grid.
        searchGalleryPhotos.clear();
        searchGalleryAdapter.notifyDataSetChanged();
        historyKeyWords.clear();
        historyKeyWords.addAll(PhotoKeyWordHistorySPUtil.getAllWords(getApplicationContext()));
        llSearchHistory.setVisibility(historyKeyWords.size() > 0 ? View.VISIBLE : View.GONE);
        historySearchcaseLabelAdapter.clearAndAddAll(historyKeyWords);
        // Cached hot words win. The network is asked only when the cache is empty, and a
        // successful response refills the cache.
        List<String> hotWords = PhotoKeyWordSPUtil.getAllWords(getApplicationContext());
        if (hotWords.size() > 0) {
            onlineKeywords.clear();
            onlineKeywords.addAll(hotWords);
            hotSearchcaseLabelAdapter.clearAndAddAll(onlineKeywords);
            fetchKeywordsFinished();
            return;
        }
        new GalleryBiz(getApplicationContext()).getSearchPhotoHotKeyWords(new Subscriber<BaseResponse<List<String>>>() {
            @Override
            public void onCompleted() {
                // Both terminal callbacks refresh visibility, so the panel appears even when the
                // request fails; the hot tags then stay hidden if there are none.
                fetchKeywordsFinished();
            }

            @Override
            public void onError(Throwable e) {
                fetchKeywordsFinished();
            }

            @Override
            public void onNext(BaseResponse<List<String>> response) {
                if ("1000".equals(response.getCode())) {
                    onlineKeywords.clear();
                    // A success with null data leaves onlineKeywords empty, which hides the hot
                    // tags.
                    if (response.getData() != null) {
                        onlineKeywords.addAll(response.getData());
                    }
                    hotSearchcaseLabelAdapter.clearAndAddAll(onlineKeywords);
                    PhotoKeyWordSPUtil.putAllHotWord(getApplicationContext(), onlineKeywords);
                }
            }
        });
    }

    private void fetchKeywordsFinished() {
        // The keyword panel shows only while there are no results; otherwise the grid stays
        // visible.
        if (searchGalleryPhotos.size() <= 0) {
            pullToRefreshGridView.setVisibility(View.GONE);
            rlSearchKey.setVisibility(View.VISIBLE);
            if (onlineKeywords.size() > 0) {
                tagHotSearch.setVisibility(View.VISIBLE);
            } else {
                tagHotSearch.setVisibility(View.GONE);
            }

            if (historyKeyWords.size() > 0) {
                tagHistorySearch.setVisibility(View.VISIBLE);
                // Refreshes the history tags so they match the list that was just reloaded.
                historySearchcaseLabelAdapter.notifyDataSetChanged();
            } else {
                tagHistorySearch.setVisibility(View.GONE);
            }
        } else {
            pullToRefreshGridView.setVisibility(View.VISIBLE);
            rlSearchKey.setVisibility(View.GONE);
        }
    }

    private void fetchPhotoFinished() {
        pullToRefreshGridView.setVisibility(View.VISIBLE);
        // Old results are cleared here rather than at request start, so they stay visible until
        // the response arrives.
        if (globalAction == PULL_DOWN_REFRESH) {
            searchGalleryPhotos.clear();
        }
        // An empty or null page leaves the list unchanged, so a load-more past the end keeps the
        // current results.
        if (pagingGalleryPhotos != null && pagingGalleryPhotos.size() > 0) {
            searchGalleryPhotos.addAll(pagingGalleryPhotos);
            searchGalleryAdapter.notifyDataSetChanged();
        }
        // Example: a pull-down with no matches leaves the list at 0, which shows the no-result
        // toast and the keyword panel again.
        if (searchGalleryPhotos.size() <= 0) {
            rlSearchKey.setVisibility(View.VISIBLE);
            pullToRefreshGridView.setVisibility(View.GONE);
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.searchNoneResult));
        }
        pullToRefreshGridView.onRefreshComplete();
        // 3: both pull down and pull up
        pullToRefreshGridView.setMode(3);
        isRefreshing = false;
    }

    protected void toImageViewDetail(int position, Map<String, String> params) {
        UmengEventUtil.onEvent(getApplicationContext(), "PHOTO_SEARCH_RESULT_CLICKED");
        // Passes the whole result list and the tapped position.
        ImageViewActivity.startActivity(getApplicationContext(), searchGalleryPhotos, position, "picture", params);
    }

    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent event) {
        // Updates every entry whose id matches. Status 1 adds one, -1 subtracts one but not below
        // 0, and any other status leaves the count unchanged. A non-numeric count makes parseInt
        // throw.
        for (int i = 0; i < searchGalleryPhotos.size(); i++) {
            if (event.photoId.equals(searchGalleryPhotos.get(i).getPhoto_id())) {
                int num = Integer.parseInt(searchGalleryPhotos.get(i)
                        .getPhoto_fav_nums());
                if (event.status == 1) {
                    num = num + 1;
                } else if (event.status == -1) {
                    num = num - 1;
                    num = Math.max(0, num);
                }
                searchGalleryPhotos.get(i)
                        .setPhoto_fav_nums(String.valueOf(num));
            }
        }
        // Notifies even when nothing matched, so the grid redraws after every event.
        searchGalleryAdapter.notifyDataSetChanged();
    }

}
