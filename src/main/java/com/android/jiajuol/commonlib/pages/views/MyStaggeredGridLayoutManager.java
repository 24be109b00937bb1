/*
 * Staggered grid layout manager that reports it cannot scroll vertically, so a RecyclerView using
 * it does not scroll its items vertically itself; the constructors only forward to the base class.
 */
package com.android.jiajuol.commonlib.pages.views;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * 1. 设置自定义瀑布流，列表不可以滚动
 */

public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public MyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public MyStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

}
