/*
 * Adds empty-view support to PullToRefreshBase for list-type children. The list and its empty view
 * share a FrameLayout placed in the base's middle slot. setEmptyView moves the given view into
 * that frame, then registers it with the list. It goes through EmptyViewMethodAccessor when the
 * list routes its own setEmptyView back here.
 */
package com.android.jiajuol.commonlib.pages.views.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.android.jiajuol.commonlib.pages.views.pull2refresh.internal.EmptyViewMethodAccessor;

/**
 * Pull to refresh around an AbsListView; the list sits in a frame that also holds its empty view.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    private FrameLayout refreshableViewHolder;
    private View emptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshAdapterViewBase(Context context, int mode) {
        super(context, mode);
    }

    @Override
    protected void addRefreshableView(Context context, T refreshableView) {
        // Runs from PullToRefreshBase's constructor, before this class's field initializers.
        // refreshableViewHolder has none, so the value set here survives.
        refreshableViewHolder = new FrameLayout(context);
        refreshableViewHolder.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Height 0 with weight 1 gives the frame the space between header and footer.
        addView(refreshableViewHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Shows newEmptyView in place of the list while the list's adapter is empty.
     */
    public final void setEmptyView(View newEmptyView) {
        if (emptyView != null) {
            refreshableViewHolder.removeView(emptyView);
        }
        if (newEmptyView != null) {
            ViewParent parent = newEmptyView.getParent();
            // A view can have only one parent, so it is detached first.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(newEmptyView);
            }
            refreshableViewHolder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // setEmptyViewInternal reaches AdapterView's own method; the list's overridden
        // setEmptyView would come straight back here. A null newEmptyView removes the old view and
        // clears the list's empty view.
        if (refreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
        } else {
            refreshableView.setEmptyView(newEmptyView);
        }
        emptyView = newEmptyView;
    }
}
