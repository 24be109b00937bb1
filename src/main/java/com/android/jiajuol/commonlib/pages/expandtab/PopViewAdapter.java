/*
 * Grid adapter for TypeList cells that keeps a selected position, an optional text size and a
 * click listener. setList swaps in data and, if setSelectorText came first, moves the selection to
 * the item of that name. getView rebinds every field of a recycled cell, so nothing from the item
 * it last showed remains.
 */
package com.android.jiajuol.commonlib.pages.expandtab;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.android.jiajuol.commonlib.util.ImageLoaderManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of one filter tab's grid. Each cell shows the item's name and, where the item layout has
 * an image, its icon; the selected cell is drawn in the selected state.
 */
public class PopViewAdapter extends BaseAdapter {

	private Context mContext;
	private int mItemLayoutId;
	private List<TypeList> mList = new ArrayList<>();
	/**
	 * Not reset by setList, so after a shorter list it can point past the end, and then no cell is
	 * drawn selected.
	 */
	private int mSelectedPos = 0;
	private String mSelectorText;
	private int mTextSize;
	private OnItemClickListener mOnItemClickListener;

	public PopViewAdapter(Context context, int itemLayoutId) {
		mContext = context;
		mItemLayoutId = itemLayoutId;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public void setList(List<TypeList> list) {
		// A null list becomes empty, so getCount and getView need no null checks.
		mList = list == null ? new ArrayList<TypeList>() : list;
		if (mSelectorText != null) {
			// No break: with duplicate names the last match wins, and with no match the earlier
			// position is kept.
			for (int i = 0; i < mList.size(); i++) {
				if (mSelectorText.equals(mList.get(i).getName())) {
					mSelectedPos = i;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Selects the item of this name when the list is set.
	 */
	public void setSelectorText(String text) {
		mSelectorText = text;
	}

	public void setSelectedPositionNotify(int pos) {
		mSelectedPos = pos;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
		}
		TypeList item = mList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_pop_item_name);
		name.setText(item.getName());
		// A size of 0 or less keeps the size from the item layout; positive values are in sp.
		if (mTextSize > 0) {
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_pop_item_icon);
		if (icon != null && !TextUtils.isEmpty(item.getIcon())) {
			new ImageLoaderManager().show(item.getIcon(), icon);
		} else if (icon != null) {
			ImageLoader.getInstance().cancelDisplayTask(icon);
			icon.setImageDrawable(null);
		}
		convertView.setSelected(position == mSelectedPos);
		// A new listener is set on each bind because a recycled cell changes position; the
		// selection is redrawn before onItemClick, so the listener already sees it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedPositionNotify(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(PopViewAdapter.this, position);
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(PopViewAdapter adapter, int pos);
	}
}
