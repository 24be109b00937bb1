/*
 * Shows a paged list of users tied to one subject, whose id comes from the fragment arguments as
 * "subjectId". onViewCreated builds a shared request map, sets up the list, the pull-to-refresh
 * layout and the host activity's header, then loads page 1. A pull from the top reloads page 1,
 * and the adapter's load-more callback fetches the next page. Both go through fetchLikeUsers,
 * which keeps the current page in the map's "page" entry and updates the list, the empty view and
 * an analytics payload from the response. Tapping a user opens OtherCollectionActivity for that
 * user.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.pages.adapter.LikeUserAdapter;
import com.android.jiajuol.commonlib.pages.views.EmptyView;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

public class LikeUserFragment extends BaseFragment {
    private static final String TAG = "LikeUserFragment";
    private SwipyRefreshLayout mSwipeRefreshLayout;
    private LikeUserAdapter adapter;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    /**
     * Built once by initParams; afterwards only the "page" entry changes, holding the page most
     * recently requested.
     */
    private Map<String, String> params;
    private HeadView headView;
    private String mID;
    /**
     * Analytics payload sent with every onPageEnd call; carries the subject id and a "page_index"
     * that each fetch overwrites.
     */
    private AnalyEventMap eventData = new AnalyEventMap();


    @Override
    public String getPageId() {
        return "details_case_user_list";
    }

    // swipyrefreshlayoutDirection: 17 = refresh from the top, 34 = load the next page
    private void fetchLikeUsers(final int swipyrefreshlayoutDirection) {
        int pageNumber = 1;
        // Read before any change so a failed load-more can restore the page it started from.
        final String previousPage = params.get("page");
        if (swipyrefreshlayoutDirection == 17) {
            mSwipeRefreshLayout.setRefreshing(true);
            // A refresh always restarts at page 1, so the next load-more asks for page 2.
            params.put("page", String.valueOf(pageNumber));
        } else {
            try {
                // For example, stored page "2" gives a request for page 3. The stored value moves
                // forward here, before the response arrives, and moves back if the request fails.
                pageNumber = Integer.parseInt(params.get("page"));
                pageNumber += 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }

            // Ends the analytics page session while "page_index" still names the previous page;
            // the refresh path ends it in the refresh listener instead.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
            params.put("page", Integer.toString(pageNumber));
        }
        eventData.put("page_index", params.get("page"));
        DecorationCaseBiz decorationCaseBiz = new DecorationCaseBiz(mContext.getApplicationContext());
        decorationCaseBiz.getSubjectUserList(params, new Observer<BaseResponse<BaseListResponseData<LikeUserList>>>() {
            @Override
            public void onCompleted() {
                // Runs after a completed request, clearing both the pull spinner and the adapter's
                // load-more footer.
                mSwipeRefreshLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                    adapter.loadMoreFail();
                    // Only a load-more rolls the page back; a refresh leaves it at "1".
                    if (swipyrefreshlayoutDirection == 34) {
                        params.put("page", previousPage);
                    }
                    // The network error text goes into the empty view only when nothing is listed;
                    // a non-empty list keeps its rows and shows just the toast.
                    if (adapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.network_connect_failed));
                        emptyView.setEmptyViewSubTitle(getResources().getString(R.string.network_connect_failed_tip));
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
                } catch (Exception e1) {
                    // Any exception raised while updating the views here is logged and not
                    // rethrown.
                    JLog.e("onError", e1.toString());
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<LikeUserList>> response) {
                // Only the code "1000" counts as success; any other code takes the description
                // branch below.
                if ("1000".equals(response.getCode())) {
                    List<LikeUserList> users = response.getData().getList();
                    // For a load-more, the list is at its end when the rows already shown reach
                    // the server's total count or the page comes back empty. Example: total 30,
                    // page size 24; page 2 brings 6 rows, so the list grows to 30; the next
                    // load-more sees 30 >= 30 and stops.
                    if (swipyrefreshlayoutDirection == 34
                            && (adapter.getData().size() >= response.getData().getCount() ||
                            (users != null && users.size() == 0))) {
                        ToastView.showAutoDismiss(getContext(), mContext.getString(R.string.no_more_data));
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                        // Returning here skips loadMoreComplete and the empty-view update; further
                        // load-more requests are switched off.
                        return;
                    } else if (users != null) {
                        if (swipyrefreshlayoutDirection == 17) {
                            // A refresh replaces all rows and scrolls back to the top, whereas a
                            // load-more appends.
                            adapter.setNewData(users);
                            recyclerView.smoothScrollToPosition(0);
                        } else {
                            adapter.addData(users);
                        }
                    }
                    adapter.loadMoreComplete();
                    if (adapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.filter_no_data));
                        emptyView.setEmptyViewSubTitleGone();
                    }
                } else {
                    // For a failure code the server's description is shown as a toast if rows are
                    // listed, otherwise as the empty view's title.
                    if (adapter.getData().size() != 0) {
                        ToastView.showAutoDismiss(getContext(), response.getDescription());
                    } else {
                        emptyView.setEmptyViewTitle(response.getDescription());
                        emptyView.setEmptyViewSubTitleGone();
                    }
                }
            }
        });

    }


    /**
     * mID must already be read from the arguments; pages hold 24 users each.
     */
    private void initParams() {
        params = new HashMap<>();
        params.put("action", "get_subject_user_list");
        params.put("page", "1");
        params.put("page_size", "24");
        params.put("subject_id", mID);
        eventData.put("id", mID);
        eventData.put("page_index", "1");
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_user_list);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        mSwipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull ends the current analytics page session before reloading page 1.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
                fetchLikeUsers(17);
            }
        });
        // Only the top edge triggers the layout's refresh; paging comes from the adapter's
        // load-more instead.
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        adapter = new LikeUserAdapter();
        // Load-more fires while 2 items are still left below, before the user reaches the last
        // row.
        adapter.setPreLoadNumber(2);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                fetchLikeUsers(34);
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Uses the fragment's adapter field, since the callback parameter of the same name
                // hides it.
                LikeUserList likeUser = LikeUserFragment.this.adapter.getData().get(i);
                Intent intent = new Intent(getActivity(),OtherCollectionActivity.class);
                // These extra keys match the ones OtherCollectionActivity reads in onCreate.
                intent.putExtra("useid",likeUser.getUser_base_id());
                intent.putExtra("username",likeUser.getUser_nickname());
                intent.putExtra("user_url",likeUser.getUser_imgfile());
                intent.putExtra("user_url_L",likeUser.getUser_imgfile_l());
                startActivity(intent);
            }
        });

        emptyView = new EmptyView(getActivity());
        // The adapter shows this view while it has no rows; the fetch callbacks set its title and
        // subtitle.
        adapter.setEmptyView(emptyView);

    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        // The header belongs to the host activity, so the cast requires the fragment to be hosted
        // by LikeUserActivity.
        if (getActivity() != null) {
            headView = ((LikeUserActivity)getActivity()).getHead();
            headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
            headView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
            headView.setTitle("收藏的人");
            int backIcon = R.drawable.back_white;
            // These two app names get the gray back icon; every other app gets the white one.
            if(RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")){
                backIcon = R.drawable.back_gray;
            }
            headView.setLeftBtn(backIcon, new HeadView.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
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
        // Without arguments mID stays null, and so does the "subject_id" request parameter.
        if(getArguments() != null){
            mID = getArguments().getString("subjectId");
        }

        // Order matters: fetchLikeUsers needs both the params map and the views, so both are set
        // up before the first load.
        initParams();
        initViews(view);
        initHead();

        fetchLikeUsers(17);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Pairs analytics sessions with visibility: starts one when shown, ends one with the
        // current payload when hidden.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
        }
    }
}
