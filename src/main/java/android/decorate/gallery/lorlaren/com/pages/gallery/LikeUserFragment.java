/*
 * Shows a paged, pull-to-refresh list of the users who favourited one photo; the photo's id comes
 * from the picID argument. onViewCreated reads the id, builds the request parameters and the
 * views, and sets up the host activity's header. Half a second later it loads page 1.
 * Pull-to-refresh reloads page 1 and the adapter's load-more fetches the next page, both through
 * loadPage, which keeps the page number in the params map. Tapping a user opens that user's
 * collection page.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.content.Intent;
import android.decorate.gallery.lorlaren.com.JApplication;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.adapter.LikeUserListAdapter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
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

/**
 * Description:喜欢的用户
 */

public class LikeUserFragment extends BaseFragment {

    private static final String TAG = CollectionFragment.class.getSimpleName();


    private HeadView headView;

    private EmptyView emptyView;

    /**
     * Photo id read from the picID argument. It stays null when the fragment has no arguments and
     * is then sent as a null photo_id.
     */
    private String picId;

    private LikeUserListAdapter userAdapter;

    private RecyclerView recyclerView;

    private SwipyRefreshLayout refreshLayout;

    /**
     * Request parameters reused by every request. Its page entry is the only paging state and
     * should hold the last page that loaded successfully.
     */
    private Map<String, String> params;
    private AnalyEventMap analyEvent =new AnalyEventMap();

