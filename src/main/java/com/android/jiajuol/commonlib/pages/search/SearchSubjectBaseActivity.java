/*
 * Runs a search screen for decoration cases that switches between a keyword panel (a grid of hot
 * keywords plus a search-history list) and a pull-to-refresh list of results. Typed text, a tapped
 * hot keyword or a tapped history entry all lead to searchSubjectsByKeyWord, which writes the
 * query into params and asks GalleryBiz for one page. The response observer keeps that page in
 * pagingGallerySubjects, and fetchSubjectsFinished merges it into searchGallerySubjects, the list
 * the result adapter shows. isRefreshing blocks overlapping requests, and globalAction tells the
 * asynchronous callbacks whether to replace the results or append to them. Favourite-count changes
 * arrive over EventBus between registration in onCreate and unregistration in onDestroy.
 */
package com.android.jiajuol.commonlib.pages.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.pages.adapter.DecorationCaseAdapter;
import com.android.jiajuol.commonlib.pages.decorationsubject.AddOrRemoveCaseFavourite;
import com.android.jiajuol.commonlib.pages.decorationsubject.DecorationDetailActivity;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshBase;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshListView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.SubjectKeyWordHistorySPUtil;
import com.android.jiajuol.commonlib.util.SubjectKeyWordSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class SearchSubjectBaseActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    private static final int FETCH_KEYWORDS = 17;

    /**
     * Action codes passed to searchSubjectsByKeyWord; the latest one is kept in globalAction so
     * the observer and fetchSubjectsFinished can tell a refresh from a load-more.
     */
    private static final int PULL_UP_LOAD_MORE = 18;
    private static final int PULL_DOWN_REFRESH = 19;
    private int globalAction;

    private View search_input_view;
    private TextView start_search;
    private EditText search_edit;
    private ImageButton search_delete;
    private ImageView search_back;

    private View rl_searchkey;
    private GridView gridview_keyword;
    private ListView listview_search_history;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;

    /**
     * Backing list of searchGalleryAdapter; it is only cleared and refilled in place, then the
     * adapter is notified, because the adapter was built with this same instance.
     */
    private List<DecorationCase> searchGallerySubjects = new ArrayList<DecorationCase>();
    /**
     * Holds only the page from the latest response. It is reset to null when each request starts,
     * so a failed or non-"1000" response adds nothing.
     */
    private List<DecorationCase> pagingGallerySubjects;
    private DecorationCaseAdapter searchGalleryAdapter;
    private KeyWordAdapter keyWordadapter;
    private SearchHistoryAdapter hisrotyKeywordAdapter;
    /**
     * onlineKeywords and historyKeyWords are the lists the keyword and history adapters were built
     * with, so they too are refilled in place.
     */
    private List<String> onlineKeywords = new ArrayList<String>();
    private List<String> historyKeyWords = new ArrayList<String>();
    /**
     * Carries request state across pages: action and page_size are set once in initParams, while q
     * and page are rewritten per search. page stays in the map between calls, which is how
     * load-more finds the next page number.
     */
    private HashMap<String, String> params; // 请求参数

    /**
     * Set when a search request starts and cleared only at the end of fetchSubjectsFinished; while
     * it is true, further search calls return at once.
     */
    private boolean isRefreshing;

    /**
     * Analytics map with keywords, title and page_index for the current search; getEventTitle
     * reads its title.
     */
    private AnalyEventMap eventData = new AnalyEventMap();

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher also fires on programmatic setText. A tapped keyword only shows the
            // delete button, while an emptied field clears the results and returns to the keyword
            // panel through fetchSearchKeywords.
            if (s.toString().length() != 0) {
                JLog.v(TAG, "onTextChanged, textLength != 0");
                search_delete.setVisibility(View.VISIBLE);
            } else {
                search_delete.setVisibility(View.GONE);
                fetchSearchKeywords();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SearchSubjectBaseActivity.class);
        context.startActivity(intent);
    }

    protected int getContentViewID() {
        return R.layout.activity_subject_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses may override getContentViewID, but the layout must still contain every id
        // looked up in initViews, or the later calls on those views fail.
        setContentView(getContentViewID());

        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        initParams();
        initViews();
        // Registered after the views and adapter exist, because onAddFavEvent calls
        // searchGalleryAdapter.
        EventBus.getDefault().register(this);
    }

    private void initParams() {
        params = new HashMap<String, String>();
        params.put("action", "search_subject");
        // Each result page holds 24 cases; "page" is not set here and is first written when a
        // search runs.
        params.put("page_size", "24");
    }

    private void initViews() {

        // initKeywordViews runs before searchGalleryAdapter is created, but its
        // fetchSearchKeywords call is posted to rl_searchkey, so it runs after initViews returns
        // and the adapter exists.
        initKeywordViews();

        initSearchViews();

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_search_result);
        // Mode 1 is used here and for refreshes, 2 for load-more and 3 after a request completes;
        // PullToRefreshBase interprets these numbers.
        pullToRefreshListView.setMode(1);
        pullToRefreshListView.setOnRefreshListener(this);

        listView = pullToRefreshListView.getRefreshableView();

        searchGalleryAdapter = new DecorationCaseAdapter(this, searchGallerySubjects, this);
        listView.setAdapter(searchGalleryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DecorationDetailActivity.startActivity(getApplicationContext(), searchGallerySubjects.get(position).getSubject_id(), "search_case");
            }
        });
    }


    private void initKeywordViews() {
        rl_searchkey = findViewById(R.id.rl_searchkey);
        gridview_keyword = (GridView) findViewById(R.id.gridview_keyword);
        keyWordadapter = new KeyWordAdapter(this, onlineKeywords);
        gridview_keyword.setAdapter(keyWordadapter);
        gridview_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ends the page with the old title, before searchSubjectsByKeyWord writes the new
                // keyword into eventData.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventData);
                UmengEventUtil.onEvent(getApplicationContext(), "SET_SEARCH_KEY_01");

                // Tapped hot keywords are saved to history; history taps below are not saved
                // again.
                SubjectKeyWordHistorySPUtil.putOneWordtoHistory(getApplicationContext(), onlineKeywords.get(position));

                // The search reads its query back from search_edit, so the text must be set before
                // the call.
                search_edit.setText(onlineKeywords.get(position));
                searchSubjectsByKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }
        });

        listview_search_history = (ListView) findViewById(R.id.listview_search_history);
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_5);
        // Guards stop a second header or footer from being added if this list already has one.
        if (listview_search_history.getHeaderViewsCount() == 0) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
            textView.setPadding(padding * 3, padding, padding, padding);
            textView.setText("搜索历史");
            textView.setTextColor(getResources().getColor(R.color.color_9f9f9f));
            textView.setBackgroundColor(getResources().getColor(R.color.color_EBEBEB));
            // The header shifts each history entry down one row: word i sits at position i+1.
            listview_search_history.addHeaderView(textView);
        }
        if (listview_search_history.getFooterViewsCount() == 0) {
            TextView footerView = new TextView(this);
            footerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
            footerView.setPadding(padding, padding, padding, padding);
            footerView.setGravity(Gravity.CENTER);
            footerView.setText("清除历史记录");
            footerView.setTextColor(getResources().getColor(R.color.color_d6d6d6));
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengEventUtil.onEvent(getApplicationContext(), "SET_SEARCH_KEY_03");
                    // Reloading after the delete empties historyKeyWords, so fetchKeywordsFinished
                    // hides the history list.
                    SubjectKeyWordHistorySPUtil.deleteAll(getApplicationContext());
                    fetchSearchKeywords();
                }
            });
            listview_search_history.addFooterView(footerView);
        }

        listview_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position == 0) {
                    return;
                }

                AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventData);
                UmengEventUtil.onEvent(getApplicationContext(), "SET_SEARCH_KEY_02");

                // Undoes the header offset: tapping position 3 searches historyKeyWords.get(2).
                search_edit.setText(historyKeyWords.get(position - 1));
                searchSubjectsByKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }
        });
        hisrotyKeywordAdapter = new SearchHistoryAdapter(this, historyKeyWords);
        listview_search_history.setAdapter(hisrotyKeywordAdapter);

        if (rl_searchkey != null) {
            // Deferred with post so it runs after onCreate finishes building the result adapter
            // that fetchSearchKeywords notifies.
            rl_searchkey.post(new Runnable() {

                @Override
                public void run() {
                    fetchSearchKeywords();
                }
            });
        }
    }

    private void fetchSearchKeywords() {

        // Results are cleared first so fetchKeywordsFinished sees an empty list and shows the
        // keyword panel.
        searchGallerySubjects.clear();
        searchGalleryAdapter.notifyDataSetChanged();

        historyKeyWords.clear();
        historyKeyWords.addAll(SubjectKeyWordHistorySPUtil.getAllWords(getApplicationContext()));

        // Cached hot keywords win. The network is asked only when the cache is empty, and a
        // non-empty reply is cached, so later calls skip the request.
        List<String> keywords = SubjectKeyWordSPUtil.getAllWords(getApplicationContext());
        if (keywords.size() > 0) {
            onlineKeywords.clear();
            onlineKeywords.addAll(keywords);
            fetchKeywordsFinished();
            return;
        }

        GalleryBiz biz = new GalleryBiz(getApplicationContext());
        biz.getSearchSubjectHotKeyWords(new Observer<BaseResponse<List<String>>>() {
            @Override
            public void onCompleted() {
                // onCompleted and onError both end in fetchKeywordsFinished, so the panel appears
                // even if the request fails, showing whatever onlineKeywords already held.
                fetchKeywordsFinished();
            }

            @Override
            public void onError(Throwable e) {
                fetchKeywordsFinished();
            }

            @Override
            public void onNext(BaseResponse<List<String>> baseResponseBase) {
                // Only code "1000" replaces the keywords; a null data list leaves them empty, and
                // that list is still saved.
                if ("1000".equals(baseResponseBase.getCode())) {
                    onlineKeywords.clear();
                    if (baseResponseBase.getData() != null) {
                        onlineKeywords.addAll(baseResponseBase.getData());
                    }
                    SubjectKeyWordSPUtil.saveAllWords(getApplicationContext(), onlineKeywords);
                }
            }
        });
    }

    private void fetchKeywordsFinished() {
        // With no results the keyword panel is shown, and the grid and history list are each
        // hidden when their list is empty.
        if (searchGallerySubjects.size() <= 0) {
            pullToRefreshListView.setVisibility(View.GONE);
            rl_searchkey.setVisibility(View.VISIBLE);

            if (onlineKeywords.size() > 0) {
                gridview_keyword.setVisibility(View.VISIBLE);
                keyWordadapter.notifyDataSetChanged();
            } else {
                gridview_keyword.setVisibility(View.GONE);
            }

            if (historyKeyWords.size() > 0) {
                listview_search_history.setVisibility(View.VISIBLE);
                hisrotyKeywordAdapter.notifyDataSetChanged();
            } else {
                listview_search_history.setVisibility(View.GONE);
            }
        } else {
            pullToRefreshListView.setVisibility(View.VISIBLE);
            rl_searchkey.setVisibility(View.GONE);
        }
    }

    private void initSearchViews() {
        search_input_view = findViewById(R.id.search_input_view);
        // Uses the same RunTimeConstant.HEADBGCOLOR value that onCreate passes to setStatusBar.
        search_input_view.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        search_back = (ImageView) search_input_view.findViewById(R.id.search_back);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_edit = (EditText) search_input_view.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(mTextWatcher);

        search_delete = (ImageButton) search_input_view.findViewById(R.id.search_delete);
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
                // Blank or whitespace-only input does nothing: no history entry, no search.
                if (StringUtils.isNotBlank(search_edit.getText())) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventData);
                    UmengEventUtil.onEvent(getApplicationContext(), "SET_SEARCH_BEGIN");

                    SubjectKeyWordHistorySPUtil.putOneWordtoHistory(getApplicationContext(), search_edit.getText().toString());

                    searchSubjectsByKeyWord(PULL_DOWN_REFRESH);
                    sendCustomSearch();
                }
            }
        });
    }


    @Override
    public void onPullDownRefresh() {
        // A pull-down ends the analytics page and then restarts from page 1.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventData);
        // 下拉刷新
        searchSubjectsByKeyWord(PULL_DOWN_REFRESH);
    }

    @Override
    public void onPullUpRefresh() {
        // 加载更多
        searchSubjectsByKeyWord(PULL_UP_LOAD_MORE);
    }

    private void searchSubjectsByKeyWord(int action) {
        // Logged before the isRefreshing check, so it also counts calls that are dropped.
        UmengEventUtil.onEvent(getApplicationContext(), "SET_SEARCH_MORE");
        // A call made while a request is in flight is dropped, not queued; for example, tapping a
        // keyword during a load-more has no effect.
        if (isRefreshing) return;
        isRefreshing = true;

        if (PULL_DOWN_REFRESH == action) {
            pullToRefreshListView.setMode(1);
        } else {
            pullToRefreshListView.setMode(2);
        }
        pullToRefreshListView.setRefreshing(true);
        // The result list and its refresh indicator appear at once, before any data arrives.
        rl_searchkey.setVisibility(View.GONE);
        pullToRefreshListView.setVisibility(View.VISIBLE);
        this.globalAction = action;
        pagingGallerySubjects = null;
        String keywords = search_edit.getText().toString();
        params.put("q", keywords);

        eventData.put("keywords", keywords);
        eventData.put("title", keywords);

        // previousPage lets a failed load-more restore "page". From page "2" the request asks for
        // 3; if it fails, "2" is put back and the next pull-up asks for 3 again. With no page yet,
        // parseInt throws, page stays 1 and previousPage is null.
        final String previousPage = params.get("page");
        int page = 1;
        if (action == PULL_DOWN_REFRESH) {
            params.put("page", "1");
        } else {
            try {
                page = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }

            // Ends the analytics page while eventData still holds the old page_index, which the
            // next lines overwrite.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventData);

            params.put("page", Integer.toString(page));
        }
        // page_index is recorded for page-end events; sendCustomSearch clears it.
        eventData.put("page_index", params.get("page"));

        GalleryBiz biz = new GalleryBiz(getApplicationContext());
        biz.getSearchSubjectResults(params, new Observer<BaseResponse<BaseListResponseData<DecorationCase>>>() {
            @Override
            public void onCompleted() {
                fetchSubjectsFinished();
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                // Only load-more rolls back the page; a failed refresh keeps "1".
                if (globalAction == PULL_UP_LOAD_MORE) {
                    params.put("page", previousPage);
                }
                fetchSubjectsFinished();
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> baseResponseBase) {
                if ("1000".equals(baseResponseBase.getCode())) {
                    // Compares the count already shown, before this page is appended, with the
                    // response count. With 48 shown and a count of 48, a further load-more shows
                    // the end-of-results toast.
                    pagingGallerySubjects = baseResponseBase.getData().getList();
                    if (globalAction == PULL_UP_LOAD_MORE &&
                            searchGallerySubjects.size() == baseResponseBase.getData().getCount()) {
                        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.search_result_end));
                    }
                } else {
                    // For a non-"1000" code pagingGallerySubjects stays null, load-more rolls back
                    // its page, and the server's description is shown.
                    if (globalAction == PULL_UP_LOAD_MORE) {
                        params.put("page", previousPage);
                    }
                    ToastView.showAutoDismiss(getApplicationContext(), baseResponseBase.getDescription());
                }
            }
        });
    }

    /**
     * Runs from onCompleted or onError. A refresh replaces the results and a load-more appends to
     * them.
     */
    private void fetchSubjectsFinished() {
        pullToRefreshListView.setVisibility(View.VISIBLE);

        if (globalAction == PULL_DOWN_REFRESH) {
            searchGallerySubjects.clear();
        }

        if (pagingGallerySubjects != null && pagingGallerySubjects.size() > 0) {
            searchGallerySubjects.addAll(pagingGallerySubjects);
            searchGalleryAdapter.notifyDataSetChanged();
        }

        // No results at all sends the user back to the keyword panel with a no-result toast.
        if (searchGallerySubjects.size() <= 0) {
            rl_searchkey.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.GONE);

            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.searchNoneResult));
        }

        pullToRefreshListView.onRefreshComplete();
        // isRefreshing is cleared last, so a new search can start only after the list is updated
        // and the mode is reset.
        pullToRefreshListView.setMode(3);
        isRefreshing = false;
    }

    @Override
    protected String getPageId() {
        return "search_case";
    }

    public String getEventTitle() {
        // Returns "" until a search has stored a title, and after that the stored title as a
        // string.
        return eventData.getMap().containsKey("title") ? "" + eventData.getMap().get("title") : "";
    }

    @Subscribe
    public void onAddFavEvent(AddFavNumCaseEvent event) {
        // Every case with a matching subject_id is updated. Status 1 adds one, status -1 subtracts
        // one but not below zero (for example, "0" stays "0"), and any other status leaves the
        // count. A count that is not numeric makes parseInt throw.
        for (int index = 0; index < searchGallerySubjects.size(); index++) {
            if (event.message.equals(searchGallerySubjects.get(index).getSubject_id())) {
                int favNum = Integer.parseInt(searchGallerySubjects.get(index).getSubject_fav_nums());

                if (event.status == 1) {
                    favNum++;
                } else if (event.status == -1) {
                    favNum--;
                    favNum = Math.max(0, favNum);
                }

                searchGallerySubjects.get(index).setSubject_fav_nums(String.valueOf(favNum));
            }
        }

        // Notified even when no case matched.
        searchGalleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The subject id and name are read from tags on the clicked view. Only the favourite icon
        // acts on them.
        String subject_id = (String) v.getTag(R.id.tag_first);
        String subject_name = (String) v.getTag(R.id.tag_second);
        if (v.getId() == R.id.img_love) {
            new AddOrRemoveCaseFavourite(this, getPageId()).likeSubject(subject_id, subject_name, v);
        }
    }

    private void sendCustomSearch() {
        // The custom search event carries keywords and title but no page index.
        eventData.put("page_index", null);
        AnalyzeAgent.getInstance().onCustomEvent("search_case", getPageId(), eventData);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing; the matching end comes from onPause or from the page-end calls made
        // before each new search.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(), eventData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
