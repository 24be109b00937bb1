// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served for the support library): MultiTypeDelegate as this app uses it.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

/** Picks the view type of an item and the layout registered for that type. */
public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public final int getDefItemViewType(T item) {
        return getItemType(item);
    }

    public final int getLayoutId(int viewType) {
        // An unregistered type gives 0 here, not the library's not-found value.
        return layouts.get(viewType);
    }

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }
}
