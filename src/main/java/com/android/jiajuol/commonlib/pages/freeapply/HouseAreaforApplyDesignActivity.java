/*
 * Lets the user pick a house area from a list fetched from the server, then stores the chosen id
 * and name through ApplyDesignerSPUtil and closes. onCreate builds the header and the
 * pull-to-refresh list, and each onResume starts a new fetch. The fetch callback keeps the
 * response data in tmpList, and fetchDataFinished copies it into the list the adapter displays.
 * The selection is not returned as an activity result, so the caller must read it back from
 * ApplyDesignerSPUtil.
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
import com.android.jiajuol.commonlib.biz.dtos.HouseArea;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.pages.adapter.HouseAreaListViewAdapter;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshListView;
import com.android.jiajuol.commonlib.util.ApplyDesignerSPUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class HouseAreaforApplyDesignActivity extends BaseActivity {

	/**
	 * Keys under which the chosen area's id and name are saved through ApplyDesignerSPUtil when a
	 * row is tapped.
	 */
	public static final String HOUSE_AREA_ID = "area_id";
	public static final String HOUSE_AREA_NAME = "area_name";

	/**
	 * VIEWS
	 */
	private HeadView mHeadView;
	private View emptyView;
	private PullToRefreshListView pull_to_refresh_budget_listview;
	private ListView listview;

	/**
	 * Datas
	 */
	private List<HouseArea> list = new ArrayList<HouseArea>();
	/**
	 * Holds the last successful server data; fetchDataFinished reads it, and it stays null if no
	 * response code has been "1000".
	 */
	private List<HouseArea> tmpList;
	private HouseAreaListViewAdapter adapter;

	/**
	 * Runs on every onResume, so returning to this screen fetches again; the list is hidden while
	 * the spinner shows.
	 */
	private void fetchHouseAreaList() {
		pull_to_refresh_budget_listview.setRefreshing(true);
		pull_to_refresh_budget_listview.setVisibility(View.GONE);
		IntegratedServiceBiz serviceBiz = new IntegratedServiceBiz(this);
		serviceBiz.getHouseAreaList(new Observer<BaseResponse<List<HouseArea>>>() {

			@Override
			public void onCompleted() {
				// On an rx Observer exactly one of onCompleted or onError ends the stream, so
				// fetchDataFinished runs once per request.
				fetchDataFinished();
			}

			@Override
			public void onError(Throwable e) {
				ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
				fetchDataFinished();
			}

			@Override
			public void onNext(BaseResponse<List<HouseArea>> response) {
				// Only a response whose code equals "1000" stores its data; any other code shows
				// the server's description in a toast and leaves tmpList unchanged.
				if ("1000".equals(response.getCode())) {
					tmpList = response.getData();
				} else {
					ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
				}
			}
		});
	}

	private void fetchDataFinished() {
		pull_to_refresh_budget_listview.onRefreshComplete();
		if (null != tmpList) {
			// disable pull-to-refresh once data is loaded
			pull_to_refresh_budget_listview.setMode(4);
			pull_to_refresh_budget_listview.setVisibility(View.VISIBLE);
			// The adapter was built with this same list object, so its contents are replaced in
			// place rather than the field being reassigned, which would leave the adapter showing
			// the old list.
			list.clear();
			list.addAll(tmpList);
			adapter.notifyDataSetChanged();
		} else {
			// With no data the wrapper is still made visible so the empty view can show instead of
			// a blank screen.
			pull_to_refresh_budget_listview.setVisibility(View.VISIBLE);
			listview.setEmptyView(emptyView);
		}
	}

	/**
	 * INITs
	 */
	private void initHead() {
		JLog.v(TAG, "initHead");
		mHeadView = (HeadView) findViewById(R.id.head_view);
		mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
		mHeadView.setTitle(getString(R.string.select_area));
		mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
		int res = R.drawable.back_white;
		// Two app names get a gray back icon to suit their header; all others keep the white one.
		if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
			res = R.drawable.back_gray;
		}
		mHeadView.setLeftBtn(res, new HeadView.OnButtonClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mHeadView.setRightOneBtnGone();
		mHeadView.setRightTwoBtnGone();
	}

	private void initViews() {
		initHead();
		// Inflated here so fetchDataFinished can attach it as the list's empty view when a fetch
		// brings no data.
		emptyView = LayoutInflater.from(HouseAreaforApplyDesignActivity.this).inflate(R.layout.empty_view, null);
		pull_to_refresh_budget_listview = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_budget_listview);
		// pull from start
		pull_to_refresh_budget_listview.setMode(1);
		pull_to_refresh_budget_listview.setPullLabel(getResources().getString(R.string.loading));// 提示语
		pull_to_refresh_budget_listview.setReleaseLabel(getResources().getString(R.string.loading));// 提示语
		pull_to_refresh_budget_listview.setRefreshingLabel(getResources().getString(R.string.loading));// 提示语
		listview = pull_to_refresh_budget_listview.getRefreshableView();
		adapter = new HouseAreaListViewAdapter(HouseAreaforApplyDesignActivity.this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list that was last copied from tmpList, so it matches
				// the row the adapter drew.
				ApplyDesignerSPUtil.putData(getApplicationContext(), HOUSE_AREA_ID, list.get(position).getId());
				ApplyDesignerSPUtil.putData(getApplicationContext(), HOUSE_AREA_NAME, list.get(position).getName());
				// Finishes without setResult; the choice reaches the caller only through the
				// stored values.
				HouseAreaforApplyDesignActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_budget_4_apply_design);
		setStatusBar(RunTimeConstant.HEADBGCOLOR);
		// Views must exist before onResume calls fetchHouseAreaList, which uses the list wrapper
		// and the adapter.
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fetchHouseAreaList();
	}

	@Override
	protected String getPageId() {
		return null;
	}

	/**
	 * Start Activity
	 * 
	 * @param c
	 */
	public static void startActivity(Activity c) {
		Intent intent = new Intent(c, HouseAreaforApplyDesignActivity.class);
		c.startActivity(intent);
	}

}
