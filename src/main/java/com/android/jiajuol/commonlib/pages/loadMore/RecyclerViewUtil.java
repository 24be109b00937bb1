/*
 * Calls the caller's callback when a RecyclerView stops scrolling with its last adapter position
 * visible, unless setLoadOver(true) has been called. The last visible position is read in a way
 * that depends on the layout manager type. For a staggered grid it is the highest position across
 * all spans. addOnScrollListener adds a listener rather than replacing one, so calling
 * setRecycleViewLoadMore twice installs two triggers.
 */
package com.android.jiajuol.commonlib.pages.loadMore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewUtil {
    private boolean isLoadAtLast = false;

    public RecyclerViewUtil() {
    }

    public void setLoadOver(boolean isLoadAtLast) {
        this.isLoadAtLast = isLoadAtLast;
    }

    //构造callback，实现handle方法就可以
    public void setRecycleViewLoadMore(RecyclerView recyclerView, final Callback callback) {
        //为RecyclerView设置滚动监听事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isLoadAtLast) {
                    return;
                }
                // The value stays -1 if the layout manager is none of the three types. The bottom
                // check then matches only an empty adapter, because an item count of 0 gives 0 - 1
                // = -1.
                int lastVisibleItemPosition = -1;
                //当不滚动时
                if (newState == 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // 获取最后一个可见view的位置
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        // One slot per span; each slot receives the last visible position in that
                        // span.
                        int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                        lastVisibleItemPosition = findMax(lastPositions);
                    }
                    // 判断是否滚动到底部
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        callback.handle();
                    }
                }
            }

            /**
             * 找到数组中的最大值
             */
            private int findMax(int[] lastPositions) {
                // Starts from index 0, so the array needs at least one span. For example, {12, 14,
                // 13} gives 14.
                int max = lastPositions[0];
                for (int value : lastPositions) {
                    if (value > max) {
                        max = value;
                    }
                }
                return max;
            }

        });
    }
}
