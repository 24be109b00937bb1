/*
 * Implemented by callers of NestedScrollViewUtil to load the next page.
 */
package com.android.jiajuol.commonlib.pages.loadMore;

/**
 * 滑动到底部时的回调
 */
public interface Callback {
    void handle();
}
