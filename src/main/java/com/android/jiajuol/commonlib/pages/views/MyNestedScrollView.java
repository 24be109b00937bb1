/*
 * Extends NestedScrollView with two hooks: a single optional listener that receives every scroll
 * offset change, and a flag that makes the view consume touch events without scrolling.
 */
package com.android.jiajuol.commonlib.pages.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义NestedScrollView
 */
public class MyNestedScrollView extends NestedScrollView {

    private OnScrollChanged mOnScrollChanged;
    private boolean isStopMove = false;

    public MyNestedScrollView(final Context context) {
        this(context, null);
    }

    public MyNestedScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNestedScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isStopMove() {
        return isStopMove;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChanged != null) {
            // Called after super so the view's offset is already updated; l and t are the new
            // horizontal and vertical offsets, oldl and oldt the previous ones.
            mOnScrollChanged.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Returning true claims the event without running the base drag handling, so touch drags
        // don't scroll while the flag is set; scrolling by code does not pass through here.
        if (isStopMove) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setOnScrollChanged(final OnScrollChanged mOnScrollChanged) {
        this.mOnScrollChanged = mOnScrollChanged;
    }

    /**
     * @param stopMove the isStopMove to set
     */
    public void setStopMove(final boolean stopMove) {
        isStopMove = stopMove;
    }

    /**
     * 滑动监听接口
     */
    public interface OnScrollChanged {
        void onScroll(int l, int t, int oldl, int oldt);
    }

}
