/*
 * Called by SwipeToLoadLayout when loading more starts, by drag or setLoadingMore.
 */
package com.android.jiajuol.commonlib.pages.views.swipe;

public interface OnLoadMoreListener {
    void onLoadMore();
}
