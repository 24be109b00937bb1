/*
 * Loads one user's photos page by page into a two-column staggered grid, with pull-to-refresh at
 * the top and load-more at the bottom. onViewCreated reads the arguments, builds the shared
 * requestParams map, wires the views and then runs a refresh. loadPhotos rewrites the "page" entry
 * before each request and puts it back if a load-more fails. Two analytics maps record the user id
 * and page index, chosen by whether the "new_mine_fragment" argument equals that same string, and
 * each page change, refresh or hide reports a page end with the chosen map. Favourite-count events
 * from the EventBus update matching items in place.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.decorate.gallery.lorlaren.com.JApplication;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.ImageViewActivity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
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

public class OtherFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    private static final String LOG_TAG = OtherFragment.class.getSimpleName();

    /**
     * Shared request parameters, where "page" holds the last page requested. ImageViewActivity
     * receives this same map when an item is opened.
     */
    private Map<String, String> requestParams;
    private String userId;    private ExpandTabView expandTab;
    private RecyclerView recyclerView;
    private GalleryLibraryRecyclerAdpterNew galleryAdapter;
    private SwipyRefreshLayout refreshLayout;
    private String mineFragmentFlag;
    /**
     * Used when the flag does not match; mineAnalyEventMap is used when it does.
     */
    private AnalyEventMap analyEventMap = new AnalyEventMap();
    private AnalyEventMap mineAnalyEventMap = new AnalyEventMap();

    /**
     * 读取传入参数
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        userId = bundle.getString("useid");
        mineFragmentFlag = bundle.getString("new_mine_fragment");
    }
    /**
     * 加载图片，17 为刷新，18 为加载更多
     */
    private void loadPhotos(final int loadType) {
        // Kept so that a failed load-more can restore the page it replaced. A refresh does not
        // restore it.
        final String previousPage = requestParams.get("page");
        int pageNum = 1;
        // Refresh, e.g. after pages 1 to 3 were loaded: the spinner is shown, page is reset to "1"
        // and recorded as page_index, and the reply replaces the list.
        if (loadType == 17) {
            refreshLayout.setRefreshing(true);
            requestParams.put("page", "1");
            if (!TextUtils.isEmpty(mineFragmentFlag) && mineFragmentFlag.equals("new_mine_fragment")) {
                mineAnalyEventMap.put("page_index", requestParams.get("page"));
            } else {
                analyEventMap.put("page_index", requestParams.get("page"));
            }
        } else {
            try {
                // Load more, e.g. from page "3": pageNum becomes 4 and the request asks for "4".
                // If the stored page cannot be parsed, the error is logged and pageNum stays 1.
                pageNum = Integer.parseInt(requestParams.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(LOG_TAG, e.toString());
            }
            if (!TextUtils.isEmpty(mineFragmentFlag) && mineFragmentFlag.equals("new_mine_fragment")) {
                // Closes the analytics page for the page just shown while it still carries its old
                // page_index, before the index moves forward.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), mineAnalyEventMap);//页面数据记录，翻页分页动作
            } else {
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);//页面数据记录，翻页分页动作
            }
            requestParams.put("page", Integer.toString(pageNum));
            if (!TextUtils.isEmpty(mineFragmentFlag) && mineFragmentFlag.equals("new_mine_fragment")) {
                mineAnalyEventMap.put("page_index", requestParams.get("page"));
            } else {
                analyEventMap.put("page_index", requestParams.get("page"));
            }
        }

        GalleryBiz bizSearchPhotos = new GalleryBiz(JApplication.appContext);
        bizSearchPhotos.getGalleryLibraryPhotos(requestParams, new rx.Observer<BaseResponse<BaseListResponseData<Photo>>>() {
            @Override
            public void onCompleted() {
                // Runs after a reply, clearing both the refresh spinner and the adapter's
                // load-more state.
                refreshLayout.setRefreshing(false);
                galleryAdapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                // Putting the old page back, e.g. "4" back to "3", makes the next load-more ask
                // for "4" again rather than skip it.
                if (loadType == 18) {
                    requestParams.put("page", previousPage);
                }
                try {
                    refreshLayout.setRefreshing(false);
                    galleryAdapter.loadMoreComplete();
                    galleryAdapter.loadMoreFail();
                    // The error page appears only when nothing has loaded yet. Otherwise the
                    // loaded items stay and only a toast is shown.
                    if (galleryAdapter.getData().size() == 0) {
                        showErrorPage(0);
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(JApplication.getInstance(), e);
                } catch (Exception err) {
                    JLog.e("onError", err.toString());
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<Photo>> rsl) {
                if ("1000".equals(rsl.getCode())) {
                    List<Photo> list = rsl.getData().getList();
                    // Compares the items already held, before this page is added, with the total
                    // count in the reply. For example, with a count of 30, holding 24 just adds
                    // the page, while holding 30 or more shows the no-more-data toast and turns
                    // load-more off. The list is still added afterwards if it is non-null.
                    if (loadType == 18 && galleryAdapter.getData().size() >= rsl.getData().getCount()) {
                        ToastView.showAutoDismiss(getContext(), mContext.getString(R.string.no_more_data));
                        galleryAdapter.loadMoreEnd();
                        galleryAdapter.setEnableLoadMore(false);
                    }
                    if (null != list) {
                        // A refresh replaces the current items, even when the list is empty.
                        if (loadType == 17) {
                            galleryAdapter.setNewData(list);
                            // Scrolls back to the top so the refreshed first page is seen from its
                            // start.
                            recyclerView.smoothScrollToPosition(0);
                        } else {
                            galleryAdapter.addData(list);
                        }
                    }
                    // showErrorPage(1) is used when the adapter holds nothing after this reply.
                    // Any error page is hidden once there are items.
                    if (galleryAdapter.getData().size() == 0) {
                        showErrorPage(1);
                    } else {
                        hideErrorPage();
                    }
                }else{
                    // For any code other than "1000": with no items, the error page shows the
                    // reply's description and hides the secondary tip; with items loaded, the
                    // description is only toasted.
                    if(galleryAdapter.getData().size() == 0){
                        tv_network_connect_failed.setText(rsl.getDescription());
                        tv_net_failed_tips.setVisibility(View.GONE);
                        if (null != errorPage) {
                            errorPage.setVisibility(View.VISIBLE);
                        }
                    }else{
                        ToastView.showAutoDismiss(getContext(),rsl.getDescription());

                    }

                }
            }
        });
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.gridview_library_photo);
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SwipyRefreshLayout)rootView.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        refreshLayout.setOnRefreshListener(this);
        // Only the top direction is set here; paging at the bottom comes from the adapter's
        // load-more listener.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        galleryAdapter = new GalleryLibraryRecyclerAdpterNew(false);
        recyclerView.setAdapter(galleryAdapter);
        galleryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Reached when the list is scrolled to its end while load-more is enabled.
                loadPhotos(18);
            }
        }, recyclerView);
        //子view里面的点击响应监听
        galleryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on the like container likes the photo through ImageLikeHelp. A tap on any
                // other child view opens the image viewer with the whole list, the tapped position
                // and requestParams.
                if (view.getId()==R.id.ll_container){
                    Photo photo = (Photo) adapter.getData().get(position);
                    new ImageLikeHelp(mContext,view,getPageId()).likePhoto(photo.getPhoto_id(),photo.getLabel());
                }else {
                    List<Photo> list = adapter.getData();
                    UmengEventUtil.onEvent(getContext(), "clickInspirationList");
                    ImageViewActivity.launch(getActivity(), list, position, "picture",requestParams);

                }
            }
        });

        expandTab = (ExpandTabView)rootView.findViewById(R.id.expand_tab);
        // The shared layout's tab bar and head view are hidden here, and a spacer view is added as
        // the adapter's header.
        expandTab.setVisibility(View.GONE);
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_space, null);
        galleryAdapter.setHeaderView(view);
        HeadView headView = (HeadView)rootView.findViewById(R.id.head_view);
        headView.setVisibility(View.GONE);
    }
    /**
     * Starts at page 1 with a page size of 24, and user_base_id comes from the arguments, so
     * readArguments must run first.
     */
    private void initRequestParams() {
        requestParams = new HashMap<>();
        requestParams.put("action", "get_user_photo_list");
        requestParams.put("page", "1");
        requestParams.put("page_size", "24");
        requestParams.put("user_base_id", userId);
        // Only the map that matches the flag gets user_id and the first page_index.
        if (!TextUtils.isEmpty(mineFragmentFlag) && mineFragmentFlag.equals("new_mine_fragment")) {
            mineAnalyEventMap.put("user_id", userId);
            mineAnalyEventMap.put("page_index", requestParams.get("page"));
        } else {
            analyEventMap.put("user_id", userId);
            analyEventMap.put("page_index", requestParams.get("page"));
        }
    }
    public void setSwipeRefreshEnabled(boolean enabled) {
        // Does nothing until initViews has assigned refreshLayout, so calls that arrive before the
        // view is created have no effect.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public String getPageId() {
        return "user_favorite_photo_list";
    }

    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent event) {
        // Walks every item, so each entry with a matching photo id is updated. For example, a
        // count of "5" becomes "6" for status 1 and "4" for status -1, and "0" stays "0" on -1.
        // Any other status writes the count back unchanged.
        for (int i = 0; i < galleryAdapter.getData().size(); i++) {
            if (event.photoId.equals(galleryAdapter.getData().get(i).getPhoto_id())) {
                int favNum = Integer.parseInt(galleryAdapter.getData().get(i).getPhoto_fav_nums());
                if (event.status == 1) {
                    favNum = favNum + 1;
                } else if (event.status == -1) {
                    favNum = favNum - 1;
                    if (favNum < 0) {
                        favNum = 0;
                    }
                }
                galleryAdapter.getData().get(i).setPhoto_fav_nums(String.valueOf(favNum));
            }
        }
        // One full redraw after all matches have been updated.
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_library, container, false);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view,
        // and with it galleryAdapter, exist.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // Reports the end of the current page view before the list is reset to page 1.
        if (!TextUtils.isEmpty(mineFragmentFlag) && mineFragmentFlag.equals("new_mine_fragment")) {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), mineAnalyEventMap);//页面数据记录，下拉刷新动作
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);//页面数据记录，下拉刷新动作
        }
        loadPhotos(17);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the arguments supply userId for the request map, and the views must exist
        // before loadPhotos touches refreshLayout and galleryAdapter.
        readArguments();
        initRequestParams();
        initViews(view);
        loadPhotos(17);
    }

    @Override
    public void onVisibleToUserChanged(boolean visibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(visibleToUser, invokeInResumeOrPause);
        if (visibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            // When the fragment is hidden with the mine flag set, user_id is taken from the
            // current login, or user_id and page_index are set to null when logged out, before the
            // page end is reported. The other map is reported as it is.
            if (!TextUtils.isEmpty(mineFragmentFlag) && mineFragmentFlag.equals("new_mine_fragment")) {
                if (LoginUtil.isUserLogin(mContext)) {
                    mineAnalyEventMap.put("user_id", LoginUtil.getUserId(mContext));
                } else {
                    mineAnalyEventMap.put("user_id", null);
                    mineAnalyEventMap.put("page_index", null);
                }
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), mineAnalyEventMap);
            } else {
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
            }
        }
    }
    @Override
    protected void reloadErrorPage() {
        super.reloadErrorPage();
        // Retrying from the error page takes the same path as a pull-down: it reports the page end
        // and then reloads page 1.
        onRefresh(SwipyRefreshLayoutDirection.TOP);
    }
}
