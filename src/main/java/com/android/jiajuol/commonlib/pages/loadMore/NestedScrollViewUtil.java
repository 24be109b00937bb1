/*
 * Installs a scroll listener that calls back whenever the bottom of the first child is in view,
 * until setLoadOver(true) switches it off.
 */
package com.android.jiajuol.commonlib.pages.loadMore;

import android.support.v4.widget.NestedScrollView;

/**
 * 功能：NestedScrollView滑动到底部时回调，用于加载更多
 */
public class NestedScrollViewUtil {
    private boolean isLoadAtLast = false;

    public NestedScrollViewUtil() {
    }

    public void setLoadOver(boolean isLoadAtLast) {
        this.isLoadAtLast = isLoadAtLast;
    }

    public void setScrollViewLoadMore(NestedScrollView scrollView, final Callback callback) {
        // Replaces any scroll listener set on the view before.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 内容底部已到达可见区域底部
                if (!isLoadAtLast && v.getChildCount() > 0
                        && scrollY + v.getHeight() >= v.getChildAt(0).getMeasuredHeight()) {
                    // Fires on every scroll change at the bottom, e.g. child 2000 px, view 800 px,
                    // scrollY 1200, so callers must guard against repeated loads.
                    callback.handle();
                }
            }
        });
    }
}
