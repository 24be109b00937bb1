/*
 * Moves a scrollable child, a header row built in code and a footer together by translationY to
 * give pull-down refresh and pull-up load more. onInterceptTouchEvent and onTouchEvent both go
 * through track, which picks a drag direction past the touch slop; setOffset then follows the
 * finger. On release the layout either starts the work or animates back. mStatus allows one of
 * refreshing and loading more at a time, and drags happen only while neither runs. animateTo
 * drives every movement not made by the finger and can run a callback at its end.
 */
package com.android.jiajuol.commonlib.pages.views.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;

/**
 * 下拉刷新、上拉加载更多。
 * The target is the child from the layout that is not a SwipeLoadMoreFooterLayout; the footer is
 * that child, or the classic footer when the layout has none. The header is built here.
 * setRefreshing(true) and setLoadingMore(true) start the same work as a drag and call the listener.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;

    private View mTarget;
    private LinearLayout mHeader;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private SwipeLoadMoreFooterLayout mFooter;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled = true;
    private int mStatus = STATUS_DEFAULT;

    private final int mTouchSlop;
    private float mDownY;
    // 1 pulling the header down, -1 pulling the footer up, 0 no drag
    private int mDrag;
    /**
     * Translation shared by target, header and footer: positive shows the header, negative the
     * footer.
     */
    private float mOffset;
    private ValueAnimator mAnimator;
    /**
     * Belongs to the running animation only; animateTo clears it before cancelling a superseded
     * one.
     */
    private Runnable mAnimationEnd;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        // onLayout, track and setOffset need mHeader and mFooter set here, and only inflation from
        // XML calls onFinishInflate.
        super.onFinishInflate();
        // If several children are footers, the last wins; the first other child becomes the
        // target.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeLoadMoreFooterLayout) {
                mFooter = (SwipeLoadMoreFooterLayout) child;
            } else if (mTarget == null) {
                mTarget = child;
            }
        }
        if (mFooter == null) {
            // The layout's root must be a SwipeLoadMoreFooterLayout, or the cast fails.
            mFooter = (SwipeLoadMoreFooterLayout) LayoutInflater.from(getContext()).inflate(R.layout.swipe_load_more_footer, this, false);
            addView(mFooter);
        }
        mHeader = new LinearLayout(getContext());
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        mHeader.addView(mHeaderProgress);
        mHeaderText = new TextView(getContext());
        mHeaderText.setPadding(mTouchSlop, 0, 0, 0);
        mHeader.addView(mHeaderText);
        // This height is also the refresh threshold and half the drag limit.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.load_more_footer_height_classic)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places every child first. Header and footer are then moved just above and
        // just below the bounds, out of sight until translated.
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        mHeader.layout(0, -mHeader.getMeasuredHeight(), right - left, 0);
        mFooter.layout(0, height, right - left, height + mFooter.getMeasuredHeight());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return mStatus == STATUS_REFRESHING;
    }

    public void setRefreshing(boolean refreshing) {
        // Works only from the idle state, so a request while loading more is ignored. Turning
        // refresh on calls the listener, as a drag would.
        if (refreshing && mStatus == STATUS_DEFAULT) {
            startRefresh();
        } else if (!refreshing && mStatus == STATUS_REFRESHING) {
            // Set before animating, so setOffset treats the slide back as idle and updates the
            // header text with it.
            mStatus = STATUS_DEFAULT;
            animateTo(0, null);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore && mStatus == STATUS_DEFAULT && mLoadMoreEnabled) {
            mFooter.onPrepare();
            startLoadMore();
        } else if (!loadingMore && mStatus == STATUS_LOADING_MORE) {
            // Status goes idle first, so the slide back reaches onMove with isComplete true
            // because mDrag is 0. onReset follows the animation's end.
            mStatus = STATUS_DEFAULT;
            mFooter.onComplete();
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    mFooter.onReset();
                }
            });
        }
    }

    private void startRefresh() {
        // Set before animating, so setOffset leaves the header text alone while the header slides
        // in.
        mStatus = STATUS_REFRESHING;
        mHeaderText.setText("正在刷新");
        mHeaderProgress.setVisibility(VISIBLE);
        animateTo(mHeader.getHeight(), null);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mStatus = STATUS_LOADING_MORE;
        mFooter.onLoadMore();
        animateTo(-mFooter.getHeight(), null);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once track returns true the child loses the gesture, and later events come to
        // onTouchEvent.
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Claiming events while enabled keeps moves coming when no child took the down event.
        return isEnabled();
    }

    private boolean track(MotionEvent ev) {
        // No drags while refreshing or loading more.
        if (!isEnabled() || mTarget == null || mStatus != STATUS_DEFAULT) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mDrag == 0) {
                    // Refresh needs a listener and the target at its top. Load more needs it
                    // enabled, a listener and the target at its bottom.
                    if (dy > mTouchSlop && mRefreshListener != null && !mTarget.canScrollVertically(-1)) {
                        mDrag = 1;
                        // The spinner stays hidden during the pull; startRefresh shows it.
                        mHeaderProgress.setVisibility(INVISIBLE);
                    } else if (dy < -mTouchSlop && mLoadMoreEnabled && mLoadMoreListener != null && !mTarget.canScrollVertically(1)) {
                        mDrag = -1;
                        mFooter.onPrepare();
                    } else {
                        return false;
                    }
                    // Re-basing where the drag starts makes the offset begin at 0.
                    mDownY = ev.getY();
                    dy = 0;
                }
                // half the finger's way, at most twice the header or footer height
                float max = 2 * (mDrag > 0 ? mHeader.getHeight() : mFooter.getHeight());
                // With header height 100, a 150 px pull down gives min(200, 75) = 75, and moving
                // back past the start gives 0. For a footer drag with footer height 100, dy -300
                // gives -150.
                setOffset(mDrag * Math.min(max, Math.max(0, mDrag * dy / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrag != 0) {
                    release();
                }
                mDrag = 0;
                return false;
            default:
                return mDrag != 0;
        }
    }

    private void release() {
        if (mDrag > 0) {
            // With header height 100, an offset of 75 slides back and 120 refreshes.
            if (mOffset >= mHeader.getHeight()) {
                startRefresh();
            } else {
                animateTo(0, null);
            }
        } else {
            mFooter.onRelease();
            if (-mOffset >= mFooter.getHeight()) {
                startLoadMore();
            } else {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        mFooter.onReset();
                    }
                });
            }
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        mTarget.setTranslationY(offset);
        mHeader.setTranslationY(offset);
        mFooter.setTranslationY(offset);
        // Header text changes only while idle, switching prompts at the header's height.
        if (offset > 0 && mStatus == STATUS_DEFAULT) {
            mHeaderText.setText(offset >= mHeader.getHeight() ? "释放刷新" : "下拉刷新");
        } else if (mStatus == STATUS_DEFAULT && (offset < 0 || mDrag < 0)) {
            // after a drag or a load the footer only slides back
            mFooter.onMove((int) offset, mDrag == 0, false);
        }
    }

    private void animateTo(float offset, Runnable end) {
        if (mAnimator != null) {
            // Cleared first because cancelling calls onAnimationEnd, which would otherwise run the
            // superseded callback.
            mAnimationEnd = null;
            mAnimator.cancel();
        }
        mAnimationEnd = end;
        // Starts from the current offset, so an interrupted slide continues from where it stopped.
        mAnimator = ValueAnimator.ofFloat(mOffset, offset);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Runnable r = mAnimationEnd;
                // Taken and cleared before running, so each callback runs at most once.
                mAnimationEnd = null;
                if (r != null) {
                    r.run();
                }
            }
        });
        mAnimator.start();
    }
}
