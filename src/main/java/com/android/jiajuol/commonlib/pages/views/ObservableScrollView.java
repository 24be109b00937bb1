/*
 * ScrollView that forwards every scroll offset change to at most one listener; otherwise it
 * behaves as the base ScrollView.
 */
package com.android.jiajuol.commonlib.pages.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义ScrollView
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Null until set, which the null check in onScrollChanged allows for.
     */
    private OnObservableScrollViewScrollChanged mOnObservableScrollViewScrollChanged;

    public ObservableScrollView(final Context context) {
        this(context, null);
    }

    public ObservableScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // Super runs first so the listener sees the offsets already applied; l and t are the new x
        // and y scroll positions, oldl and oldt the ones before.
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnObservableScrollViewScrollChanged != null) {
            mOnObservableScrollViewScrollChanged.onObservableScrollViewScrollChanged(l, t, oldl, oldt);
        }
    }


    /**
     * 设置滚动接口
     *
     * @param onObservableScrollViewScrollChanged
     */
    public void setOnObservableScrollViewScrollChanged(
            final OnObservableScrollViewScrollChanged onObservableScrollViewScrollChanged) {
        // Replaces any previous listener; passing null stops the callbacks.
        mOnObservableScrollViewScrollChanged = onObservableScrollViewScrollChanged;
    }

    /**
     * 滑动监听接口
     */
    public interface OnObservableScrollViewScrollChanged {
        void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt);
    }

}
