/*
 * Shows a paged list of notification messages loaded through NotificationCommonBiz and opens a
 * photo or subject list for a tapped item. onCreate sets the layout, builds request params with a
 * page size of 10, then wires the header, list, error page and swipe layout and starts the first
 * load. fetchNotificationList is the only loader, used for pull-down refresh, pull-up load more
 * and the error page's refresh. It rewrites the shared "page" parameter, and its Observer
 * callbacks replace or extend datas and switch between the list and the error page.
 */
package com.android.jiajuol.commonlib.pages.push.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.PushMessage;
import com.android.jiajuol.commonlib.biz.newBiz.NotificationCommonBiz;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;

/**
 * 通知列表页面基类
 */

public class BaseNotificationListActivity extends BaseActivity {
    /**
     * Action codes for fetchNotificationList: refresh resets page to 1 and replaces datas; load
     * more increments page and appends.
     */
    private static final    int                                 PULL_DOWN_REFRESH = 0x11;
    private static final    int                                 PULL_UP_LOAD_MORE = 0x12;
    private                 HeadView                            headView;
    private                 ListView                            notificationListView;
    private                 NotificationListAdapter             notificationAdapter;
    private                 SwipeToLoadLayout                   swipeToLoadLayout;
    /**
     * Request parameters shared by every fetch; "page" is changed in place on each call and put
     * back after a failed load more.
     */
    private                 HashMap<String, String>             params;
    /**
     * The list handed to the adapter in initViews; the fetch callbacks change it and then call
     * notifyDataSetChanged.
     */
    private                 List<PushMessage>                   datas             = new ArrayList<PushMessage>();
    /**
     * Holds the list from the latest successful response; set to null at the start of each fetch.
     */
    private                 List<PushMessage>                   pagingDatas       = new ArrayList<PushMessage>();

    private                 TextView                            tv_net_failed_tips, tv_network_connect_failed;
    private                 ImageView                           iv_error_pic;
    private                 SwipeToLoadLayout                   errorPage;

