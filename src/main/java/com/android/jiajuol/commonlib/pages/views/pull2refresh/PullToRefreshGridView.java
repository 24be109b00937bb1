/*
 * Gives PullToRefreshAdapterViewBase a GridView built from the wrapper's XML attributes, with the
 * id android.R.id.list. Its inner subclass redirects setEmptyView to the wrapper and takes the
 * wrapper's call back through setEmptyViewInternal, which reaches GridView's own method without
 * looping.
 */
package com.android.jiajuol.commonlib.pages.views.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.jiajuol.commonlib.pages.views.pull2refresh.internal.EmptyViewMethodAccessor;

/**
 * A GridView with pull-to-refresh; the grid takes the XML attributes (numColumns, spacing, ...).
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gv = new InternalGridView(context, attrs);
        gv.setId(android.R.id.list);
        return gv;
    }

    class InternalGridView extends GridView implements EmptyViewMethodAccessor {

        public InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Either object's setEmptyView ends in the wrapper's method.
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
