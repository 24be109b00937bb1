/*
 * ListView adapter that shows the name of each Budget in one list_item_4_budget row, in list
 * order.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.Budget;

import java.util.List;

/**
 * 装修预算列表
 */
public class BudgetListViewAdapter extends BaseAdapter {
    private final List<Budget> budgets;
    private final LayoutInflater inflater;

    public BudgetListViewAdapter(Activity activity, List<Budget> budgets) {
        // The list is kept by reference, so later changes to it show after notifyDataSetChanged
        // and must be made on the UI thread.
        this.budgets = budgets;
        this.inflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        return budgets.size();
    }

    public Object getItem(int position) {
        return budgets.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the row that ListView passes back and inflates a new one only when there is
        // none, without attaching it to parent.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_4_budget, parent, false);
        ((TextView) view.findViewById(R.id.tv_budget)).setText(budgets.get(position).getName());
        return view;
    }
}
