/*
 * Shows a selectable list of budgets fetched from the server and stores the one the user taps.
 * Each time the activity resumes, fetchBudgetList hides the pull-to-refresh list and requests
 * budgets through IntegratedServiceBiz. A successful response is kept in tmpBudgetList. Whether
 * the stream completes or fails, fetchDataFinished copies that data into budgetList, the list the
 * adapter reads, or attaches the empty view. A tap writes the budget's id and name through
 * ApplyDesignerSPUtil and finishes; no result intent is set, so the choice is handed back only
 * through those stored values.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Budget;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.pages.adapter.BudgetListViewAdapter;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshListView;
import com.android.jiajuol.commonlib.util.ApplyDesignerSPUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class BudgetforApplyDesignActivity extends BaseActivity {
    /**
     * Key for the chosen budget's id in ApplyDesignerSPUtil; BUDGET_NAME is the key for its name.
     */
    public static final String BUDGET_ID = "budget_id";
    public static final String BUDGET_NAME = "budget_name";
    public static final int REQUEST_BUDGET = 32;
    private static final int FETCH_BUDGET_DETAIL = 17;
    private PullToRefreshListView pull_to_refresh_budget_listview;
    private ListView budget_listview;
    private HeadView mHeadView;
    private BudgetListViewAdapter adapter;
    /**
     * The adapter was built on this exact instance, so it is cleared and refilled in place rather
     * than replaced; a new list object would never reach the adapter.
     */
    private List<Budget> budgetList = new ArrayList<>();
    /**
     * Stays null until a response with code "1000" arrives; fetchDataFinished uses null to choose
     * the empty view instead of the list.
     */
    private List<Budget> tmpBudgetList;
    private View emptyView;

    public static void startActivity(Activity activity) {
        // Plain start with no request code.
        activity.startActivity(new Intent(activity, BudgetforApplyDesignActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget_4_apply_design);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list each time the activity comes back
        // to the foreground.
        fetchBudgetList();
    }

    private void fetchBudgetList() {
        pull_to_refresh_budget_listview.setRefreshing(true);
        // The list stays hidden while loading; only fetchDataFinished makes it visible again, and
        // only when data exists.
        pull_to_refresh_budget_listview.setVisibility(View.GONE);
        IntegratedServiceBiz bizActor = new IntegratedServiceBiz(this);
        bizActor.getBudgetList(new Observer<BaseResponse<List<Budget>>>() {
            @Override
            public void onCompleted() {
                // Under the Rx Observer contract, onNext runs before onCompleted, so tmpBudgetList
                // is already set when this runs.
                fetchDataFinished();
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                // Calling fetchDataFinished on error too stops the refresh indicator however the
                // request ends.
                fetchDataFinished();
            }

            @Override
            public void onNext(BaseResponse<List<Budget>> response) {
                if ("1000".equals(response.getCode())) {
                    tmpBudgetList = response.getData();
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    private void fetchDataFinished() {
        // The refresh animation is stopped on both branches, before data or empty view is chosen.
        pull_to_refresh_budget_listview.onRefreshComplete();
        if (tmpBudgetList != null) {
            pull_to_refresh_budget_listview.setMode(4);
            pull_to_refresh_budget_listview.setVisibility(View.VISIBLE);
            budgetList.clear();
            // Copies the rows, not the list reference, so the adapter keeps reading the same
            // budgetList; notifyDataSetChanged then redraws it.
            budgetList.addAll(tmpBudgetList);
            adapter.notifyDataSetChanged();
        }else{
            // Without data the list is not made visible; the empty view inflated in initViews is
            // attached to the inner ListView.
            budget_listview.setEmptyView(emptyView);
        }
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitle(getString(R.string.select_budget));
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        int resid = R.drawable.back_white;
        // These two app names get the gray back icon; every other app keeps the white one.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            resid = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(resid, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
    }

    private void initViews() {
        initHead();
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        pull_to_refresh_budget_listview = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_budget_listview);
        pull_to_refresh_budget_listview.setMode(1);
        pull_to_refresh_budget_listview.setPullLabel(getResources().getString(R.string.loading));
        pull_to_refresh_budget_listview.setReleaseLabel(getResources().getString(R.string.loading));
        pull_to_refresh_budget_listview.setRefreshingLabel(getResources().getString(R.string.loading));
        // The adapter and click listener go on the inner ListView from getRefreshableView, not on
        // the pull-to-refresh wrapper.
        budget_listview = pull_to_refresh_budget_listview.getRefreshableView();
        adapter = new BudgetListViewAdapter(this, budgetList);
        budget_listview.setAdapter(adapter);
        budget_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the index into budgetList.
                ApplyDesignerSPUtil.putData(getApplicationContext(), BUDGET_ID, budgetList.get(position).getId());
                ApplyDesignerSPUtil.putData(getApplicationContext(), BUDGET_NAME, budgetList.get(position).getName());
                finish();
            }
        });
    }

    @Override
    protected String getPageId() {
        // No page id is reported for this screen.
        return null;
    }
}
