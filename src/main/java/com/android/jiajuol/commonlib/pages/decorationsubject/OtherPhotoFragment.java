/*
 * Shows one user's favorited photos in a two-column staggered grid, loading them page by page
 * through GalleryBiz with a shared params map. onViewCreated must run in this order: read the
 * arguments, build params, wire the views, then fetch page 1. Pull-down reloads page 1 and
 * replaces the list, and the adapter's load-more appends the next page. The "new_mine_fragment"
 * argument selects which of two analytics maps gets page-index and user fields. EventBus favorite
 * events update the like counts already on screen.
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
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.pages.adapter.GalleryLibraryRecyclerAdpterNew;
import com.android.jiajuol.commonlib.pages.expandtab.ExpandTabView;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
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

/**
 * 其他tab的收藏图片
 */
public class OtherPhotoFragment extends BaseFragment {
    private static final String TAG = OtherFragment.class.getSimpleName();
    private RecyclerView gridview;
    /**
     * Request query shared by every fetch; its "page" entry is the paging cursor, and the same map
     * is handed to ImageViewActivity.
     */
    private Map<String, String> params;
    private ExpandTabView expand_tab;
    private SwipyRefreshLayout swipeToLoadLayout;
    /**
     * Action codes passed to fetchGalleryLibraryPhotos to choose between reset-to-first-page and
     * append-next-page behavior.
     */
    private static final int PULL_DOWN_REFRESH = 17;
    private static final int PULL_UP_LOAD_MORE = 18;
    private static final int FETCH_TYPE_ITEM = 19;
    private GalleryLibraryRecyclerAdpterNew adapter;
    /**
     * Only one of the two event maps is filled, depending on whether newMineFragment equals
     * "new_mine_fragment".
     */
    private AnalyEventMap eventData = new AnalyEventMap();

    private String userId;

    private AnalyEventMap currentEventData = new AnalyEventMap();
    private String newMineFragment;

    @Override
    public String getPageId() {
        return "user_favorite_photo_list";
    }

    /**
     * Requests 24 photos per page starting at page 1 for userId, so getBundleData must already
     * have run.
     */
    private void initParams() {
        params = new HashMap<>();
        params.put("action", "get_user_photo_list");
        params.put("page", "1");
        params.put("page_size", "24");
        params.put("user_base_id", userId);
        if (!TextUtils.isEmpty(newMineFragment) && newMineFragment.equals("new_mine_fragment")) {
            currentEventData.put("user_id", userId);
            currentEventData.put("page_index", "1");
        } else {
            eventData.put("user_id", userId);
            eventData.put("page_index", "1");
        }
    }

