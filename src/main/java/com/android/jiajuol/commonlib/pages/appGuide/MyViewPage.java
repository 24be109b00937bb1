/*
 * Both touch overrides return false, so child views receive every event and the pager never
 * scrolls itself on a swipe.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 引导页的ViewPager：自身不处理滑动翻页，翻页由页面的OnTouchListener和setCurrentItem决定
 */
public class MyViewPage extends ViewPager {

    public MyViewPage(Context context) {
        super(context);
    }

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never stealing the gesture lets a child's OnTouchListener see moves that would normally
        // start a page drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
