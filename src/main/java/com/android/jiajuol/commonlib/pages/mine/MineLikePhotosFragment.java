/*
 * Shows the signed-in user's liked photos in a two-column staggered grid. The whole list is
 * reloaded on pull-down, when the page becomes visible, on a RefreshEvent and on an error-page
 * retry, and each of these goes through fetchFavouritePhotos. A successful fetch replaces the
 * adapter's data. Any other result leaves the data in place and, when the list is empty, fills the
 * shared EmptyView with a login prompt, network failure text or the server's description.
 * Load-more is answered at once with loadMoreEnd, so no further page is requested. Like counts are
 * patched in place from AddFavNumGalleryEvent, and the fragment stays registered on the default
 * EventBus from onCreateView until onDestroyView.
 */
package com.android.jiajuol.commonlib.pages.mine;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.callbacks.RefreshEvent;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.pages.adapter.GalleryLibraryRecyclerAdpterNew;
import com.android.jiajuol.commonlib.pages.views.EmptyView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

/**
 * 我的 收藏图片
 */

public class MineLikePhotosFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener,SwipyRefreshLayout.OnRefreshListener{

    private static final String TAG = "MineLikePhotosFragment";
    private RecyclerView gridview;
    private GalleryLibraryRecyclerAdpterNew adapter;


    private SwipyRefreshLayout mSwipeRefreshLayout;
    private int direction;
    private final static int PULL_DOWN_REFRESH = 0X11;
    private final static int PULL_UP_LOAD_MORE = 0X22;
    private EmptyView emptyView;



    private boolean isStartPos = true;
    private float mFirstY;
    private float mCurrentY;
    private int mTouchSlop;