    private void initViews(View view) {
        gridview = (RecyclerView) view.findViewById(R.id.gridview_library_photo);
        // 刷新控件
        swipeToLoadLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        swipeToLoadLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        swipeToLoadLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
                }
            }
        });
        // Only the top edge triggers the swipe layout; loading more at the bottom is driven by the
        // adapter's load-more listener instead.
        swipeToLoadLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        adapter = new GalleryLibraryRecyclerAdpterNew(false);
        gridview.setHasFixedSize(true);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridview.setLayoutManager(mLayoutManager);
        gridview.setAdapter(adapter);
        // Turns off load-more while the items do not fill the RecyclerView, so a short first page
        // does not immediately request page 2.
        adapter.disableLoadMoreIfNotFullPage(gridview);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                fetchGalleryLibraryPhotos(PULL_UP_LOAD_MORE);
            }
        }, gridview);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // A tap on the ll_container child likes the photo at that position; a tap on any
                // other child opens the full-screen viewer with the whole current list, the tapped
                // index and the same params map.
                if (view.getId() == R.id.ll_container) {
                    new ImageLikeHelp(mContext, view, getPageId()).likePhoto(adapter.getData().get(i).getPhoto_id(), adapter.getData().get(i).getLabel());
                } else {
                    UmengEventUtil.onEvent(getContext(), "clickInspirationList");
                    ImageViewActivity.startActivity(OtherPhotoFragment.this.getActivity(), adapter.getData(), i, "picture", params);
                }
            }
        });
        expand_tab = (ExpandTabView) view.findViewById(R.id.expand_tab);
        expand_tab.setVisibility(View.GONE);
        ((HeadView) view.findViewById(R.id.head_view)).setVisibility(View.GONE);
        initErrorPage(view);//增加错误页面
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_library, container, false);
        // Registration here is paired with unregistering in onDestroyView, so each created view
        // registers once; EventBus rejects a second registration of the same subscriber.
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
        getBundleData();
        initParams();
        initViews(view);
        fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
    }

    private void fetchGalleryLibraryPhotos(final int action) {
        // Saved before the page entry is changed so onError can roll a failed load-more back to
        // this value.
        final String previousPage = params.get("page");
        int page = 1;
        if (action == PULL_DOWN_REFRESH) {
            // Refresh always resets the cursor to "1" and shows the spinner; the analytics page
            // index follows the cursor.
            swipeToLoadLayout.setRefreshing(true);

            params.put("page", "1");
            if (!TextUtils.isEmpty(newMineFragment) && newMineFragment.equals("new_mine_fragment")) {
                currentEventData.put("page_index", params.get("page"));
            } else {
                eventData.put("page_index", params.get("page"));
            }
        } else {
            try {
                // Advances the cursor, e.g. "2" becomes 3; if the stored value does not parse,
                // page stays 1 and the error is only logged.
                page = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
            if (!TextUtils.isEmpty(newMineFragment) && newMineFragment.equals("new_mine_fragment")) {
                // Reports the end of the page index held so far before that index is replaced with
                // the new page number below.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), currentEventData);
            } else {
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
            }
            // The page is written into params before the request starts; a failed load-more puts
            // the previous page back.
            params.put("page", Integer.toString(page));
            if (!TextUtils.isEmpty(newMineFragment) && newMineFragment.equals("new_mine_fragment")) {
                currentEventData.put("page_index", params.get("page"));
            } else {
                eventData.put("page_index", params.get("page"));
            }
        }

        GalleryBiz galleryBiz = new GalleryBiz(mContext.getApplicationContext());
        galleryBiz.getGalleryLibraryPhotos(params, new Observer<BaseResponse<BaseListResponseData<Photo>>>() {
            @Override
            public void onCompleted() {
                // Runs after a normal completion and stops both the pull-down spinner and the
                // adapter's load-more footer.
                swipeToLoadLayout.setRefreshing(false);
                adapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                try {
                    swipeToLoadLayout.setRefreshing(false);
                    adapter.loadMoreFail();
                    // Only load-more restores the previous page; a failed refresh leaves the
                    // cursor at "1".
                    if (action == PULL_UP_LOAD_MORE) {
                        params.put("page", previousPage);
                    }
                    // The full error page appears only when nothing is listed; the network toast
                    // is shown in every case.
                    if (adapter.getData().size() == 0) {
                        showErrorPage(0);
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(OtherPhotoFragment.this.mContext.getApplicationContext(), e);
                } catch (Exception e1) {
                    JLog.e("onError", e1.toString());
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<Photo>> response) {
                //success
                if ("1000".equals(response.getCode())) {
                    List<Photo> mList = response.getData().getList();
                    // Compares the server's total with the items held before this page is added.
                    // With a total of 30 and 24 items held, loading continues; on the next request
                    // 30 items are held, so the no-more toast shows and load-more is turned off.
                    if (action == PULL_UP_LOAD_MORE && response.getData().getCount() <= adapter.getData().size()) {
                        ToastView.showAutoDismiss(getContext(), mContext.getString(R.string.no_more_data));
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                    }
                    if (mList != null) {
                        // A refresh replaces the adapter's data while load-more appends; a null
                        // list leaves the current items untouched.
                        if (action == PULL_DOWN_REFRESH) {
                            adapter.setNewData(mList);
                        } else {
                            adapter.addData(mList);
                        }
                        // After a refresh with results, scrolls back to the first item so the new
                        // page 1 is in view.
                        if (action == PULL_DOWN_REFRESH && adapter.getData().size() > 0) {
                            gridview.smoothScrollToPosition(0);
                        }
                    }
                    // Chooses between the empty-favorites message and hiding the error page from
                    // the total after this response is merged.
                    if (adapter.getData().size() == 0) {
                        //没有数据显示没有相关数据
                        setErrorText("暂无收藏", "");
                    } else {
                        hideErrorPage();
                    }
                } else {//后台返回错误
                    // With an empty grid the server's description goes onto the error page and the
                    // secondary tip is hidden; otherwise the grid is kept and the description
                    // appears as a toast.
                    if (adapter.getData().size() == 0) {
                        tv_network_connect_failed.setText(response.getDescription());
                        tv_net_failed_tips.setVisibility(View.GONE);
                        if (null != errorPage) {
                            errorPage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastView.showAutoDismiss(getContext(), response.getDescription());
                    }
                }
            }
        });
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        // The arguments Bundle must be present; the user id is read under the key "useid" exactly
        // as written.
        userId = bundle.getString("useid");
        newMineFragment = bundle.getString("new_mine_fragment");
    }

    @Override
    protected void reloadErrorPage() {
        super.reloadErrorPage();
        // Retrying from the error page reloads from page 1 as a fresh refresh.
        fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeForInit) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeForInit);
        // Becoming visible starts page timing; becoming hidden ends it with the selected event
        // map.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            if (!TextUtils.isEmpty(newMineFragment) && newMineFragment.equals("new_mine_fragment")) {
                // In new-mine mode the user id is refreshed from the login state; when logged out,
                // both the user id and the page index are cleared before reporting.
                if (LoginUtil.isUserLogin(mContext)) {
                    currentEventData.put("user_id", LoginUtil.getUserId(mContext));
                } else {
                    currentEventData.put("user_id", "");
                    currentEventData.put("page_index", "");
                }
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), currentEventData);
            } else {
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventData);
            }
        }
    }

    /**
     * 点喜欢数据
     */
    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent favEvent) {
        // Every list entry whose photo id matches is updated, not just the first. Status 1 adds
        // one and status -1 subtracts one with a floor of 0, so "0" stays "0"; any other status
        // writes the count back unchanged.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (favEvent.photoId.equals(adapter.getData().get(i).getPhoto_id())) {
                int num = Integer.parseInt(adapter.getData().get(i).getPhoto_fav_nums());
                if (favEvent.status == 1) {
                    num++;
                } else if (favEvent.status == -1) {
                    num--;
                    num = Math.max(0, num);
                }
                adapter.getData().get(i).setPhoto_fav_nums(String.valueOf(num));
            }
        }
        // Rebinds all rows even when no id matched, so the displayed counts follow the updated
        // models.
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns pull-to-refresh on or off for the swipe layout; calls made before initViews has
     * created it are ignored.
     */
    public void setEnabled(boolean enable) {
        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setEnabled(enable);
        }
    }
}
