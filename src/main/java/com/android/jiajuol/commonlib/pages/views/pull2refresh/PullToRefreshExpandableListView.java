/*
 * Gives PullToRefreshAdapterViewBase an ExpandableListView built from the wrapper's XML
 * attributes, with the id android.R.id.list. Its inner subclass sends setEmptyView to the wrapper,
 * so an empty view set on the list lands in the wrapper's frame. It takes the wrapper's call back
 * through setEmptyViewInternal, which reaches ExpandableListView's own method without looping.
 */
package com.android.jiajuol.commonlib.pages.views.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.jiajuol.commonlib.pages.views.pull2refresh.internal.EmptyViewMethodAccessor;

/**
 * An ExpandableListView with pull-to-refresh; the list takes the XML attributes.
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView lv = new InternalExpandableListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

        public InternalExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Callers may use either object; both paths end in the wrapper's setEmptyView.
            PullToRefreshExpandableListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
