/*
 * Shows the photos from a user notification in a two-column staggered grid with pull-to-refresh
 * and pull-up paging. The launch params arrive as a JSON string extra and are decoded into a map
 * that is sent with every request. Each fetch rewrites that map's "page" entry before calling the
 * notification service. The Observer callback then replaces or extends the shared photo list and
 * refreshes the adapter. A separate error layout replaces the list when nothing can be shown, and
 * its own pull-to-refresh restarts from page 1.
 */
package com.android.jiajuol.commonlib.pages.push.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.NotificationCommonBiz;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.pages.adapter.GalleryLibraryRecyclerAdpter;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;

public class BaseNotificationPhotoListActivity extends BaseActivity {

    /**
     * Request kinds passed to fetchGalleryLibraryPhotos; the values only need to differ from each
     * other.
     */
    private static final int PULL_DOWN_REFRESH = 17;
    private static final int PULL_UP_LOAD_MORE = 18;
    private RecyclerView notificationListView;
    private GalleryLibraryRecyclerAdpter notificationAdapter;
    /**
     * Backing list handed to the adapter by reference, so it is cleared and appended in place and
     * never reassigned; click handlers index into it by adapter position.
     */
    private List<Photo> datas = new ArrayList<>();
    private SwipeToLoadLayout swipeToLoadLayout;
    private HeadView headView;
    /**
     * Holds the list from the latest successful response; each fetch resets it to null before the
     * request starts.
     */
    private List<Photo> pagingDatas = new ArrayList<>();
    /**
     * Request parameters decoded from the launch extra; its "page" entry is the current page and
     * is rewritten by every fetch.
     */
    private HashMap<String, String> params;

    private SwipeToLoadLayout errorPage;
    private TextView tv_network_connect_failed;
    private TextView tv_net_failed_tips;
    private ImageView iv_error_pic;