    public static void startActivity(Context starter) {
        Intent intent = new Intent(starter, BaseNotificationListActivity.class);
        starter.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_base_notification_list);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initParams();
        initViews();
    }

    @Override
    protected String getPageId() {
        return null;
    }

    /**
     * Only page_size is set here; "page" is first added by the initial fetch.
     */
    private void initParams() {
        params = new HashMap<String, String>();
        params.put("page_size", "10");
    }

    private void initViews() {
        //初试化头布局
        initHead();
        //初始化Listview及其适配器
        notificationListView = (ListView) findViewById(R.id.listview_notification);
        notificationAdapter = new NotificationListAdapter(datas);
        notificationListView.setAdapter(notificationAdapter);
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type "1" opens the photo list and "2" the subject list, each receiving only the
                // item's batch; other types do nothing on tap.
                String type = notificationAdapter.getItem(position).getType();
                String batch = notificationAdapter.getItem(position).getBatch();

                HashMap<String, String> params = new HashMap<>();
                params.put("batch", batch);
                //photos
                if ("1".equals(type)) {
                    BaseNotificationPhotoListActivity.startActivity(BaseNotificationListActivity.this, params);
                } else if ("2".equals(type)) {//cases
                    BaseNotificationSubjectListActivity.startActivity(BaseNotificationListActivity.this, params);
                }
            }
        });
        //下拉刷新动作，重新执行网络请求
        initErrorPage();
        // Must be assigned before the fetch at the end of initViews, because fetchNotificationList
        // reads its refreshing state.
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchNotificationList(PULL_DOWN_REFRESH);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchNotificationList(PULL_UP_LOAD_MORE);
            }
        });

        //获取通知消息列表
        fetchNotificationList(PULL_DOWN_REFRESH);
    }

    /**
     * 获取通知消息列表
     */
    private void fetchNotificationList(final int action) {
        pagingDatas = null;
        // A pull gesture has already turned the indicator on; the first fetch from initViews and
        // the error page's refresh rely on this to show it.
        boolean isRefreshState = swipeToLoadLayout.isRefreshing();
        if (!isRefreshState) {
            swipeToLoadLayout.setRefreshing(true);
        }
        //对网络请求参数中的page处理
        final String previousPage = params.get("page");
        if (action == PULL_DOWN_REFRESH) {
            params.put("page", "1");
        } else {
            // If "page" is missing or not a number, parseInt throws, the exception is logged and
            // page stays 1. Otherwise "3" becomes "4".
            int page = 1;
            try {
                page = Integer.parseInt(params.get("page"));
                page++;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
            params.put("page", Integer.toString(page));
        }
        NotificationCommonBiz.getInstance(getApplicationContext()).getPushMessageList(params, new Observer<BaseResponse<BaseListResponseData<PushMessage>>>() {
            @Override
            public void onCompleted() {
                // Clears both indicators after the stream completes; onError clears them itself.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // Undoes the increment so the next load more asks for the same page again; for
                // example, a failed load from page 2 to 3 puts "2" back. If previousPage was null,
                // the next load more falls back to page 1.
                if (action == PULL_UP_LOAD_MORE) {
                    params.put("page", previousPage);
                }
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                // The error page replaces the list only when nothing is shown; otherwise the toast
                // alone reports the failure.
                if (datas.size() == 0) {
                    showErrorPage(0);
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<PushMessage>> baseResponse) {
                // Only code "1000" counts as success here; any other code shows the response
                // description.
                if ("1000".equals(baseResponse.getCode())) {
                    pagingDatas = baseResponse.getData().getList();
                    // Compares the server's total count with the items held before this page is
                    // appended. For example, count 23 with 23 items shown gives the "no more data"
                    // toast, but any returned items are still appended.
                    if (action == PULL_UP_LOAD_MORE && (baseResponse.getData().getCount() == datas.size())) {
                        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_more_data));
                    }
                    if (pagingDatas != null) {
                        // The clear happens only after a non-null list arrives, so a null list on
                        // refresh keeps the old items.
                        if (action == PULL_DOWN_REFRESH) {
                            datas.clear();
                        }
                        datas.addAll(pagingDatas);
                        notificationAdapter.notifyDataSetChanged();
                        //下拉刷新，滚动到顶部
                        if ((action == PULL_DOWN_REFRESH) && datas.size() > 0) {
                            notificationListView.smoothScrollToPosition(0);
                        }
                    }
                    // An empty list after the update shows error type 1 ("no notification
                    // messages") instead of a blank list.
                    if (datas.size() == 0) {
                        showErrorPage(1);
                    } else {
                        hideErrorPage();
                    }
                } else {
                    // A non-success response fills the error page when the list is empty, or shows
                    // a toast when items are already visible.
                    if (datas.size() == 0) {
                        setErrorText(baseResponse.getDescription(), "");
                    } else {
                        ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                    }
                }
            }
        });
    }

    /**
     * 初始化头部局
     */
    public void initHead() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        headView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        headView.setTitle("通知消息");
        headView.setRightTextGone();

        int backIcon;
        // The back icon is gray for the "zxtk" app name and white otherwise, so it contrasts with
        // that app's header colour.
        if (RunTimeConstant.APP_NAME.equals("zxtk")) {
            backIcon = R.drawable.back_gray;
        } else {
            backIcon = R.drawable.back_white;
        }
        headView.setLeftBtn(backIcon, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The error page is its own SwipeToLoadLayout with load more disabled, so its pull-down always
     * triggers a full refresh. Must run before the first fetch, because the callbacks use these
     * views.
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
                fetchNotificationList(PULL_DOWN_REFRESH);
            }
        });
    }

    protected void hideErrorPage() {
        // Swaps visibility back to the list; the null check covers calls made before initErrorPage
        // has run.
        if (errorPage != null) {
            errorPage.setRefreshing(false);
            errorPage.setLoadingMore(false);
            errorPage.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 0 is a network failure, 1 is no messages and 2 is a login prompt with a picture. Any
     * other value keeps the current texts and only swaps visibility. The text views are used
     * before the null check, so initErrorPage must already have run.
     */
    protected void showErrorPage(int erroType) {
        if (erroType == 0) {
            iv_error_pic.setVisibility(View.GONE);
            tv_network_connect_failed.setText(getString(R.string.network_connect_failed));
            tv_net_failed_tips.setText(getString(R.string.network_connect_failed_tip));
        } else if (erroType == 1) {
            iv_error_pic.setVisibility(View.GONE);
            tv_network_connect_failed.setText("未收到通知消息");
            tv_net_failed_tips.setText("");
        } else if (erroType == 2) {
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

    /**
     * Shows caller-supplied texts without the picture and stops both refresh indicators, because
     * the fetch's onCompleted is the only other place that stops the list's indicator.
     */
    public void setErrorText(String text1, String text2) {
        iv_error_pic.setVisibility(View.GONE);
        tv_network_connect_failed.setText(text1);
        tv_net_failed_tips.setText(text2);
        if (errorPage != null) {
            errorPage.setRefreshing(false);
            errorPage.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setVisibility(View.GONE);
        }
    }
}
