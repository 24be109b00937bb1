package com.android.jiajuol.commonlib.pages.views.pull2refresh.internal;

import android.view.View;

/**
 * Lists inside a PullToRefreshAdapterViewBase: setEmptyView goes to the wrapper,
 * setEmptyViewInternal to the list's own handling.
 */
public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    /**
     * Must call AdapterView's own setEmptyView without coming back to the wrapper.
     */
    void setEmptyViewInternal(View emptyView);
}
