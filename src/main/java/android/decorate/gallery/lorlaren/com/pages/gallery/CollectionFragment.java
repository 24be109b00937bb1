/*
 * Shows a paged, pull-to-refresh list of favourite photos fetched with the get_photo_favorite_list
 * action, and keeps their like counts in step with favourite events. onViewCreated builds the
 * request parameters, the list views and the header, then loads page 1. Pull-to-refresh and
 * refresh() reload page 1, and the adapter's load-more callback fetches the next page. Every
 * request goes through loadPage, which keeps the current page number in the params map and sends
 * the results to the adapter or to the empty view. While the view exists, AddFavNumGalleryEvent
 * posts from EventBus update matching photos in place.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.content.Intent;
import android.decorate.gallery.lorlaren.com.JApplication;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.ImageViewActivity;
import android.decorate.gallery.lorlaren.com.pages.adapter.CollectionAdapter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.pages.views.EmptyView;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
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
 * Description:收藏页
 */

public class CollectionFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipyRefreshLayout.OnRefreshListener {
    
    private static final String TAG = "CollectionFragment";

    /**
     * Analytics payload sent with each page-end report; loadPage sets its page_index to the page
     * being requested.
     */
    private AnalyEventMap analyEvent = new AnalyEventMap();

    private HeadView headView;

    private EmptyView emptyView;

    private CollectionAdapter photoAdapter;

    private SwipyRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    /**
     * Request parameters reused by every request. Its page entry is the only paging state and
     * should hold the last page that loaded successfully. It is created in initParams, so loadPage
     * must not run before that.
     */
    private Map<String, String> params;
    
