/*
 * Backs a list view with a typed item list and, when that list is empty, one placeholder row in
 * place of data rows. Subclasses supply the row layout, a holder that caches the row's child
 * views, and the binding code. getView inflates or reuses a row, then hands the holder and
 * position to initDataView. addItem replaces the data and addMoreItem appends to it, and both
 * notify the list so it redraws.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.jiajuol.commonlib.pages.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    /**
     * Row kinds returned by getItemViewType: data rows, or the single placeholder row shown while
     * datas is empty.
     */
    private static final int VIEW_TYPE_DATE = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * When true the placeholder wraps its content; when false it is sized to the parent's measured
     * height.
     */
    private boolean isWrapContent = false;

    protected final ArrayList<T> datas;
    protected LayoutInflater mInflater;
    protected Context context;

    private View emptyView;

    public BaseAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context.getApplicationContext());
        this.datas = new ArrayList<>();
    }

    public void addItem(List<T> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void addMoreItem(List<T> list) {
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the placeholder can be drawn; getRealItemCount
        // gives the true size, 0 in that case against 1 here.
        return datas.size() == 0 ? 1 : datas.size();
    }

    protected abstract BaseDataViewHolder getDataViewHolder(View converView);

    protected abstract int getDataViewLayout();

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether datas is empty, so all positions share one type at any
        // moment.
        return datas.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_DATE;
    }

    public int getRealItemCount() {
        return datas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseDataViewHolder dataViewHolder = null;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_DATE:
                // A recycled view is reused only when its tag is a holder; any other view, such as
                // a recycled placeholder, is replaced by a freshly inflated and tagged row.
                if (convertView == null || !(convertView.getTag() instanceof BaseDataViewHolder)) {
                    convertView = mInflater.inflate(getDataViewLayout(), parent, false);
                    dataViewHolder = getDataViewHolder(convertView);
                    convertView.setTag(dataViewHolder);
                } else {
                    dataViewHolder = (BaseDataViewHolder) convertView.getTag();
                }

                initDataView(dataViewHolder, position);
                break;

            case VIEW_TYPE_EMPTY:
                if (emptyView != null) {
                    convertView = emptyView;
                } else {
                    convertView = new EmptyView(context);
                }
                // The same placeholder view instance is returned whenever one was set through
                // setEmptyView.
                convertView.setLayoutParams(isWrapContent ? new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getMeasuredHeight()));
                break;
        }

        return convertView;
    }

    protected abstract void initDataView(BaseDataViewHolder dataViewHolder, int position);

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setWrapContent(boolean isWrapContent) {
        this.isWrapContent = isWrapContent;
    }

    public static class BaseDataViewHolder {

        public View rootView;

        public BaseDataViewHolder(View rootView) {
            this.rootView = rootView;
        }
    }
}
