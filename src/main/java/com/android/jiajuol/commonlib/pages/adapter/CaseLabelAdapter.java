/*
 * Feeds tag labels to a flow tag layout, one text tag per bean showing its name. clearAndAddAll
 * replaces the list and onlyAddAll appends to it; both notify the layout only when given a
 * non-null list.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.subjectArrayBean;
import com.android.jiajuol.commonlib.pages.views.TagFlow.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.List;

public class CaseLabelAdapter extends android.widget.BaseAdapter implements OnInitSelectedPosition {

    private final List<subjectArrayBean> mDataList;
    private final Context mContext;

    public CaseLabelAdapter(Context context) {
        this.mContext = context;
        mDataList = new ArrayList<>();
    }

    public void clearAndAddAll(List<subjectArrayBean> data) {
        // With a null argument the list is cleared but no change is signalled, since onlyAddAll
        // skips null.
        mDataList.clear();
        onlyAddAll(data);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public subjectArrayBean getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new tag view is inflated on every call; convertView is not reused and no parent is
        // passed.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.tag_single_item, null);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_tag);
        textView.setText(getItem(position).getName());
        return rootView;
    }

    @Override
    public boolean isSelectedPosition(int position) {
        // No tag is reported as selected at first, for any position.
        return false;
    }

    public void onlyAddAll(List<subjectArrayBean> data) {
        if (null != data) {
            mDataList.addAll(data);
            notifyDataSetChanged();
        }
    }
}