    private void initHead() {
        JLog.v(TAG, "initHead");
        // The header belongs to the host activity, which must be a ShowFragmentActivity or the
        // cast fails. Setup is skipped when the fragment is detached.
        if (getActivity() != null) {
            headView = ((ShowFragmentActivity) getActivity()).getHeadView();
            headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
            headView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
            headView.setTitle("收藏的人");
            // This later call replaces the HEADTEXTCOLOR set above, so the title ends up black.
            headView.setTitleColor(R.color.color_black);
            headView.setLeftBtn(R.drawable.back_gray, new HeadView.OnButtonClickListener() {

                @Override
                public void onClick(View view) {
                    // The back button closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
            });
        }
    }

    // type 17: refresh from the first page, 34: load the next page
    private void loadPage(final int type) {
        if (type == 17) {
            refreshLayout.setRefreshing(true);
            params.put("page", "1");
        } else {
            int pageNo = 1;
            try {
                // A stored "1" requests "2". A value that does not parse falls back to page 1.
                pageNo = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception ex) {
                JLog.e(TAG, ex.toString());
            }
            // Closes the current analytics page with the old page_index before the map changes
            // below.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
            params.put("page", Integer.toString(pageNo));
        }
        analyEvent.put("page_index",params.get("page"));
        
        new GalleryBiz(JApplication.appContext).getPhotoUserList(params, new Observer<BaseResponse<BaseListResponseData<LikeUserList>>>() {

            @Override
            public void onCompleted() {
                // Under the Rx contract this runs after a successful stream, stopping the spinner
                // and resetting the load-more footer.
                refreshLayout.setRefreshing(false);
                userAdapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                // Exceptions raised while reporting the failure are logged and not rethrown.
                try {
                    if (type == 34) {
                        // Rolls back the increment made before the request, so the next load-more
                        // asks for the same page again.
                        params.put("page", Integer.toString(Integer.parseInt(params.get("page")) - 1));
                    }
                    refreshLayout.setRefreshing(false);
                    userAdapter.loadMoreFail();
                    // Failure text goes into the empty view only when no users are listed;
                    // otherwise only the toast appears.
                    if (userAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.network_connect_failed));
                        emptyView.setEmptyViewSubTitle(getResources().getString(R.string.network_connect_failed_tip));
                    }
                    ToastView.showNetWorkExceptionAutoDissmiss(JApplication.getInstance(), e);
                } catch (Exception ex) {
                    JLog.e("onError", ex.toString());
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<LikeUserList>> baseResponseBaseResponse) {
                // "1000" is the only code treated as success. Any other code shows the server's
                // description.
                if ("1000".equals(baseResponseBaseResponse.getCode())) {
                    BaseListResponseData<LikeUserList> resp = baseResponseBaseResponse.getData();
                    List<LikeUserList> mList = resp.getList();

                    // Load-more also ends on an empty page, not only when the adapter already
                    // holds resp.getCount() users. For example, with a count of 30 and 24 users
                    // shown, an empty page 2 still stops further requests, and nothing is added.
                    if (type == 34 && (userAdapter.getData().size() >= resp.getCount() || (mList != null && mList.size() == 0))) {
                        ToastView.showAutoDismiss(getContext(),mContext.getString(R.string.no_more_data));
                        userAdapter.loadMoreEnd();
                        userAdapter.setEnableLoadMore(false);
                        return;
                    }
                    // A refresh replaces the users shown, even when the list is empty.
                    if (mList != null) {
                        if (type == 17) {
                            userAdapter.setNewData(mList);
                            recyclerView.smoothScrollToPosition(0);
                        } else {
                            userAdapter.addData(mList);
                        }
                    }
                    // Resets the footer right after the data is added, without waiting for
                    // onCompleted.
                    userAdapter.loadMoreComplete();
                    // Covers both an empty refresh and a null list. The empty view shows the
                    // no-data title with no subtitle.
                    if (userAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(getResources().getString(R.string.filter_no_data));
                        emptyView.setEmptyViewSubTitleGone();
                    }
                } else {
                    // For a non-success code, the description fills the empty view when the list
                    // is empty; otherwise it is toasted over the list.
                    if (userAdapter.getData().size() == 0) {
                        emptyView.setEmptyViewTitle(baseResponseBaseResponse.getDescription());
                        emptyView.setEmptyViewSubTitleGone();
                    } else {
                        ToastView.showAutoDismiss(getContext(),baseResponseBaseResponse.getDescription());
                    }
                }
            }
        });
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_user_list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeResources(R.color.color_D2451F, R.color.color_D2451F);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pull-to-refresh closes the current analytics page, then reloads from page 1.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
                loadPage(17);
            }
        });
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        userAdapter = new LikeUserListAdapter();
        // Asks for the next page while two users are still left before the end of the list.
        userAdapter.setPreLoadNumber(2);
        recyclerView.setAdapter(userAdapter);
        userAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPage(34);
            }
        }, recyclerView);
        userAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<LikeUserList> list = userAdapter.getData();
                // The position indexes the adapter's data. The user's id, nickname and avatar URLs
                // are passed to the collection page.
                LikeUserList like = list.get(position);
                Intent i = new Intent(getActivity(), OtherCollectionActivity.class);
                i.putExtra("useid", like.getUser_base_id());
                i.putExtra("username", like.getUser_nickname());
                if (list != null && list.size() > 0) {
                    i.putExtra("user_url", like.getUser_imgfile());
                    i.putExtra("user_url_L", like.getUser_imgfile_l());
                }
                startActivity(i);
            }
        });
        emptyView = new EmptyView(getActivity());
        userAdapter.setEmptyView(emptyView);
    }

    private void initParams() {
        params = new HashMap<String, String>();
        params.put("action", "get_photo_user_list");
        params.put("page", "1");
        params.put("page_size", "24");
        // Every request of this list is scoped to the photo id, which analytics records as id too.
        params.put("photo_id", picId);
        analyEvent.put("id",picId);
        analyEvent.put("page_index" ,"1");
    }


    @Override
    public String getPageId() {
        return "details_gallery_user_list";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_like_user_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initHead();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            picId = getArguments().getString("picID");
        }
        initParams();
        initViews(view);
        initHead();
        // The first load is posted to run on the main thread 500 ms after setup; the views and
        // params it uses already exist by then.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(17);
            }
        }, 500);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Visibility starts or ends the analytics page; the end report carries the photo id and
        // the current page_index.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
        }
    }


}
