package com.android.jiajuol.commonlib.pages.views.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Footer of SwipeToLoadLayout; subclasses show the load-more states.
 */
public class SwipeLoadMoreFooterLayout extends FrameLayout {

    /**
     * All hooks are empty here, so the plain class shows no state.
     */
    public SwipeLoadMoreFooterLayout(Context context) {
        this(context, null);
    }

    /**
     * Inflation from XML uses this constructor. The classic footer's layout root must be this
     * class, because it is cast to it.
     */
    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loading more has started. */
    public void onLoadMore() {
    }

    /** A drag or a load is about to show the footer. */
    public void onPrepare() {
    }

    /** y is the offset of the list, negative while the footer shows. */
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    /** The finger left the screen. */
    public void onRelease() {
    }

    /** Loading more has finished. */
    public void onComplete() {
    }

    /** The footer is hidden again. */
    public void onReset() {
    }
}
