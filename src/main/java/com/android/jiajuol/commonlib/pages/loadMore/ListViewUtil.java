/*
 * Calls the caller's callback whenever a ListView comes to rest with its last row visible, until
 * setLoadOver(true) switches that check off. The flag belongs to this instance, so one helper
 * should serve one list.
 */
package com.android.jiajuol.commonlib.pages.loadMore;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * <p/>
 * 功能：ListView分页加载更多<br>
 * Callback实现callback方法，每次下拉到最底部时
 */
public class ListViewUtil {
    private boolean isLoadAtLast = false;

    public ListViewUtil() {
    }

    //构造callback，实现handle方法就可以
    public void setListViewLoadMore(ListView list, final Callback callback) {
        //为listview设置滚动监听事件
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The flag is read on each idle event, so setLoadOver(false) turns loading back on
                // without installing the listener again.
                if(!isLoadAtLast){
                    //当list不滚动时
                    if (scrollState == SCROLL_STATE_IDLE) {
                        //获取最后一个可见的ItemPosition
                        int lastVisiblePosition = view.getLastVisiblePosition();
                        // With 20 rows, count is 19, and the callback fires only when position 19
                        // is the last one on screen.
                        int count = view.getCount() - 1;
                        //判断lastVisibleItemPosition是否到了最后一条
                        if (lastVisiblePosition == count) {
                            // Runs on every idle stop at the bottom, not once per page.
                            callback.handle();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setLoadOver(boolean isLoadAtLast) {
        this.isLoadAtLast = isLoadAtLast;
    }

}
