/*
 * Shows the name of each HouseArea as one text row of an AdapterView, using the row position as
 * its id.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.HouseArea;

import java.util.List;

public class HouseAreaListViewAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<HouseArea> housearea;
    private final LayoutInflater inflater;

    public HouseAreaListViewAdapter(Activity activity, List<HouseArea> housearea) {
        this.activity = activity;
        this.housearea = housearea;
        this.inflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        return this.housearea.size();
    }

    public Object getItem(int position) {
        return this.housearea.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no view is reused.
        // The list is read by reference at each call.
        View view = this.inflater.inflate(R.layout.list_item_4_budget, null);
        ((TextView) view.findViewById(R.id.tv_budget)).setText(this.housearea.get(position).getName());
        return view;
    }
}
