/*
 * Lets the user pick a city, grouped under its province, from an expandable list fetched from the
 * server. On a tap the choice is both saved through ApplyDesignerSPUtil and returned as an
 * activity result. onCreate first clears all ApplyDesignerSPUtil data, then builds the views. Each
 * onResume fetches the province and city list again. fetchDataFinished copies the fetched list
 * into the list the adapter shows. Tapping a province only expands or collapses it, while tapping
 * a city saves it, returns it and closes the screen.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Province;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.pages.adapter.ProvinceCityExpendAdapter;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshExpandableListView;
import com.android.jiajuol.commonlib.util.ApplyDesignerSPUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

public class LocationforApplyDesignActivity extends BaseActivity {

	private static final int FETCH_DESIGNER_DETAIL = 0x11;
	/**
	 * These four keys are used twice: for the values saved through ApplyDesignerSPUtil and for the
	 * extras of the result Intent.
	 */
	public static final String PROVINCE_ID = "province";
	public static final String PROVINCE_NAME = "province_name";
	public static final String CITY_ID = "city";
	public static final String CITY_NAME = "city_name";
	/**
	 * Set to false by startActivity and true by startActivityForResult.
	 */
	public static final String IS_FOR_REQUEST = "isForRequest";
	/**
	 * Request code that startActivityForResult passes, so the caller can match the returned
	 * province and city in onActivityResult.
	 */
	public static final int REQUEST_LOCATION = 0x20;
	/**
	 * VIEWS
	 */
	private View emptyView;
	private PullToRefreshExpandableListView pull_to_refresh_province_city_expandable;
	private ExpandableListView province_city_expandable;

	/**
	 * Datas
	 */
	private List<Province> provinceCityList = new ArrayList<Province>();
	/**
	 * Last successful server data; stays null if no response has had code "1000".
	 */
	private List<Province> tmpProvinceCityList;
	/**
	 * VIEWS
	 */
	private HeadView mHeadView;

	/**
	 * adapter
	 */
	private ProvinceCityExpendAdapter adapter;

	private Map params;

	/**
	 * 填写设计单参数
	 */
	private void initParams() {
		// Runs in onCreate, so every opening of this screen clears all data stored through
		// ApplyDesignerSPUtil before the user chooses anything.
		ApplyDesignerSPUtil.deleteAll(getApplicationContext());
		params = new HashMap<String, String>();
	}

	private void fetchDataFinished() {
		pull_to_refresh_province_city_expandable.onRefreshComplete();
		if (null != tmpProvinceCityList) {
			// disable pull-to-refresh once data is loaded
			pull_to_refresh_province_city_expandable.setMode(4);
			// Reverses the GONE set in fetchProvinceCity; on the else path the expandable list
			// keeps that GONE visibility and only gets the empty view.
			province_city_expandable.setVisibility(View.VISIBLE);
			// The adapter holds this same list object, so its contents are replaced in place
			// rather than the field being reassigned.
			provinceCityList.clear();
			provinceCityList.addAll(tmpProvinceCityList);
			adapter.notifyDataSetChanged();
		} else {
			province_city_expandable.setEmptyView(emptyView);
		}
	}

	/**
	 * 城市
	 */
	private void fetchProvinceCity() {
		pull_to_refresh_province_city_expandable.setRefreshing(true);
		// The list stays hidden until fetchDataFinished runs from onCompleted or onError, exactly
		// one of which ends an rx stream.
		province_city_expandable.setVisibility(View.GONE);
		IntegratedServiceBiz serviceBiz = new IntegratedServiceBiz(this);
		serviceBiz.getProvinceCity(new Observer<BaseResponse<List<Province>>>() {

			@Override
			public void onCompleted() {
				fetchDataFinished();
			}

			@Override
			public void onError(Throwable e) {
				ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
				fetchDataFinished();
			}

			@Override
			public void onNext(BaseResponse<List<Province>> response) {
				// Any code other than "1000" shows the server description in a toast and keeps the
				// previous tmpProvinceCityList.
				if ("1000".equals(response.getCode())) {
					tmpProvinceCityList = response.getData();
				} else {
					ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
				}
			}
		});
	}

	/**
	 * INITs
	 */
	private void initHead() {
		JLog.v(TAG, "initHead");
		mHeadView = (HeadView) findViewById(R.id.head_view);
		mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
		mHeadView.setTitle(getString(R.string.select_location));
		mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
		int res = R.drawable.back_white;
		// Two app names get a gray back icon; all others use the white one.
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
		emptyView = LayoutInflater.from(LocationforApplyDesignActivity.this).inflate(R.layout.empty_view, null);
		pull_to_refresh_province_city_expandable = (PullToRefreshExpandableListView) findViewById(R.id.pull_to_refresh_province_city_expandable);
		// pull from start
		pull_to_refresh_province_city_expandable.setMode(1);
		pull_to_refresh_province_city_expandable.setPullLabel(getResources().getString(R.string.loading));// 提示语
		pull_to_refresh_province_city_expandable.setReleaseLabel(getResources().getString(R.string.loading));// 提示语
		pull_to_refresh_province_city_expandable.setRefreshingLabel(getResources().getString(R.string.loading));// 提示语
		province_city_expandable = pull_to_refresh_province_city_expandable.getRefreshableView();
		adapter = new ProvinceCityExpendAdapter(LocationforApplyDesignActivity.this, provinceCityList);
		province_city_expandable.setAdapter(adapter);
		province_city_expandable.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ApplyDesignerSPUtil.putData(getApplicationContext(), PROVINCE_ID, provinceCityList.get(groupPosition).getProvince_id());
				ApplyDesignerSPUtil.putData(getApplicationContext(), PROVINCE_NAME, provinceCityList.get(groupPosition).getProvince_name());
				ApplyDesignerSPUtil.putData(getApplicationContext(), CITY_ID, provinceCityList.get(groupPosition).getCity_list().get(childPosition).getCity_id());
				ApplyDesignerSPUtil.putData(getApplicationContext(), CITY_NAME, provinceCityList.get(groupPosition).getCity_list().get(childPosition).getCity_name());
				Intent data = new Intent();
				data.putExtra(PROVINCE_ID, provinceCityList.get(groupPosition).getProvince_id());
				data.putExtra(PROVINCE_NAME, provinceCityList.get(groupPosition).getProvince_name());
				data.putExtra(CITY_ID, provinceCityList.get(groupPosition).getCity_list().get(childPosition).getCity_id());
				data.putExtra(CITY_NAME, provinceCityList.get(groupPosition).getCity_list().get(childPosition).getCity_name());
				// setResult must come before finish for the Intent to reach a caller that used
				// startActivityForResult; a plain startActivity caller gets only the stored
				// values.
				setResult(RESULT_OK, data);
				finish();
				return false;
			}
		});
		province_city_expandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (province_city_expandable.isGroupExpanded(groupPosition)) {
					province_city_expandable.collapseGroup(groupPosition);
				} else {
					province_city_expandable.expandGroup(groupPosition);
				}
				// Returning true tells ExpandableListView the click is handled, so its default
				// expand handling does not also run and undo this toggle.
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_4_apply_design);
		setStatusBar(RunTimeConstant.HEADBGCOLOR);
		initParams();
		// initParams runs before initViews, so the stored data is cleared before any child click
		// can save a new choice.
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new fetch on every resume, including the first one after onCreate.
		fetchProvinceCity();
	}

	@Override
	public void finish() {
		super.finish();
		// For "zxtk" the screen slides out with a custom exit animation. This pairs with the entry
		// animation set in startActivityForResult, and it is also applied after a plain
		// startActivity launch.
		if ("zxtk".equals(RunTimeConstant.APP_NAME)) {
			overridePendingTransition(0, R.anim.translate_dialog_out);
		}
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
		Intent intent = new Intent(c, LocationforApplyDesignActivity.class);
		intent.putExtra(IS_FOR_REQUEST, false);
		c.startActivity(intent);
	}

	public static void startActivityForResult(Activity c) {
		Intent intent = new Intent(c, LocationforApplyDesignActivity.class);
		intent.putExtra(IS_FOR_REQUEST, true);
		c.startActivityForResult(intent, REQUEST_LOCATION);
		// overridePendingTransition must follow the start call on the caller so that it applies to
		// this transition; only "zxtk" gets the slide-in.
		if("zxtk".equals(RunTimeConstant.APP_NAME)){
			c.overridePendingTransition(R.anim.translate_dialog_in, 0);
		}
	}
}
