/*
 * Backs a two-level expandable list of provinces and their cities: each province is a group, and
 * the entries of its city list are that group's children. Both are addressed by position into the
 * list given to the constructor. Each row view is inflated fresh and filled with a single name,
 * and group rows show an arrow matching their expanded state.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.City;
import com.android.jiajuol.commonlib.biz.dtos.Province;

import java.util.List;

public class ProvinceCityExpendAdapter extends BaseExpandableListAdapter {

    private final List<Province> provinces;
    private final Activity activity;
    private final LayoutInflater inflater;

    public ProvinceCityExpendAdapter(Activity activity, List<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinces.get(groupPosition).getCity_list().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids are simply their positions, and hasStableIds reports them as stable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView;
        City city = provinces.get(groupPosition).getCity_list().get(childPosition);
        // A new row is inflated on every call and convertView is not reused, so no earlier content
        // carries over.
        rowView = inflater.inflate(R.layout.list_item_4_city, null);
        // set city name
        ((TextView) rowView.findViewById(R.id.tv_city)).setText(city.getCity_name());

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A province whose city list is empty gives a group with no children.
        return provinces.get(groupPosition).getCity_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Get group item for position
        Province group = provinces.get(groupPosition);
        // Inflate new layout from XML
        View rowView;
        rowView = inflater.inflate(R.layout.list_item_4_province, null);
        // The parent is cast to ExpandableListView to ask whether this group is open, choosing the
        // down arrow when expanded and the right arrow when collapsed.
        ImageView ci = (ImageView) rowView.findViewById(R.id.custom_indicator);
        // Set data
        ((TextView) rowView.findViewById(R.id.tv_province)).setText(group.getProvince_name());
        // Change icons for expanded/collapsed state
        ci.setImageResource(((ExpandableListView) parent).isGroupExpanded(groupPosition)
                ? R.drawable.arrow_down
                : R.drawable.arrow_right);
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every city row can be selected, so child clicks reach the list's child-click handling.
        return true;
    }
}
