/*
 * Lists the decoration cases from a user notification in a ListView with pull-to-refresh and
 * pull-up paging, and opens a case's detail page when a row is tapped. The launch params come from
 * a JSON string extra; each fetch rewrites their "page" entry before calling the notification
 * service, and the Observer callback replaces or extends the shared case list. While the activity
 * exists it is registered on the default EventBus, so favourite-count events update the matching
 * rows. Clicks on views inside a row reach this activity's onClick, which handles the like button.
 */
package com.android.jiajuol.commonlib.pages.push.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.newBiz.NotificationCommonBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.pages.adapter.DecorationCaseAdapter;
import com.android.jiajuol.commonlib.pages.decorationsubject.AddOrRemoveCaseFavourite;
import com.android.jiajuol.commonlib.pages.decorationsubject.DecorationDetailActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class BaseNotificationSubjectListActivity extends BaseActivity implements View.OnClickListener {

    private static final int PULL_DOWN_REFRESH = 17;
    private static final int PULL_UP_LOAD_MORE = 18;
    private ListView notificationListView;
    private DecorationCaseAdapter notificationAdapter;
    /**
     * Shared by reference with DecorationCaseAdapter; it is changed only in place so the adapter
     * and the index-based handlers see the same items.
     */
    private List<DecorationCase> datas = new ArrayList<>();
    private SwipeToLoadLayout swipeToLoadLayout;
    private HeadView headView;
    private List<DecorationCase> pagingDatas = new ArrayList<>();
    /**
     * Request map decoded from the launch extra; its "page" entry tracks the last requested page
     * and is sent with each request.
     */
    private HashMap<String, String> params;

    private SwipeToLoadLayout errorPage;
    private TextView tv_network_connect_failed;
    private TextView tv_net_failed_tips;
    private ImageView iv_error_pic;

    @Override
    protected String getPageId() {
        return null;
    }

    /**
     * Sends params as a JSON string extra and starts the activity only when the intent resolves;
     * otherwise nothing happens.
     */
    public static void startActivity(Context context, HashMap<String, String> params) {
        Intent intent = new Intent(context, BaseNotificationSubjectListActivity.class);
        intent.putExtra("PAGE_JUMP_PARAMS", JsonConverter.toJsonString(params));
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_case_list);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initParams();
        initViews();
        // Registration follows initViews, so an event can only arrive once the adapter exists;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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
        notificationListView = (ListView) findViewById(R.id.rv_notification);
        // This activity is passed as the adapter's click listener, which is how clicks inside a
        // row reach onClick below.
        notificationAdapter = new DecorationCaseAdapter(this, datas, this);
        notificationListView.setAdapter(notificationAdapter);
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the case detail for the tapped row's subject id, tagged with the
                // "case_list" source string.
                DecorationDetailActivity.startActivity(BaseNotificationSubjectListActivity.this, datas.get(position).getSubject_id(), "case_list");
            }
        });
        // 网络错误页面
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
        // The first load runs after both layouts are bound, because the fetch and its callbacks
        // use swipeToLoadLayout and errorPage.
        fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
    }

    /**
     * The error layout allows only pull-to-refresh, which restarts from page 1.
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
        headView.setTitle("案例");
        headView.setRightTextGone();

        int resId = R.drawable.back_white;
        // An app name of "zxtk" selects the gray back icon; every other name keeps the white one.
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
     * Starts the refresh spinner, picks the page number, and requests that page; the Observer
     * below merges the result into datas and chooses which layout to show.
     */
    private void fetchGalleryLibraryPhotos(final int actionType) {
        pagingDatas = null;
        if (!swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(true);
        }


        // Kept so a failed load-more can restore the page and the next pull asks for the same page
        // again.
        final String previousPage = params.get("page");
        if (actionType == PULL_DOWN_REFRESH) {
            params.put("page", "1");
        } else {
            int page = 1;
            try {
                // Example: "2" becomes "3". A missing or non-numeric entry throws inside parseInt,
                // which is logged, and page 1 is sent.
                page = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
            params.put("page", Integer.toString(page));
        }

        NotificationCommonBiz.getInstance(getApplicationContext()).getUserPushSubjectList(params, new Observer<BaseResponse<BaseListResponseData<DecorationCase>>>() {
            @Override
            public void onCompleted() {
                // Clears the spinners on both layouts after the stream ends, for success and
                // failure codes alike.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                errorPage.setRefreshing(false);
                errorPage.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // A failed refresh keeps page "1"; only load-more is rolled back.
                if (actionType == PULL_UP_LOAD_MORE) {
                    params.put("page", previousPage);
                }

                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);

                // The no-network page replaces the list only when the list is empty; otherwise
                // just the toast appears.
                if (datas.size() == 0) {
                    showErrorPage(0);
                }
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> decorationCaseBaseResponseData) {
                if ("1000".equals(decorationCaseBaseResponseData.getCode())) {
                    pagingDatas = decorationCaseBaseResponseData.getData().getList();
                    // The total count is checked against the list size before appending. Example:
                    // count 25 and 25 cases loaded gives the no-more-data toast, yet returned
                    // items are still added.
                    if (actionType == PULL_UP_LOAD_MORE && decorationCaseBaseResponseData.getData().getCount() == datas.size()) {
                        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_more_data));
                    }

                    if (pagingDatas != null) {
                        // Refresh discards old rows; load-more keeps them and appends. A null list
                        // changes nothing.
                        if (actionType == PULL_DOWN_REFRESH) {
                            datas.clear();
                        }
                        datas.addAll(pagingDatas);
                        notificationAdapter.notifyDataSetChanged();
                        if (actionType == PULL_DOWN_REFRESH && datas.size() > 0) {
                            notificationListView.smoothScrollToPosition(0);
                        }
                    }
                    // An empty list after a successful response shows the "no data" variant; any
                    // rows bring the list layout back.
                    if (datas.size() == 0) {
                        showErrorPage(1);
                    } else {
                        hideErrorPage();
                    }

                } else {
                    // A response code other than "1000" puts the server description on the error
                    // page when nothing is listed, and in a toast otherwise.
                    if (datas.size() == 0) {
                        setErrorText(decorationCaseBaseResponseData.getDescription(), "");
                    } else {
                        ToastView.showAutoDismiss(getApplicationContext(), decorationCaseBaseResponseData.getDescription());
                    }
                }
            }
        });
    }

    /**
     * 隐藏错误页面
     */
    protected void hideErrorPage() {
        // Restores the list layout and stops any spinner still running on the error layout.
        if (errorPage != null) {
            errorPage.setRefreshing(false);
            errorPage.setLoadingMore(false);
            errorPage.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the error layout with the given texts and no picture; the error layout's spinners are
     * left as they are.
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
        // A type outside 0, 1 and 2 leaves the old texts in place but still shows the error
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

    /**
     * Updates the favourite count of every row whose subject id equals event.message. Status 1
     * adds one, status -1 subtracts one but never goes below 0, and other statuses write the count
     * back unchanged. Example: "0" with status -1 stays "0". The adapter is refreshed even when no
     * row matches.
     */
    @Subscribe
    public void onAddFavEvent(AddFavNumCaseEvent event) {
        for (int i = 0; i < datas.size(); i++) {
            if (event.message.equals(datas.get(i).getSubject_id())) {
                int fav_nums = Integer.parseInt(datas.get(i).getSubject_fav_nums());
                if (event.status == 1) {
                    fav_nums = fav_nums + 1;
                } else if (event.status == -1) {
                    fav_nums = Math.max(0, fav_nums - 1);
                }
                datas.get(i).setSubject_fav_nums(String.valueOf(fav_nums));
            }
        }
        notificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The adapter stores the subject id and name as view tags; only the img_love view acts on
        // them, liking or unliking that case.
        int id = view.getId();
        String subject_id = (String) view.getTag(R.id.tag_first);
        String subject_name = (String) view.getTag(R.id.tag_second);
        if (id == R.id.img_love) {
            new AddOrRemoveCaseFavourite(this, getPageId()).likeSubject(subject_id, subject_name, view);
        }
    }

}
