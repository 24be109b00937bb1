/*
 * Guide page for choosing a decoration level in a grid, reusing AppGuiHouseAdapter with 2 as the
 * column argument. A tap enables and restyles the submit button, highlights the cell, and copies
 * the level's id and name into the host activity's guide answers. Pressing the enabled button
 * calls jumpNextPage, and repeated taps just overwrite the stored choice.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;

public class AppGuideFragment4 extends AppBaseFragment {

	private GridView gridView;
	private AppGuiHouseAdapter adapter;
	private TextView tv_submit;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_app_guide2;
	}

	@Override
	public String getPageId() {
		return null;
	}

	@Override
	protected void initView(View parent) {
		tv_submit = (TextView) parent.findViewById(R.id.tv_submit);
		gridView = (GridView) parent.findViewById(R.id.list);
		adapter = new AppGuiHouseAdapter(mContext, 2);
		gridView.setAdapter(adapter);
		adapter.addItem(((AppGuideStepsPageBaseActivity)getActivity()).getGuiListBean().getDecoration_levels());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_submit.setEnabled(true);
				tv_submit.setBackgroundResource(R.drawable.shape_bg_gui_button);
				adapter.setSelectID(position);
				((AppGuideStepsPageBaseActivity)getActivity()).getGuiBean().setDecoration_level(adapter.getItem(position).getId());
				((AppGuideStepsPageBaseActivity)getActivity()).getGuiBean().setDecoration_level_name(adapter.getItem(position).getName());
			}
		});
		// Starts disabled so the page cannot be left before a level is chosen; the grid listener
		// is what turns it back on.
		tv_submit.setEnabled(false);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppGuideStepsPageBaseActivity)getActivity()).jumpNextPage();
			}
		});
	}

}