    // type 17: refresh from the first page, 34: load the next page
    private void loadPage(final int type) {
        if (type == 17) {
            refreshLayout.setRefreshing(true);
            params.put("page", "1");
        } else {
            int pageNo = 1;
            try {
                // The next page is one past the stored one, so a stored "2" requests "3". If the
                // stored value does not parse, the request falls back to page 1.
                pageNo = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception ex) {
                JLog.e(TAG, ex.toString());
            }
            // Closes the current analytics page with the old page_index before the map changes
            // below. For page-1 reloads, the callers make this report instead.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
            params.put("page", Integer.toString(pageNo));
        }
        analyEvent.put("page_index",params.get("page"));
        
        new GalleryBiz(JApplication.appContext).getPhotoFavoriteList(params, new Observer<BaseResponse<BaseListResponseData<Photo>>>() {

            @Override
            public void onCompleted() {
                // Under the Rx contract this runs after a successful stream, so the spinner and
                // the load-more footer are reset once the data has been handled.
                refreshLayout.setRefreshing(false);
                photoAdapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                // Exceptions raised while reporting the failure are logged and not rethrown.
                try {
                    if (type == 34) {
                        // Rolls back the increment made before the request. A failed load of page
                        // 3 leaves page at "2", so the next load-more asks for page 3 again.
                        params.put("page", Integer.toString(Integer.parseInt(params.get("page")) - 1));
                    }
                    refreshLayout.setRefreshing(false);
                    photoAdapter.loadMoreFail();
                    // Failure text goes into the empty view only when nothing is listed; otherwise
                    // the list stays and only the toast appears.
                    if (photoAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.network_connect_failed));
                        emptyView.setEmptyViewSubTitle(getResources().getString(R.string.network_connect_failed_tip));
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(JApplication.getInstance(), e);
                } catch (Exception ex) {
                    JLog.e("onError", ex.toString());
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<Photo>> baseResponseBaseResponse) {
                // "1000" is the only code treated as success. Any other code shows the server's
                // description instead.
                if ("1000".equals(baseResponseBaseResponse.getCode())) {
                    BaseListResponseData<Photo> resp = baseResponseBaseResponse.getData();
                    List<Photo> mList = resp.getList();
                    // This end-of-data test runs before the new page is added. If the adapter
                    // already holds resp.getCount() items or more, for example 48 of 48, the
                    // fetched page is dropped and load-more is ended and disabled.
                    if (type == 34 && photoAdapter.getData().size() >= resp.getCount()) {
                        ToastView.showAutoDismiss(getContext(),mContext.getString(R.string.no_more_data));
                        photoAdapter.loadMoreEnd();
                        photoAdapter.setEnableLoadMore(false);
                        return;
                    }
                    if (mList != null) {
                        // A refresh replaces the current items, even when the list is empty.
                        if (type == 17) {
                            photoAdapter.setNewData(mList);
                            // After a refresh, load-more is switched off when the first page does
                            // not fill the RecyclerView.
                            photoAdapter.disableLoadMoreIfNotFullPage(recyclerView);
                            recyclerView.smoothScrollToPosition(0);
                        } else {
                            photoAdapter.addData(mList);
                        }
                    }
                    // Covers both an empty refresh and a null list. The empty view then shows the
                    // no-data title with no subtitle.
                    if(photoAdapter.getData().size() == 0){
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.filter_no_data));
                        emptyView.setEmptyViewSubTitleGone();
                    }
                } else {
                    // For a non-success code, the description fills the empty view when nothing is
                    // shown; otherwise it is toasted over the existing list.
                    if (photoAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(baseResponseBaseResponse.getDescription());
                        emptyView.setEmptyViewSubTitleGone();
                    } else {
                        ToastView.showAutoDismiss(getContext(),
                                baseResponseBaseResponse.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Uses the header inside this fragment's own layout and hides all three of its buttons,
     * leaving only the title.
     */
    private void initHead(View view) {
        headView = (HeadView) view.findViewById(R.id.head_view);
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        headView.setTitleColor(R.color.color_black);
        headView.setTitle("动态");
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setLeftBtnGone();
    }

    private void initParams() {
        params = new HashMap<String, String>();
        params.put("action", "get_photo_favorite_list");
        params.put("page", "1");
        params.put("page_size", "24");
        // Matches the page "1" set above, so analytics and the first request agree.
        analyEvent.put("page_index" ,"1");
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.gridview_library_photo);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        photoAdapter = new CollectionAdapter();
        // Asks for the next page while two items are still left before the end of the list.
        photoAdapter.setPreLoadNumber(2);
        recyclerView.setAdapter(photoAdapter);
        // Ties scrolling of recyclerView to this fragment's onLoadMoreRequested.
        photoAdapter.setOnLoadMoreListener(this, recyclerView);
        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<Photo> list = adapter.getData();
                // The position indexes the adapter's data list. The clicked child view decides
                // whether the poster's collection page or the photo viewer opens.
                Photo photo = list.get(position);
                switch (view.getId()) {
                    case R.id.user_photo:
                        Intent i = new Intent(getActivity(), OtherCollectionActivity.class);
                        i.putExtra("useid", photo.getUser_base_id());
                        i.putExtra("username", photo.getUser_nickname());
                        i.putExtra("user_url_L", photo.getUser_imgfile_l());
                        i.putExtra("user_url", photo.getUser_imgfile());
                        startActivity(i);
                        break;
                    case R.id.collection_photo:
                        // The viewer receives the whole list, the clicked position and the current
                        // paging params.
                        ImageViewActivity.launch(getActivity(), list, position, "picture", params);
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    UmengEventUtil.onEvent(getContext(),"slideCollection");
                }
                // Returning false leaves the touch to the RecyclerView so scrolling still works;
                // ACTION_UP only logs a slide event.
                return false;
            }
        });
        emptyView = new EmptyView(getActivity());
        // The adapter shows this view when it has no data; loadPage sets its texts for the no-data
        // and failure cases.
        photoAdapter.setEmptyView(emptyView);

        LinearLayout header = (LinearLayout) LinearLayout.inflate(mContext, R.layout.view_space_top, null);
        // Spacer header placed above the items; it is not part of getData().
        photoAdapter.setHeaderView(header);
    }

    public void refresh() {
        // Ignores the call while the refresh spinner is running, so a second page-1 request is not
        // started on top of the first.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        AnalyzeAgent.getInstance().onPageEnd(getPageId(),analyEvent);
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
        loadPage(17);
    }

    @Override
    public String getPageId() {
        return "main_tab_dynamic_photo";
    }

    // 监听事件响应
    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent evt){
        // Every photo with a matching id is updated, not only the first one.
        for (int i = 0; i < photoAdapter.getData().size(); i++) {
            if(evt.photoId.equals(((Photo) photoAdapter.getData().get(i)).getPhoto_id())){
                // Counts are stored as strings, and a non-numeric value throws
                // NumberFormatException here.
                int favNum = Integer.parseInt(((Photo) photoAdapter.getData().get(i)).getPhoto_fav_nums());
                // Status 1 adds one. Status -1 removes one but clamps at zero, so "0" stays "0".
                // Any other status writes the value back unchanged.
                if(evt.status == 1){
                    favNum++;
                }else if(evt.status == -1){
                    favNum--;
                    favNum = Math.max(0, favNum);
                }
                ((Photo) photoAdapter.getData().get(i)).setPhoto_fav_nums(String.valueOf(favNum));
            }
        }
        // Redraws the whole list even when no photo matched.
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_collection, container, false);
        // Registered for each view and unregistered in onDestroyView, so events arrive only while
        // the view and the adapter exist.
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMoreRequested() {
        loadPage(34);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Closes the current analytics page before reloading from page 1.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(),analyEvent);
        loadPage(17);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: loadPage needs params, the views and the adapter, so it runs last.
        initParams();
        initViews(view);
        initHead(view);
        loadPage(17);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Visibility starts or ends the analytics page; the end report carries the current
        // page_index.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
        }
    }
}
