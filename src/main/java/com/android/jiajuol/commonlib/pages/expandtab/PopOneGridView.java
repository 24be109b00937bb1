/*
 * Wraps a PopGridView bound to a PopViewAdapter so that one tab's choices appear as a grid inside
 * the ExpandTabView popup. setCallBackAndData or setOnSelectListener must run first, because item
 * taps and setSelectStatus do nothing while no listener is set. A pick collapses the owning popup,
 * relabels the selected tab with the item's name, then passes the TypeList to the listener.
 */
package com.android.jiajuol.commonlib.pages.expandtab;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.android.jiajuol.commonlib.pages.views.PopGridView;

import java.util.List;

public class PopOneGridView extends RelativeLayout {

	private OnSelectListener mOnSelectListener;
	private ExpandTabView mExpandPopTabView;
	private PopViewAdapter mAdapter;
	private long lastTouchDownTime;
	private float lastX;
	private float lastY;
	private PopGridView mListView;
	private String mDefaultParentText = null;

	public PopOneGridView(Context context, int itemLayoutId) {
		super(context);
		init(context, itemLayoutId);
	}

	public OnSelectListener getOnSelectListener() {
		return mOnSelectListener;
	}
	
	public void init(Context context, int itemLayoutId) {
		LayoutInflater.from(context).inflate(R.layout.expand_tab_popview_layout_grid, this, true);
		mListView = (PopGridView) findViewById(R.id.expand_tab_popview1_gridView);
		mAdapter = new PopViewAdapter(context, itemLayoutId);
		mAdapter.setTextSize(16);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new PopViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(PopViewAdapter adpter, int pos) {
				// Taps are ignored without a listener. Otherwise the label updates before the
				// listener sees the item.
				if (mOnSelectListener != null) {
					TypeList item = (TypeList) adpter.getItem(pos);
					String text = item.getName();
					onSelectItemExandPopView(text);
					mOnSelectListener.getValue(item);
				}
			}
		});
	}

	public void onSelectItemExandPopView(String text) {
		mExpandPopTabView.onCollapsePopView();
		// Acts on the owner's mSelectPosition, so whichever tab is selected there is relabelled.
		mExpandPopTabView.setToggleButtonText(text); // parentLayer text
	}

	public void resetView() {  // grid item selected change
		// Position 0 serves as the default selection when tabs are reset.
		mAdapter.setSelectedPositionNotify(0);
	}

	public void setCallBackAndData(List<TypeList> items, ExpandTabView expandPopTabView, OnSelectListener onSelectListener) { // grid item
		if(mDefaultParentText != null && !mDefaultParentText.equals("")) {	
			mAdapter.setSelectorText(mDefaultParentText);
		}
		mAdapter.setList(items);
		mOnSelectListener = onSelectListener;
		mExpandPopTabView = expandPopTabView;
	}

	public void setOnSelectListener(ExpandTabView expandPopTabView, OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
		mExpandPopTabView = expandPopTabView;
	}

	public void setSelectStatus(int pos) {
		if (mOnSelectListener != null) {
			TypeList item = (TypeList) mAdapter.getItem(pos);
			String text = item.getName();
			onSelectItemExandPopView(text);
			mOnSelectListener.getValue(item);
			// Unlike a tap, this also moves the adapter's highlighted position to pos.
			mAdapter.setSelectedPositionNotify(pos);
		}
	}

	public interface OnSelectListener {
		void getValue(TypeList item);
		void onPopShow();
	}
}