    /**
     * Serializes params to JSON for the extra and starts the activity only if some activity
     * resolves the intent, so an unresolvable intent is silently dropped.
     */
    public static void startActivity(Context context, HashMap<String, String> params) {
        Intent intent = new Intent(context, BaseNotificationPhotoListActivity.class);
        intent.putExtra("PAGE_JUMP_PARAMS", JsonConverter.toJsonString(params));
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        }
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_photo_list);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // Params must be decoded before initViews, because initViews ends by issuing the first
        // fetch, which reads and writes params.
        initParams();
        initViews();
    }

    private void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            String param = intent.getStringExtra("PAGE_JUMP_PARAMS");
            params = JsonConverter.parseObjectFromJsonString(param, HashMap.class);
        }
    }

    private void initViews() {
        initHead();
        notificationListView = (RecyclerView) findViewById(R.id.rv_notification);
        // The adapter shares datas, so later in-place changes become visible after
        // notifyDataSetChanged.
        notificationAdapter = new GalleryLibraryRecyclerAdpter(getApplicationContext(), datas, false);
        notificationListView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        notificationListView.setLayoutManager(staggeredGridLayoutManager);
        notificationListView.setAdapter(notificationAdapter);
        notificationAdapter.setOnItemClickListener(new GalleryLibraryRecyclerAdpter.OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // A tap on the ll_container view likes that photo; any other tapped view opens the
                // full-screen viewer with the whole list, the tapped position and the same params.
                if (view.getId() == R.id.ll_container) {
                    new ImageLikeHelp(BaseNotificationPhotoListActivity.this, view, getPageId()).likePhoto(datas.get(position).getPhoto_id(), datas.get(position).getLabel());
                } else {
                    UmengEventUtil.onEvent(getApplicationContext(), "clickInspirationList");
                    ImageViewActivity.startActivity(getApplicationContext(), datas, position, "picture", params);
                }
            }

            @Override
            public void onLongClick(int position, View view) {

            }
        });

        // Net work error page
        initErrorPage();
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchGalleryLibraryPhotos(PULL_UP_LOAD_MORE);
            }
        });

        // The first load runs only after both the list layout and the error layout are bound,
        // since the fetch and its callbacks touch both.
        fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
    }

    /**
     * The error layout is itself a SwipeToLoadLayout with load-more disabled, so the only gesture
     * it offers is a pull that reloads page 1.
     */
    protected void initErrorPage() {
        errorPage = (SwipeToLoadLayout) findViewById(R.id.error_page);
        errorPage.setLoadMoreEnabled(false);
        tv_network_connect_failed = (TextView) findViewById(R.id.tv_network_connect_failed);
        tv_net_failed_tips = (TextView) findViewById(R.id.tv_net_failed_tips);
        iv_error_pic = (ImageView) findViewById(R.id.iv_error_pic);

        errorPage.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
            }
        });
    }

    public void initHead() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        headView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        headView.setTitle("图库");
        headView.setRightTextGone();

        // The back icon is gray when the app name is "zxtk" and white for any other name.
        int resId = R.drawable.back_white;
        if (RunTimeConstant.APP_NAME.equals("zxtk")) {
            resId = R.drawable.back_gray;
        }
        headView.setLeftBtn(resId, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the refresh spinner, sets the page to request, then hands params to the notification
     * service; the Observer applies the result to datas and to the visible layout.
     */
    private void fetchGalleryLibraryPhotos(final int actionType) {
        pagingDatas = null;
        if (!swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(true);
        }
        // Saved so a failed load-more can put the page number back and the next attempt asks for
        // the same page again.
        final String previousPage = params.get("page");
        if (actionType == PULL_DOWN_REFRESH) {
            params.put("page", "1");
        } else {
            int page = 1;
            try {
                // Example: page "3" becomes "4". If the entry is missing or not a number, parseInt
                // throws, the error is logged, and page 1 is requested.
                page = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
            params.put("page", Integer.toString(page));
        }

        NotificationCommonBiz.getInstance(getApplicationContext()).getUserPushPhotoList(params, new Observer<BaseResponse<BaseListResponseData<Photo>>>() {
            @Override
            public void onCompleted() {
                // Stops every spinner on both layouts once the stream completes, whatever the
                // response code was.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                errorPage.setRefreshing(false);

            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // Only load-more rolls back; a refresh leaves the page at "1".
                if (actionType == PULL_UP_LOAD_MORE) {
                    params.put("page", previousPage);
                }

                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);

                // With items already on screen the toast is the only sign of failure; the
                // no-network error page appears only when the list is empty.
                if (datas.size() == 0) {
                    showErrorPage(0);
                }

            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<Photo>> photoBaseResponseData) {
                if ("1000".equals(photoBaseResponseData.getCode())) {
                    pagingDatas = photoBaseResponseData.getData().getList();
                    // The total count is compared with the list size before this page is appended.
                    // Example: count 40 with 40 items loaded shows the no-more-data toast, and any
                    // returned items are still appended.
                    if (actionType == PULL_UP_LOAD_MORE && photoBaseResponseData.getData().getCount() == datas.size()) {
                        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_more_data));
                    }

                    if (pagingDatas != null) {
                        // Refresh replaces the list with the new page; load-more appends to it. A
                        // null list leaves datas untouched.
                        if (actionType == PULL_DOWN_REFRESH) {
                            datas.clear();
                        }
                        datas.addAll(pagingDatas);
                        notificationAdapter.notifyDataSetChanged();
                        if (actionType == PULL_DOWN_REFRESH && datas.size() > 0) {
                            notificationListView.smoothScrollToPosition(0);
                        }
                    }
                    // After a success, an empty list switches to the "no data" error page;
                    // otherwise the list layout is shown again.
                    if (datas.size() == 0) {
                        showErrorPage(1);
                    } else {
                        hideErrorPage();
                    }

                } else {
                    // For a response code other than "1000", the server description fills the
                    // error page when nothing is listed; otherwise it is shown as a toast and the
                    // list stays.
                    if (datas.size() == 0) {
                        setErrorText(photoBaseResponseData.getDescription(), "");
                    } else {
                        ToastView.showAutoDismiss(getApplicationContext(), photoBaseResponseData.getDescription());
                    }
                }
            }
        });
    }

    /**
     * 隐藏错误页面
     */
    protected void hideErrorPage() {
        // Swaps back to the list layout and stops any spinner left on the error layout.
        if (errorPage != null) {
            errorPage.setRefreshing(false);
            errorPage.setLoadingMore(false);
            errorPage.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the error layout with caller-supplied text and no picture. Unlike showErrorPage, it
     * does not stop the error layout's spinners.
     */
    public void setErrorText(String errorText1, String errorText2) {
        iv_error_pic.setVisibility(View.GONE);
        tv_network_connect_failed.setText(errorText1);
        tv_net_failed_tips.setText(errorText2);
        if (errorPage != null) {
            errorPage.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误页面
     */
    protected void showErrorPage(int type) {
        // A type other than 0, 1 or 2 keeps the previous texts but still swaps to the error
        // layout.
        if (type == 0) {//no net
            iv_error_pic.setVisibility(View.GONE);
            tv_network_connect_failed.setText(getString(R.string.network_connect_failed));
            tv_net_failed_tips.setText(getString(R.string.network_connect_failed_tip));
        } else if (type == 1) {//no data
            iv_error_pic.setVisibility(View.GONE);
            tv_network_connect_failed.setText("未收到通知消息");
            tv_net_failed_tips.setText("");
        } else if (type == 2) {//no login
            iv_error_pic.setVisibility(View.VISIBLE);
            tv_network_connect_failed.setText("登录之后享有更多功能");
            tv_net_failed_tips.setText("");
        }
        if (errorPage != null) {
            errorPage.setVisibility(View.VISIBLE);
            errorPage.setRefreshing(false);
            errorPage.setLoadingMore(false);
            swipeToLoadLayout.setVisibility(View.GONE);
        }
    }
}
