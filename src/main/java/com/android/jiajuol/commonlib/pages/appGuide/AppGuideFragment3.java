/*
 * Guide page for choosing a style in a grid, confirmed with a submit button. A tap enables and
 * restyles the button, highlights the cell, saves the style id through AppGuiSPUtil and sets it on
 * the host activity's guide answers. Only a press on the enabled button moves to the next page.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;

/**
 * 风格选择
 */
public class AppGuideFragment3 extends AppBaseFragment {

	private TextView tv_submit;
	private GridView gridView;
	private AppGuiStyleAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_app_guide4;
	}

	@Override
	public String getPageId() {
		return null;
	}

	@Override
	protected void initView(View parent) {

		tv_submit = (TextView) parent.findViewById(R.id.tv_submit);
		gridView = (GridView) parent.findViewById(R.id.list);
		adapter = new AppGuiStyleAdapter(mContext, 3);
		gridView.setAdapter(adapter);
		adapter.addItem(((AppGuideStepsPageBaseActivity)getActivity()).getGuiListBean().getStyles());
		tv_submit.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid listener is the only place the button is enabled and restyled, so a
				// style must be picked before the user can submit.
				tv_submit.setEnabled(true);
				tv_submit.setBackgroundResource(R.drawable.shape_bg_gui_button);
				adapter.setSelectID(position);
				AppGuiSPUtil.saveStyleID(getContext(), adapter.getItem(position).getId());
				((AppGuideStepsPageBaseActivity)getActivity()).getGuiBean().setStyle_id(adapter.getItem(position).getId());
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppGuideStepsPageBaseActivity)getActivity()).jumpNextPage();
			}
		});
		// Disabled views do not deliver clicks, so jumpNextPage cannot run until a grid tap
		// enables the button; setting the listener first does not undo this.
		tv_submit.setEnabled(false);
		
	}

}
