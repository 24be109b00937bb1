/*
 * Lists the cases the logged-in user has liked, with pull-down refresh and an empty view for the
 * no-data, error and logged-out cases. initViews builds the list and starts the first fetch.
 * Pull-down refresh, load-more, RefreshEvent and reloadErrorPage all go through
 * fetchDecorationCases, whose Subscriber callbacks update the adapter data, the empty view and the
 * refresh spinner. EventBus registration lasts from onCreateView to onDestroyView and delivers
 * like-count changes and refresh requests. MineFragment calls setRefreshEnabled to turn swiping on
 * or off as its app bar expands or collapses.
 */
package com.android.jiajuol.commonlib.pages.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.callbacks.RefreshEvent;
import com.android.jiajuol.commonlib.pages.adapter.MineLikeSubjectListAdapter;
import com.android.jiajuol.commonlib.pages.views.EmptyView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class MineLikeCaseFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipyRefreshLayout.OnRefreshListener {
    private static final String TAG = "MineLikeCaseFragment";
    private RecyclerView listview;
    private MineLikeSubjectListAdapter adapter;
    private SwipyRefreshLayout mSwipeRefreshLayout;
    private EmptyView emptyView;
    private float mCurrentY;
    private float mFirstY;
    private int mTouchSlop;
    private int direction;
    private boolean isRefreshing;


    /**
     * 获取我收藏的案例
     *
     * @param action
     */
    private void fetchDecorationCases(int action) {

        // When logged out, no request is made: the spinner and load-more are stopped and the empty
        // view shows the login prompt.
        if (!LoginUtil.isUserLogin(getContext())) {
            mSwipeRefreshLayout.setRefreshing(false);
            adapter.loadMoreFail();
            emptyView.setEmptyViewTitle("登录之后享有更多功能");
            emptyView.setEmptyViewImageResource(R.drawable.unlogin);

            return;
        }
        MineBiz mineBiz = new MineBiz(getActivity());
        // The whole liked list comes back in one response, so these callbacks only set data and
        // view state and never append pages.
        mineBiz.getMineLikeCase(new Subscriber<BaseResponse<List<DecorationCase>>>() {
            @Override
            public void onCompleted() {
                mSwipeRefreshLayout.setRefreshing(false);
                // Ends load-more and turns it off after every completed request, so scrolling to
                // the bottom does not ask for more.
                adapter.loadMoreEnd();
                adapter.setEnableLoadMore(false);
            }

            @Override
            public void onError(Throwable e) {
                // Any exception raised while updating views, such as getContext() returning null
                // once the fragment is detached, is logged and not rethrown.
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                    adapter.loadMoreFail();
                    // The empty view text only matters when no rows are shown; the toast below is
                    // shown in either case.
                    if (adapter.getData().size() == 0) {
                        if (LoginUtil.isUserLogin(getContext())) {
                            emptyView.setEmptyViewTitle(getResources().getString(R.string.network_connect_failed));
                            emptyView.setEmptyViewSubTitle(getResources().getString(R.string.network_connect_failed_tip));
                        } else {
                            emptyView.setEmptyViewTitle("登录之后享有更多功能");
                            emptyView.setEmptyViewImageResource(R.drawable.unlogin);
                        }
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(getContext().getApplicationContext(), e);
                } catch (Exception ex) {
                    JLog.e("onError", ex.toString());
                }

            }

            @Override
            public void onNext(BaseResponse<List<DecorationCase>> response) {
                //加载成功
                if ("1000".equals(response.getCode())) {
                    final List<DecorationCase> responseList = response.getData();
                    // A non-empty result replaces the list. A null or empty result clears
                    // the rows already shown.
                    if (responseList != null && responseList.size() > 0) {
                        adapter.setNewData(responseList);

                    } else {
                        adapter.setNewData(new ArrayList<DecorationCase>());
                    }
                    if (adapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getString(R.string.no_like_case_title));
                        emptyView.setEmptyViewSubTitle(getString(R.string.no_like_case_subtitle));
                    }
                } else {
                    // An error with an empty list goes into the empty view; with rows already
                    // shown, it is shown as a toast and the rows are kept.
                    if (adapter.getData().size() == 0) {
                        if (LoginUtil.isUserLogin(getContext())) {
                            emptyView.setEmptyViewTitle(response.getDescription());
                        } else {
                            emptyView.setEmptyViewTitle("登录之后享有更多功能");
                            emptyView.setEmptyViewImageResource(R.drawable.unlogin);
                        }
                    } else {
                        ToastView.showAutoDismiss(getContext(), response.getDescription());
                    }
                }
            }
        });

    }

    private void initViews(View view) {
        listview = (RecyclerView) view.findViewById(R.id.listview_cases);
        listview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listview.setLayoutManager(layoutManager);
        mSwipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_D2451F,
                R.color.color_D2451F);
        mSwipeRefreshLayout.setOnRefreshListener(this);//  添加此代码,用于设置加载刷新
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        adapter = new MineLikeSubjectListAdapter();
        // Asks for more when the user scrolls within three items of the end.
        adapter.setPreLoadNumber(3);
        listview.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, listview);
        // Created once here; the fetch callbacks later change its title, subtitle and image to fit
        // each outcome.
        emptyView = new EmptyView(getContext());
        adapter.setEmptyView(emptyView);

        fetchDecorationCases(17);//开始加载数据之前，默认先刷新列表
    }


    @Override
    public String getPageId() {
        return "mine_case_list";
    }

    /**
     * Every row whose subject id matches is updated, because the loop does not stop at the first
     * match. The stored count is a string and is parsed, so a non-numeric value throws. Example:
     * "5" with status 1 becomes "6"; "0" with status -1 becomes -1 and is clamped to "0". Any
     * other status writes the count back unchanged.
     */
    @Subscribe
    public void onAddFavEvent(AddFavNumCaseEvent event) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (event.message.equals(adapter.getData().get(i).getSubject_id())) {
                int favNum = Integer.parseInt(adapter.getData().get(i).getSubject_fav_nums());
                if (event.status == 1) {//status等于1代表喜欢加1,
                    favNum += 1;
                } else if (event.status == -1) {//status等于-1代表取消喜欢减1,
                    favNum -= 1;
                    favNum = Math.max(0, favNum);
                }

                adapter.getData().get(i).setSubject_fav_nums(String.valueOf(favNum));

            }
        }
        // Called even when no row matched.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_like_case, container, false);
        // Registered here and unregistered in onDestroyView, so events also arrive while this page
        // is off screen or paused.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onLoadMoreRequested() {
        fetchDecorationCases(34);
    }

    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
        fetchDecorationCases(17);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        fetchDecorationCases(17);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);

        // Starts page timing when the page becomes visible; on hide, the page end is sent with the
        // user id, or with null user_id and page_index when logged out.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {

            AnalyEventMap eventMap = new AnalyEventMap();
            if (LoginUtil.isUserLogin(mContext)) {
                eventMap.put("user_id", LoginUtil.getUserId(mContext));
            } else {
                eventMap.put("user_id", null);
                eventMap.put("page_index", null);
            }
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
        }

    }

    @Override
    protected void reloadErrorPage() {
        super.reloadErrorPage();
        // Retrying from the error page does the same thing as a pull-down refresh.
        onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    public void setRefreshEnabled(boolean enabled) {
        // Null until onViewCreated has run, and a call before then is ignored.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enabled);
        }

    }
}
