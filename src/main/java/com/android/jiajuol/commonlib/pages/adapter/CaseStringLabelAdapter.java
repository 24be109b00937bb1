/*
 * Works like CaseLabelAdapter but for plain strings: each string becomes one text tag in a flow
 * tag layout, clearAndAddAll replaces the list and onlyAddAll appends to it, and a null list adds
 * nothing.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.TagFlow.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.List;

public class CaseStringLabelAdapter extends android.widget.BaseAdapter implements OnInitSelectedPosition {

    private final List<String> mDataList;
    private final Context mContext;

    public CaseStringLabelAdapter(Context context) {
        this.mContext = context;
        mDataList = new ArrayList<>();
    }

    public void clearAndAddAll(List<String> data) {
        // A null argument still clears the list but sends no change notification.
        mDataList.clear();
        onlyAddAll(data);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public String getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh tag view per call, without using convertView or a parent.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.tag_single_item, null);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_tag);
        textView.setText(getItem(position));
        return rootView;
    }

    @Override
    public boolean isSelectedPosition(int position) {
        // Reports no position as initially selected.
        return false;
    }

    public void onlyAddAll(List<String> data) {
        if (null != data) {
            mDataList.addAll(data);
            notifyDataSetChanged();
        }
    }
}
