/*
 * Stacks a header LoadingLayout, the child from createRefreshableView and a footer LoadingLayout
 * vertically, with negative padding hiding header and footer. onInterceptTouchEvent starts a drag
 * once the finger passes the touch slop toward an edge the mode allows and the child has reached.
 * onTouchEvent then turns the drag into scrollTo calls through pullEvent. state goes from RESET to
 * PULL_TO_REFRESH on a drag, to RELEASE_TO_REFRESH while the pull reaches headerHeight, and to
 * REFRESHING on release or setRefreshing. It returns to RESET on a release that is short or has no
 * listener, or on onRefreshComplete. currentMode records which edge is in use.
 */
package com.android.jiajuol.commonlib.pages.views.pull2refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.internal.LoadingLayout;

/**
 * 下拉刷新 / 上拉加载的容器：头部、可刷新的View、尾部竖排，头尾平时藏在边界外。
 * Mode bits: 1 pull down, 2 pull up, 3 both; 4 (no bit) pulls nothing.
 * setRefreshing only shows the refreshing state; the listener hears pulls that the user releases.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Chosen by currentMode when a pull is released past the threshold.
     */
    public interface OnRefreshListener {
        void onPullDownRefresh();

        void onPullUpRefresh();
    }

    static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    static final int MODE_PULL_UP_TO_REFRESH = 0x2;

    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RESET = 3;

    /**
     * Content moves half as far as the finger: a 150 px pull gives an offset of 75.
     */
    private static final float FRICTION = 2.0f;

    private int mode = MODE_PULL_DOWN_TO_REFRESH;
    /**
     * Always a single bit, the edge of the drag or refresh in progress.
     */
    private int currentMode;
    private int state = RESET;
    /**
     * When true, a refresh blocks all touches: intercept returns true and onTouchEvent consumes
     * them, so the child cannot scroll.
     */
    private boolean disableScrollingWhileRefreshing = true;

    T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * Measured once in init. It serves as the hide distance and the release threshold for both
     * header and footer; the footer is never measured.
     */
    private int headerHeight;

    private int touchSlop;
    /**
     * Y of the down event, moved to where a drag starts so the pull begins at 0 rather than at the
     * slop.
     */
    private float initialMotionY;
    private boolean isBeingDragged;
    private ValueAnimator scrollAnimator;

    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Called from the constructor, so a subclass's createRefreshableView and
        // addRefreshableView run before that subclass's fields are initialised.
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(context, refreshableView);

        String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel);
        addView(headerLayout, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH, releaseLabel,
                context.getString(R.string.pull_to_refresh_from_bottom_pull_label), refreshingLabel);
        addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measured without limits because init runs before any layout.
        headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        // the header and footer sit just outside the edges until a pull scrolls them in
        setPadding(0, -headerHeight, 0, -headerHeight);
        headerLayout.reset();
        footerLayout.reset();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected void addRefreshableView(Context context, T refreshableView) {
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    public void setPullLabel(String pullLabel) {
        headerLayout.setPullLabel(pullLabel);
        footerLayout.setPullLabel(pullLabel);
    }

    public void setReleaseLabel(String releaseLabel) {
        headerLayout.setReleaseLabel(releaseLabel);
        footerLayout.setReleaseLabel(releaseLabel);
    }

    public void setRefreshingLabel(String refreshingLabel) {
        headerLayout.setRefreshingLabel(refreshingLabel);
        footerLayout.setRefreshingLabel(refreshingLabel);
    }

    /**
     * Shows the header (mode 2: the footer) refreshing; doScroll scrolls it into view.
     */
    public final void setRefreshing(boolean doScroll) {
        if (state != REFRESHING) {
            // Only mode exactly 2 uses the footer; modes 1, 3 and 4 use the header. The scroll is
            // skipped when mode lacks that bit, so mode 4 shows the refreshing state without
            // moving.
            currentMode = mode == MODE_PULL_UP_TO_REFRESH ? MODE_PULL_UP_TO_REFRESH : MODE_PULL_DOWN_TO_REFRESH;
            setRefreshingInternal(doScroll && (mode & currentMode) != 0);
        }
    }

    public final void onRefreshComplete() {
        // Resets both layouts whichever edge was used, and scrolls back to 0.
        if (state != RESET) {
            state = RESET;
            isBeingDragged = false;
            headerLayout.reset();
            footerLayout.reset();
            smoothScrollTo(0);
        }
    }

    private void setRefreshingInternal(boolean doScroll) {
        state = REFRESHING;
        LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
        layout.refreshing();
        if (doScroll) {
            // A negative scroll reveals the header above and a positive one the footer below, each
            // by headerHeight.
            smoothScrollTo(currentMode == MODE_PULL_UP_TO_REFRESH ? headerHeight : -headerHeight);
        }
    }

    protected boolean isReadyForPullDown() {
        return !refreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullUp() {
        return !refreshableView.canScrollVertically(1);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, the flag alone decides whether children get touches.
        if (state == REFRESHING) {
            return disableScrollingWhileRefreshing;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialMotionY = event.getY();
            isBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged) {
            // With a touch slop of 16, a 20 px downward move with the list at its top and the
            // pull-down bit set starts a pull-down drag.
            float dy = event.getY() - initialMotionY;
            if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
                currentMode = MODE_PULL_DOWN_TO_REFRESH;
                isBeingDragged = true;
            } else if (dy < -touchSlop && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
                currentMode = MODE_PULL_UP_TO_REFRESH;
                isBeingDragged = true;
            }
            if (isBeingDragged) {
                initialMotionY = event.getY();
                state = PULL_TO_REFRESH;
            }
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (state == REFRESHING && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = event.getY();
                // Claims the gesture when any pull bit is set, so moves still arrive when no child
                // took the down event.
                return (mode & (MODE_PULL_DOWN_TO_REFRESH | MODE_PULL_UP_TO_REFRESH)) != 0;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    // Not dragging yet, so the intercept logic checks whether a pull starts.
                    return onInterceptTouchEvent(event);
                }
                pullEvent(event.getY() - initialMotionY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isBeingDragged) {
                    return false;
                }
                isBeingDragged = false;
                // A refresh starts only from RELEASE_TO_REFRESH and only with a listener.
                if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
                    setRefreshingInternal(true);
                    if (currentMode == MODE_PULL_DOWN_TO_REFRESH) {
                        onRefreshListener.onPullDownRefresh();
                    } else {
                        onRefreshListener.onPullUpRefresh();
                    }
                } else {
                    state = RESET;
                    smoothScrollTo(0);
                }
                return true;
            default:
                return isBeingDragged;
        }
    }

    private void pullEvent(float dy) {
        int offset;
        LoadingLayout layout;
        if (currentMode == MODE_PULL_UP_TO_REFRESH) {
            // Motion toward the other edge clamps to 0, so a pull-up never reveals the header. dy
            // -150 gives offset 75 and scrollY +75.
            offset = Math.round(Math.max(0, -dy) / FRICTION);
            layout = footerLayout;
            scrollTo(0, offset);
        } else {
            offset = Math.round(Math.max(0, dy) / FRICTION);
            layout = headerLayout;
            scrollTo(0, -offset);
        }
        // Crossing headerHeight flips the state either way, and the layout is told only on a flip.
        // With headerHeight 60, offset 75 enters RELEASE_TO_REFRESH.
        if (state == PULL_TO_REFRESH && offset >= headerHeight) {
            state = RELEASE_TO_REFRESH;
            layout.releaseToRefresh();
        } else if (state == RELEASE_TO_REFRESH && offset < headerHeight) {
            state = PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }

    private void smoothScrollTo(int y) {
        // Cancels a running scroll so two animators do not fight over scrollY.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(190);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
