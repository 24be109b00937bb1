/*
 * Called by SwipeToLoadLayout when a refresh starts, by drag or setRefreshing.
 */
package com.android.jiajuol.commonlib.pages.views.swipe;

public interface OnRefreshListener {
    void onRefresh();
}
