/*
 * Shows a paged, pull-to-refresh list of the decoration cases one user has favourited, fetched 24
 * at a time through DecorationCaseBiz. onViewCreated reads the arguments, builds the shared
 * request map params, wires the views, then requests page 1; later refreshes and load-more
 * requests rewrite the "page" entry of that same map. Analytics page-end events go to either
 * currentEventData or eventData, depending on whether the "new_mine_fragment" argument equals that
 * exact string. Changes to favourite counts arrive as AddFavNumCaseEvent over EventBus and update
 * the matching rows; the add and remove helpers post these events themselves after the server
 * confirms.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.pages.adapter.MyRecyclerAdapterNew;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.Subscriber;

public class OtherFragment extends BaseFragment {

    /**
     * Request modes for fetchDecorationCases; they are only compared for equality, and the
     * callbacks use them to choose between replacing and appending rows.
     */
    private static final int PULL_DOWN_REFRESH = 0x0011;
    private static final int PULL_UP_LOAD_MORE = 0x0022;

    private RecyclerView listview;
    private MyRecyclerAdapterNew adapter;
    /**
     * Request map shared by every fetch; "page" holds the current page number as a string and is
     * advanced, reset or restored in place.
     */
    private HashMap<String,String> params;
    private View img_love;
    private SwipyRefreshLayout swipeToLoadLayout;
    /**
     * Two analytics maps: only one is ever filled and reported, chosen by whether newMineFragment
     * equals "new_mine_fragment".
     */
    private AnalyEventMap eventData = new AnalyEventMap();
    private AnalyEventMap currentEventData=new AnalyEventMap();
    private String userId;
    private String newMineFragment;
    @Override
    public String getPageId() {
        // Used as the analytics page name and handed to the favourite helper as the source page.
        return "user_favorite_case_list";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_case,container,false);
        UmengEventUtil.onEvent(getContext(),"hisCollection");
        // Paired with the unregister in onDestroyView, so events only arrive while the view and
        // adapter exist; a recreated view registers again.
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
        // Order matters: initParams needs userId from the arguments, and fetchDecorationCases
        // calls swipeToLoadLayout and adapter, so initViews must run before the first fetch.
        getBundleData();
        initParams();
        initViews(view);
        fetchDecorationCases(PULL_DOWN_REFRESH);
    }

    @Override
    protected void reloadErrorPage() {
        super.reloadErrorPage();
        // Retrying from the error page always restarts at page 1.
        fetchDecorationCases(PULL_DOWN_REFRESH);
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        // getArguments() returns null when no arguments were set, so this fragment must be created
        // with a Bundle; the key is read as "useid".
        userId = bundle.getString("useid");
        newMineFragment=bundle.getString("new_mine_fragment");
    }

    private void initParams() {
        params = new HashMap<>();
        params.put("action", "get_user_subject_list");
        params.put("page", "1");
        // Fixed page size; the end of the list is detected by comparing the server's total count
        // with the rows already loaded, not by this size.
        params.put("page_size", "24");
        params.put("user_base_id",userId);
        // Seeds page_index 1 in whichever analytics map this mode reports, so the first page-end
        // event has a page index.
        if(!TextUtils.isEmpty(newMineFragment)&&newMineFragment.equals("new_mine_fragment")){

            currentEventData.put("user_id",userId);
            currentEventData.put("page_index","1");
        }else {
            eventData.put("user_id",userId);
            eventData.put("page_index","1");
        }

    }

    private void initViews(View view) {
        initErrorPage(view);
        swipeToLoadLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        // Only a pull from the top triggers a refresh (the layout is also restricted to TOP);
        // paging downward is driven by the adapter's load-more listener instead.
        swipeToLoadLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    fetchDecorationCases(PULL_DOWN_REFRESH);
                }
            }
        });
        swipeToLoadLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        listview = (RecyclerView) view.findViewById(R.id.listview_cases);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(manager);
        adapter = new MyRecyclerAdapterNew();

        listview.setAdapter(adapter);

        // Asks the adapter not to offer load-more when the first page does not fill the
        // RecyclerView.
        adapter.disableLoadMoreIfNotFullPage(listview);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                fetchDecorationCases(PULL_UP_LOAD_MORE);
            }
        },listview);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
                // position indexes adapter.getData(); only a tap on the heart icon toggles the
                // favourite, using the case's subject id and label.
                if(view.getId() == R.id.img_love){
                    DecorationCase case_ = adapter.getData().get(position);
                    if(view.getId() == R.id.img_love) {
                        new AddOrRemoveCaseFavourite(mContext,getPageId())
                                .likeSubject(case_.getSubject_id(),case_.getLabel(),view);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                UmengEventUtil.onEvent(getContext(),"TA_CASE_CLICK");
                // Opens the case detail, passing "user_case_list" as the source tag.
                DecorationDetailActivity.startActivity(getContext(), adapter.getData().get(position).getSubject_id(),"user_case_list");
            }
        });
    }

    /**
     * Logged-out users are sent to login instead of toggling the favourite.
     */
    private void likeSubject(String subjectId,String title) {
        if(LoginUtil.isUserLogin(getContext().getApplicationContext())) {
            doLikeSubject(subjectId,title);
        } else {
            LoginActivity.startActivity(getContext());
        }
    }

    private void doLikeSubject(String subjectId,String title) {
        // The locally stored favourite set decides the direction: an id already stored is removed,
        // otherwise it is added and a "collection_case" event is logged first.
        if(SubjectLoveSPUtil.isSubjectLoved(getContext().getApplicationContext(),subjectId)) {
            removeFavouriteSubject(subjectId,title);
        } else {
            AnalyEventMap eventMap = new AnalyEventMap();
            eventMap.put("id", subjectId);
            AnalyzeAgent.getInstance().onCustomEvent("collection_case", getPageId(), eventMap);

            addFavouriteSubject(subjectId,title);
        }
    }

    private void removeFavouriteSubject(final String subjectId, final String title) {
        // This local map shadows the eventData field; it is reported only after the server
        // confirms the removal.
        final AnalyEventMap eventData = new AnalyEventMap();
        eventData.put("id", subjectId);
        eventData.put("type", "remove");
        eventData.put("title", title);

        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("action","user_subject_del");
        paramMap.put("subject_id",subjectId);
        paramMap.put("user_base_id", LoginUtil.getUserId(getContext()));

        MineBiz dataManager = new MineBiz(getContext());
        dataManager.removeFavouriteSubject(paramMap, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                img_love.setClickable(true);
            }

            @Override
            public void onError(Throwable e) {
                img_love.setClickable(true);
                ToastView.showNetWorkExceptionAutoDissmiss(getContext().getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse dto) {
                // Concatenating with "" turns a null description into the text "null" instead of
                // throwing, so the toast below always has a string.
                String result = "" + dto.getDescription();
                // Code "1000" means success: the local favourite set drops the id and a -1 event
                // lets onAddFavEvent lower the visible count; "1002" forces the user to log in
                // again.
                if("1000".equals(dto.getCode())) {
                    AnalyzeAgent.getInstance().onCustomEvent("collection_case", getPageId(),eventData);

                    SubjectLoveSPUtil.removeOneSubject(getContext().getApplicationContext(), subjectId);
                    EventBus.getDefault().post(new AddFavNumCaseEvent(subjectId,-1));
                } else if(dto.getCode().equals("1002")) {
                    LoginActivity.startActivityWithForceExit(getContext());
                }

                ToastView.showAutoDismiss(getContext().getApplicationContext(), result);
            }

            @Override
            public void onStart() {
                img_love.setClickable(false);
            }
        });
    }

    private void addFavouriteSubject(final String subjectId, final String title) {
        // Mirrors removeFavouriteSubject with type "add"; on code "1000" the id is stored locally
        // and a +1 event raises the visible count.
        final AnalyEventMap eventData = new AnalyEventMap();
        eventData.put("id", subjectId);
        eventData.put("type", "add");
        eventData.put("title", title);

        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("action","user_subject_add");
        paramMap.put("subject_id",subjectId);
        paramMap.put("user_base_id", LoginUtil.getUserId(getContext()));

        MineBiz dataManager = new MineBiz(getContext());
        dataManager.addFavouriteSubject(paramMap, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                img_love.setClickable(true);
            }

            @Override
            public void onError(Throwable e) {
                img_love.setClickable(true);
                ToastView.showNetWorkExceptionAutoDissmiss(getContext().getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse dto) {
                String result = "" + dto.getDescription();
                if("1000".equals(dto.getCode())) {
                    AnalyzeAgent.getInstance().onCustomEvent("collection_case", getPageId(), eventData);

                    SubjectLoveSPUtil.putOneSubject(getContext().getApplicationContext(), subjectId);
                    EventBus.getDefault().post(new AddFavNumCaseEvent(subjectId,1));
                } else if(dto.getCode().equals("1002")) {
                    LoginActivity.startActivityWithForceExit(getContext());
                }

                ToastView.showAutoDismiss(getContext().getApplicationContext(), result);
            }

            @Override
            public void onStart() {
                img_love.setClickable(false);
            }
        });
    }

    //._._._._._._Life Cycle._._._._._._\

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Showing the page starts analytics timing; hiding it reports page end with the current
        // page_index. In new-mine mode a logged-out user's user_id and page_index are cleared
        // first.
        if(isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            if(!TextUtils.isEmpty(newMineFragment)&&newMineFragment.equals("new_mine_fragment")){
                if(LoginUtil.isUserLogin(mContext)){
                    currentEventData.put("user_id",LoginUtil.getUserId(mContext));
                }else {
                    currentEventData.put("user_id",null);
                    currentEventData.put("page_index",null);
                }

                AnalyzeAgent.getInstance().onPageEnd(getPageId(), currentEventData);
            }
            else
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //._._._._._._Life Cycle._._._._._._\

    private void fetchDecorationCases(int type) {
        // Kept so that a failed load-more can put the page number back.
        final String previousPage = params.get("page");
        if(type == PULL_DOWN_REFRESH) {
            swipeToLoadLayout.setRefreshing(true);
            // A refresh always restarts at page 1 and records that index for analytics.
            params.put("page", "1");
            if(!TextUtils.isEmpty(newMineFragment)&&newMineFragment.equals("new_mine_fragment")){
                currentEventData.put("page_index",params.get("page"));
            }else {
                eventData.put("page_index",params.get("page"));
            }

        } else {
            int currentPage = 1;
            try {
                // The next page is one past the stored page, e.g. "3" becomes 4; if parsing fails,
                // currentPage stays 1.
                currentPage = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception ex) {
            }

            if(!TextUtils.isEmpty(newMineFragment)&&newMineFragment.equals("new_mine_fragment")){
                // The page-end event is sent with the old page_index before it advances, so each
                // loaded page is reported as its own page view.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), currentEventData);
            }
            else
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
            params.put("page", Integer.toString(currentPage));
            if(!TextUtils.isEmpty(newMineFragment)&&newMineFragment.equals("new_mine_fragment")){
                currentEventData.put("page_index",params.get("page"));
            }else {
                eventData.put("page_index",params.get("page"));
            }

        }

        DecorationCaseBiz bdManager = new DecorationCaseBiz(getContext().getApplicationContext());
        bdManager.getSubjectList(params, new Observer<BaseResponse<BaseListResponseData<DecorationCase>>>() {
            @Override
            public void onCompleted() {
                // Both completion and error stop the refresh spinner and the load-more indicator,
                // so neither gesture stays stuck.
                swipeToLoadLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                adapter.loadMoreComplete();
                // Rolls back the page advance, e.g. "2" advanced to "3" goes back to "2", so the
                // next load-more asks for the same page again.
                if(type == PULL_UP_LOAD_MORE) {
                    params.put("page", previousPage);
                }
                // The full error page appears only when nothing is on screen; otherwise the
                // existing rows stay visible.
                if(adapter.getData().size() == 0) {
                    showErrorPage(0);
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> dto) {
                if("1000".equals(dto.getCode())) {
                    List<DecorationCase> dc = dto.getData().getList();

                    // The end is reached when the server's total count is no larger than the rows
                    // already shown. With count 30, page 1 gives 24 rows, page 2 adds 6 to make
                    // 30, and the next request finds 30 ≤ 30, shows the no-more-data toast and
                    // disables load-more.
                    if(type == PULL_UP_LOAD_MORE &&dto.getData().getCount()<=adapter.getData().size()) {
                        ToastView.showAutoDismiss(getContext(), mContext.getString(R.string.no_more_data));
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                    } else {
                        if(dc != null) {
                            if(type == PULL_DOWN_REFRESH) {
                                // A refresh replaces all rows and then scrolls to the top if any
                                // exist; load-more appends. A null list changes nothing.
                                adapter.setNewData(dc);
                            } else {
                                adapter.addData(dc);
                            }
                            if(type == PULL_DOWN_REFRESH && adapter.getData().size()>0)
                                listview.smoothScrollToPosition(0);
                        }
                        if(adapter.getData().size() == 0) {
                            // An empty result shows the "暂无收藏" (no favourites yet) message on the
                            // error page instead of an empty list.
                            setErrorText("暂无收藏","");
                        } else {
                            hideErrorPage();
                        }
                    }

                } else {
                    // A non-success code shows the server description on the error page when the
                    // list is empty, hiding the secondary tip line; otherwise it only shows a
                    // toast.
                    if(adapter.getData().size() == 0) {
                        tv_network_connect_failed.setText(dto.getDescription());
                        tv_net_failed_tips.setVisibility(View.GONE);
                        if (errorPage != null) {
                            errorPage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastView.showAutoDismiss(getContext(), dto.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Public hook for the host to reload from page 1.
     */
    public void refreshView() {
        fetchDecorationCases(PULL_DOWN_REFRESH);
    }

    /**
     * The null check covers calls made before initViews has created the layout.
     */
    public void setEnabled(boolean enabled) {
        if(swipeToLoadLayout != null)
            swipeToLoadLayout.setEnabled(enabled);
    }

    //事件通知
    @Subscribe
    public void onAddFavEvent(AddFavNumCaseEvent event){
        // event.message carries the subject id and event.status the change. Every matching row has
        // its count parsed as an int and moved by one, e.g. "5" with +1 becomes "6". A decrement
        // is clamped so "0" with -1 stays "0". A count that is not a number throws
        // NumberFormatException.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (event.message.equals(adapter.getData().get(i).getSubject_id())) {
                int num = Integer.parseInt(adapter.getData().get(i).getSubject_fav_nums());
                if (event.status == 1) {
                    num = num + 1;
                } else if (event.status == -1) {
                    num = num - 1;
                    num = Math.max(0, num);
                }
                adapter.getData().get(i).setSubject_fav_nums(String.valueOf(num));
            }
        }
        // The whole list is redrawn once after the loop, even when no row matched.
        adapter.notifyDataSetChanged();
    }

}