    /**
     * Requests the full liked-photo list and routes the result into the adapter and the empty
     * view. adapter, mSwipeRefreshLayout and emptyView must already be assigned, so this can only
     * run after initViews has built them.
     */
    private void fetchFavouritePhotos(int mode) {
        // Logged-out users get no request: the spinner is stopped, the load-more footer is marked
        // failed and the empty view switches to the login prompt.
        if (!LoginUtil.isUserLogin(getContext())){
            mSwipeRefreshLayout.setRefreshing(false);

            adapter.loadMoreFail();

            emptyView.setEmptyViewTitle("登录之后享有更多功能");
            emptyView.setEmptyViewImageResource(R.drawable.unlogin);
            return;
        }
        new MineBiz(getActivity()).getMineLikePhotos(new Observer<BaseResponse<List<Photo>>>() {

            @Override
            public void onCompleted() {

                // onCompleted and onError both stop the spinner, so the refresh indicator clears
                // whether the request ends normally or with an error.
                mSwipeRefreshLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                // Any exception thrown while updating views or showing the toast is logged here
                // instead of escaping the Rx callback.
                try {
                    mSwipeRefreshLayout.setRefreshing(false);

                    adapter.loadMoreFail();

                    // Empty-view text changes only when nothing is listed. If photos are already
                    // shown, the old list stays and only the toast below reports the failure.
                    if (adapter.getData().size() == 0) {
                        if (LoginUtil.isUserLogin(getContext())){
                            emptyView.setEmptyViewTitle(getResources().getString(R.string.network_connect_failed));
                            emptyView.setEmptyViewSubTitle(getResources().getString(R.string.network_connect_failed_tip));
                        }else {
                            emptyView.setEmptyViewTitle("登录之后享有更多功能");
                            emptyView.setEmptyViewImageResource(R.drawable.unlogin);
                        }
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(getContext().getApplicationContext(), e);
                } catch(Exception ee) {
                    JLog.e("onError",ee.toString());
                }
            }

            @Override
            public void onNext(BaseResponse<List<Photo>> response) {
                // Code "1000" is the only response treated as success. Any other code keeps the
                // current list untouched.
                if ("1000".equals(response.getCode())) {
                    List<Photo> data = response.getData();
                    // Null or empty data clears the list, so after unliking the last photo the
                    // empty view is shown.
                    adapter.setNewData(data != null ? data : new ArrayList<Photo>());
                    if(adapter.getData().size() == 0){
                        emptyView.setEmptyViewTitle(getString(R.string.no_like_case_title));
                        emptyView.setEmptyViewSubTitle(getString(R.string.no_like_case_subtitle));
                    }
                } else {
                    // On a failed code, an empty list shows the server description, or the login
                    // prompt if the session is gone. A non-empty list keeps its photos and shows
                    // the description as a toast instead.
                    if (adapter.getData().size() == 0){
                        if (LoginUtil.isUserLogin(getContext())){
                            emptyView.setEmptyViewTitle(response.getDescription());
                        }else {
                            emptyView.setEmptyViewTitle("登录之后享有更多功能");
                            emptyView.setEmptyViewImageResource(R.drawable.unlogin);
                        }
                    }else {
                        ToastView.showAutoDismiss(getContext(), response.getDescription());
                    }
                }
            }
        });
    }

    private void initViews(View view) {
        gridview = (RecyclerView) view.findViewById(R.id.gridview_library_photo);
        gridview.setHasFixedSize(true);
        // Two columns laid out vertically. setHasFixedSize tells the RecyclerView that its own
        // size does not depend on adapter content.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        gridview.setLayoutManager(staggeredGridLayoutManager);

        mSwipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Only the top edge triggers onRefresh, so pulling at the bottom does not reload.
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        adapter = new GalleryLibraryRecyclerAdpterNew(false);
        // Asks for more when 3 items remain before the end of the list; onLoadMoreRequested then
        // closes the request at once.
        adapter.setPreLoadNumber(3);
        gridview.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, gridview);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Reads the adapter's list at click time, so position indexes the data shown after
                // the latest setNewData.
                List<Photo> datas = adapter.getData();
                // A tap on the ll_container child toggles the like for that photo. Any other child
                // opens the image viewer with the whole list and the tapped position.
                if (view.getId() == R.id.ll_container) {
                    new ImageLikeHelp(mContext, view, getPageId()).likePhoto(datas.get(position).getPhoto_id(), datas.get(position).getLabel());
                } else {
                    UmengEventUtil.onEvent(getContext(), "clickInspirationList");
                    ImageViewActivity.startActivity(getActivity(),datas,position,"picture",new HashMap<>());
                }
            }
        });

        // The empty view is attached once; fetchFavouritePhotos later changes its title, subtitle
        // and image.
        emptyView = new EmptyView(getContext());
        adapter.setEmptyView(emptyView);

        // The first fetch runs last, after adapter, refresh layout and empty view are assigned,
        // because every branch of fetchFavouritePhotos touches them.
        fetchFavouritePhotos(PULL_DOWN_REFRESH);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_love_photo, container, false);
        // Registration here is paired with unregister in onDestroyView, so events are handled only
        // while the view and adapter exist.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onLoadMoreRequested() {
        // Every load-more request is ended immediately, so the footer shows its end state and the
        // list holds only what the last fetch returned.
        adapter.loadMoreEnd();
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        //下拉刷新 ，则reload整个页面
        fetchFavouritePhotos(PULL_DOWN_REFRESH);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
       fetchFavouritePhotos(PULL_DOWN_REFRESH);
    }

    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent event) {
        // Every item with the matching photo id is updated, so duplicates stay in sync.
        // photo_fav_nums must hold a decimal integer string, since it is parsed with
        // Integer.parseInt.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (event.photoId.equals(adapter.getData().get(i).getPhoto_id())) {
                int count = Integer.parseInt(adapter.getData().get(i).getPhoto_fav_nums());
                // Status 1 adds one, and -1 removes one but never goes below zero: "5" becomes
                // "4", while "0" stays "0". Any other status writes the count back unchanged.
                if (event.status == 1) {
                    count++;
                } else if (event.status == -1) {
                    count--;
                    count = Math.max(0, count);
                }
                adapter.getData().get(i).setPhoto_fav_nums(String.valueOf(count));
            }
        }
        // The whole list is redrawn even when no item matched.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void reloadErrorPage() {
        super.reloadErrorPage();
        // A retry from the error page reuses the pull-down path and reloads the full list.
        onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    public String getPageId() {
        return "mine_photo_list";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // The list is refetched each time the page becomes visible. The null checks skip this
        // while the view hierarchy is not yet built.
        if (isVisibleToUser){
            AnalyzeAgent.getInstance().onPageStart();
            if(mSwipeRefreshLayout!=null && gridview!=null){
                fetchFavouritePhotos(PULL_DOWN_REFRESH);
            }
        }else {
            // On hide, the page end is reported with the user id, or with empty user_id and
            // page_index strings for a logged-out user.
            AnalyEventMap map = new AnalyEventMap();
            if(LoginUtil.isUserLogin(mContext)){
                map.put("user_id",LoginUtil.getUserId(mContext));
            }else {
                map.put("user_id","");
                map.put("page_index","");
            }
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), map);
        }
    }

    /**
     * Can be called at any time; before initViews assigns the layout, it has no effect.
     */
    public void setRefreshEnabled(boolean enabled){
        if (mSwipeRefreshLayout!=null){
            mSwipeRefreshLayout.setEnabled(enabled);
        }
    }
}
