/*
 * Drives a case search screen that switches between a keyword panel of hot and history tags and a
 * paged pull-to-refresh list of results. Searches start from the host activity's callback, a tag
 * tap or a pull gesture, and every one goes through searchSubjectsByKeyWord. That method fills the
 * shared params map and calls GalleryBiz. fetchSubjectsFinished then merges the returned page into
 * searchGallerySubjects, the list behind the adapter, and the isRefreshing flag allows only one
 * request at a time. EventBus registration runs from onCreateView to onDestroyView so
 * favourite-count events can update visible rows, and the host activity must be a
 * SearchSubAndPhotoActivity because it is cast to one.
 */
package com.android.jiajuol.commonlib.pages.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.callbacks.OnSearchSubjectByKeyword;
import com.android.jiajuol.commonlib.pages.adapter.CaseStringLabelAdapter;
import com.android.jiajuol.commonlib.pages.adapter.DecorationCaseAdapter;
import com.android.jiajuol.commonlib.pages.decorationsubject.AddOrRemoveCaseFavourite;
import com.android.jiajuol.commonlib.pages.decorationsubject.DecorationDetailActivity;
import com.android.jiajuol.commonlib.pages.views.TagFlow.FlowTagLayout;
import com.android.jiajuol.commonlib.pages.views.TagFlow.OnTagSelectListener;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshBase;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshListView;
import com.android.jiajuol.commonlib.util.SubjectKeyWordHistorySPUtil;
import com.android.jiajuol.commonlib.util.SubjectKeyWordSPUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class SearchCaseFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener {


    private List<String> onlineKeywords = new ArrayList<>();
    private List<String> historyKeyWords = new ArrayList<>();

    private List<DecorationCase> searchGallerySubjects = new ArrayList<>();
    /**
     * Set by a tag tap so the next search sends searchEditText instead of the activity's edit box;
     * it is cleared after that one request.
     */
    private boolean clickTag;
    private DecorationCaseAdapter searchGalleryAdapter;
    /**
     * Holds the page from the latest successful response; it stays null when a request fails,
     * which tells fetchSubjectsFinished the load produced nothing.
     */
    private List<DecorationCase> pagingGallerySubjects;
    protected static final int PULL_DOWN_REFRESH = 19;
    private static final int PULL_UP_LOAD_MORE = 18;
    /**
     * Records the action of the request in flight, because the response callbacks need to know
     * whether to replace or append.
     */
    private int globalAction;
    private PullToRefreshListView listviewSearchResult;
    private FlowTagLayout tagHotSearch;
    private FlowTagLayout tagHistorySearch;
    private LinearLayout llSearchHistory;
    private ImageView ivDeleteHisSearch;
    private String searchEditText;
    private CaseStringLabelAdapter historySearchcaseLabelAdapter;
    private CaseStringLabelAdapter hotSearchcaseLabelAdapter;
    private RelativeLayout rlSearchKey;
    private RelativeLayout rlResult;
    private AnalyEventMap eventData = new AnalyEventMap();
    /**
     * Reused for every request; "page" keeps the last requested page number so load-more can add
     * one to it.
     */
    private HashMap<String, String> params;
    private boolean isRefreshing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_search, container, false);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initParams();
        initViews(view);
        ((SearchSubAndPhotoActivity) getActivity()).setOnSearchSubjectByKeyword(new OnSearchSubjectByKeyword() {

            @Override
            public void searchSubjectByKeyword(String word) {
                SubjectKeyWordHistorySPUtil.putOneWordtoHistory(mContext, word);
                searchSubjectsByKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }

        });
    }

    private void initParams() {
        params = new HashMap<>();
        params.put("action", "search_subject");
        // These two entries are sent unchanged with every search; only "q" and "page" vary per
        // request.
        params.put("page_size", "24");
    }

    private void initViews(View view) {
        initErrorPage(view);
        rlSearchKey = (RelativeLayout) view.findViewById(R.id.rl_searchkey);
        rlResult = (RelativeLayout) view.findViewById(R.id.rl_result);
        llSearchHistory = (LinearLayout) view.findViewById(R.id.ll_history_search);
        ivDeleteHisSearch = (ImageView) view.findViewById(R.id.iv_delete_history_search_subject);
        ivDeleteHisSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the stored words and then re-running the keyword fetch hides the empty
                // history section and shows the keyword panel again.
                SubjectKeyWordHistorySPUtil.deleteAll(mContext);
                fetchSearchKeywords();
            }
        });

        tagHistorySearch = (FlowTagLayout) view.findViewById(R.id.tag_history_search);
        tagHotSearch = (FlowTagLayout) view.findViewById(R.id.tag_hot_search);
        listviewSearchResult = (PullToRefreshListView) view.findViewById(R.id.listview_search_result);
        listviewSearchResult.setMode(1);
        listviewSearchResult.setOnRefreshListener(this);

        searchGalleryAdapter = new DecorationCaseAdapter(mContext, searchGallerySubjects, this);
        ListView actualListView = listviewSearchResult.getRefreshableView();
        actualListView.setAdapter(searchGalleryAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DecorationDetailActivity.startActivity(mContext, searchGallerySubjects.get(position).getSubject_id(), "search_case");
            }
        });

        // The keyword fetch is posted to run after initViews finishes, because it uses both tag
        // adapters, which are only created further down this method.
        if (rlSearchKey != null) {
            rlSearchKey.post(new Runnable() {
                @Override
                public void run() {
                    if (listviewSearchResult == null || tagHotSearch == null || tagHistorySearch == null) {
                        return;
                    }
                    SearchCaseFragment.this.fetchSearchKeywords();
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
                // selectedList holds tag positions, so entry 0 indexes onlineKeywords; a hot word
                // is saved to history, while a history tag below is not saved again.
                SubjectKeyWordHistorySPUtil.putOneWordtoHistory(mContext, onlineKeywords.get(selectedList.get(0)));
                searchEditText = onlineKeywords.get(selectedList.get(0));
                ((SearchSubAndPhotoActivity) getActivity()).setSearchEdit(searchEditText);
                searchSubjectsByKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }

        });

        historySearchcaseLabelAdapter = new CaseStringLabelAdapter(mContext);
        tagHistorySearch.setTagCheckedMode(3);
        tagHistorySearch.setAdapter(historySearchcaseLabelAdapter);
        // The adapter was just created, so this check runs before any words are loaded;
        // fetchSearchKeywords sets the section's visibility from the stored words in any case.
        if (historySearchcaseLabelAdapter.getCount() > 0) {
            llSearchHistory.setVisibility(View.VISIBLE);
        }
        tagHistorySearch.setOnTagSelectListener(new OnTagSelectListener() {

            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                clickTag = true;
                searchEditText = historyKeyWords.get(selectedList.get(0));
                ((SearchSubAndPhotoActivity) getActivity()).setSearchEdit(searchEditText);
                searchSubjectsByKeyWord(PULL_DOWN_REFRESH);
                sendCustomSearch();
            }

        });

    }

    private void sendCustomSearch() {
        //统计自定义事件：点击搜索的关键词，点击动作触发
        eventData.put("page_index", null);
        AnalyzeAgent.getInstance().onCustomEvent("search_case",
                getPageId(), eventData);
    }

    protected void fetchSearchKeywords() {
        // Emptying the results makes fetchKeywordsFinished take the keyword-panel branch.
        searchGallerySubjects.clear();
        searchGalleryAdapter.notifyDataSetChanged();

        historyKeyWords.clear();
        historyKeyWords.addAll(SubjectKeyWordHistorySPUtil.getAllWords(mContext));
        llSearchHistory.setVisibility(historyKeyWords.size() > 0 ? View.VISIBLE
                : View.GONE);
        historySearchcaseLabelAdapter.clearAndAddAll(historyKeyWords);

        // Locally saved hot words are used first; the network is asked only when none are stored,
        // and a successful answer is saved, so later calls use the saved copy.
        List<String> words = SubjectKeyWordSPUtil.getAllWords(mContext);
        if (words.size() > 0) {
            onlineKeywords.clear();
            onlineKeywords.addAll(words);
            hotSearchcaseLabelAdapter.clearAndAddAll(onlineKeywords);
            fetchKeywordsFinished();
            return;
        }

        new GalleryBiz(mContext).getSearchSubjectHotKeyWords(new Subscriber<BaseResponse<List<String>>>() {

            @Override
            public void onCompleted() {
                // The finish step runs from both onCompleted and onError, so the panel updates
                // even when the request fails.
                fetchKeywordsFinished();
            }

            @Override
            public void onError(Throwable e) {
                fetchKeywordsFinished();
            }

            @Override
            public void onNext(BaseResponse<List<String>> response) {
                // Only a response with code "1000" replaces the hot words; any other code leaves
                // the current list in place.
                if ("1000".equals(response.getCode())) {
                    onlineKeywords.clear();
                    if (response.getData() != null) {
                        onlineKeywords.addAll(response.getData());
                    }
                    hotSearchcaseLabelAdapter.clearAndAddAll(onlineKeywords);
                    SubjectKeyWordSPUtil.saveAllWords(mContext, onlineKeywords);
                }
            }
        });

    }

    private void fetchKeywordsFinished() {

        // With no results the keyword panel shows, and each tag group appears only if it has
        // words; otherwise the result list replaces the panel.
        if (searchGallerySubjects.size() <= 0) {
            listviewSearchResult.setVisibility(View.GONE);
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
            rlResult.setVisibility(View.GONE);
            listviewSearchResult.setVisibility(View.VISIBLE);
            rlSearchKey.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // DecorationCaseAdapter was given this fragment as its click listener; the clicked view
        // carries the case id and name as tags, and only the like button acts on them.
        String subjectId = (String) v.getTag(R.id.tag_first);
        String subjectName = (String) v.getTag(R.id.tag_second);
        if (v.getId() == R.id.img_love) {
            new AddOrRemoveCaseFavourite(mContext, getPageId()).likeSubject(subjectId, subjectName, v);
        }
    }

    @Override
    public String getPageId() {
        return "home_subject_page";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser,
                                          boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Page analytics start when the fragment becomes visible and end, with the current title
        // and event data, when it is hidden.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(),
                    eventData);
        }
    }

    public String getEventTitle() {

        Map<String, ?> eventMap = eventData.getMap();
        String title = "";
        // Without a "title" entry the title is an empty string; searchSubjectsByKeyWord sets it to
        // the query on every search.
        if (eventMap.containsKey("title")) {
            title += eventMap.get("title");
        }
        return title;
    }

    @Override
    public void onPullDownRefresh() {
        searchSubjectsByKeyWord(PULL_DOWN_REFRESH);
    }

    @Override
    public void onPullUpRefresh() {
        searchSubjectsByKeyWord(PULL_UP_LOAD_MORE);
    }


    protected void resetLayout() {
        rlSearchKey.setVisibility(View.VISIBLE);
        rlResult.setVisibility(View.GONE);
    }

    protected void searchSubjectsByKeyWord(int action) {
        // The panel switch happens before the busy check, so a tap during a running request still
        // shows the result area but sends nothing.
        rlSearchKey.setVisibility(View.GONE);
        rlResult.setVisibility(View.VISIBLE);
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        if (PULL_DOWN_REFRESH == action) {
            listviewSearchResult.setMode(1);
        } else {
            listviewSearchResult.setMode(2);
        }
        listviewSearchResult.setRefreshing(true);

        rlSearchKey.setVisibility(View.GONE);
        listviewSearchResult.setVisibility(View.VISIBLE);

        // The action is stored in a field because the callbacks run after this method returns;
        // clearing the page list marks the new request as not yet answered.
        globalAction = action;
        pagingGallerySubjects = null;
        String q = ((SearchSubAndPhotoActivity) getActivity()).getSearchEdit();
        // A tag tap sends the tapped word; any other trigger sends the edit box text.
        params.put("q", clickTag ? searchEditText : q);
        clickTag = false;

        eventData.put("keywords", q);
        eventData.put("title", q);

        // Pull-down always restarts at page 1, and load-more adds one to the last page. For
        // example "2" becomes "3", while a missing or non-numeric value makes parseInt throw and
        // leaves page at 1.
        if (action == PULL_DOWN_REFRESH) {
            params.put("page", "1");
        } else {
            int page = 1;
            try {
                page = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {
            }
            params.put("page", Integer.toString(page));
        }

        // Each search also closes a page-analytics record that carries the page about to be
        // requested.
        eventData.put("page_index", params.get("page"));
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), getEventTitle(),
                eventData);

        new GalleryBiz(mContext).getSearchSubjectResults(params, new Subscriber<BaseResponse<BaseListResponseData<DecorationCase>>>() {

            @Override
            public void onCompleted() {
                fetchSubjectsFinished();
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(mContext, e);
                fetchSubjectsFinished();
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> response) {
                if ("1000".equals(response.getCode())) {
                    pagingGallerySubjects = response.getData().getList();

                    // The count check runs before the new page is appended, so it compares the
                    // rows already shown with the total. For example, 48 rows and a count of 48
                    // show the end-of-results toast.
                    if (globalAction == PULL_UP_LOAD_MORE) {
                        if (searchGallerySubjects.size() == response.getData().getCount()) {
                            ToastView.showAutoDismiss(mContext, getString(R.string.search_result_end));
                        }
                    }
                } else {
                    // Any code other than "1000" shows the server's description and leaves the
                    // page list null.
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    private void fetchSubjectsFinished() {
        // 搜索结果展示
        listviewSearchResult.setVisibility(View.VISIBLE);
        rlSearchKey.setVisibility(View.GONE);
        rlResult.setVisibility(View.GONE);

        // A pull-down clears the old rows even when the request failed, so a failed refresh ends
        // on the empty state. On a failed load-more, page "3" becomes "2".
        if (globalAction == PULL_DOWN_REFRESH) {
            searchGallerySubjects.clear();
        } else if (pagingGallerySubjects == null) {
            // A failed load-more steps the page back so the same page is asked for next time.
            params.put("page", Integer.toString(Integer.parseInt(params.get("page")) - 1));
        }

        // A load-more that returns an empty list does not step the page back, so the next pull
        // asks for the page after it.
        if (pagingGallerySubjects != null && pagingGallerySubjects.size() > 0) {
            searchGallerySubjects.addAll(pagingGallerySubjects);
            searchGalleryAdapter.notifyDataSetChanged();
        }

        // When no rows remain, the result list is hidden and the error page is shown with the
        // keyword panel.
        if (searchGallerySubjects.size() <= 0) {
            rlResult.setVisibility(View.VISIBLE);
            rlSearchKey.setVisibility(View.VISIBLE);
            listviewSearchResult.setVisibility(View.GONE);
            showErrorPage(1);
        }

        listviewSearchResult.onRefreshComplete();
        listviewSearchResult.setMode(3);
        // The flag is cleared last, after the list leaves its refreshing state, so the next
        // request can start.
        isRefreshing = false;
    }

    @Subscribe
    public void onAddFavEvent(AddFavNumCaseEvent event) {

        // Every row whose id matches the event's message is updated. Status 1 adds one, status -1
        // subtracts one but not below zero, so "0" stays "0", and any other status writes the
        // count back unchanged.
        for (int i = 0; i < searchGallerySubjects.size(); i++) {
            if (event.message.equals(searchGallerySubjects.get(i).getSubject_id())) {
                int num = Integer.parseInt(searchGallerySubjects.get(i).getSubject_fav_nums());
                if (event.status == 1) {
                    num = num + 1;
                } else if (event.status == -1) {
                    num = Math.max(0, num - 1);
                }
                searchGallerySubjects.get(i).setSubject_fav_nums(String.valueOf(num));
            }
        }
        searchGalleryAdapter.notifyDataSetChanged();
    }

}
