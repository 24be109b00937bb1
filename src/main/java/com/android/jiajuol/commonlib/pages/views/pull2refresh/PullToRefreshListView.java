/*
 * Supplies the ListView form of the pull-to-refresh adapter-view base. The base asks
 * createRefreshableView for the inner list, and each constructor then leaves scrolling enabled
 * during refresh. The inner list sends setEmptyView to the outer widget and offers
 * setEmptyViewInternal as the way back to ListView's own method.
 */
package com.android.jiajuol.commonlib.pages.views.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.android.jiajuol.commonlib.pages.views.pull2refresh.internal.EmptyViewMethodAccessor;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv;
        lv = new InternalListView(context, attrs);
        // The framework list id lets lookups of android.R.id.list find this inner view.
        lv.setId(android.R.id.list);
        lv.setSelector(android.R.color.transparent);
        return lv;
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast depends on createRefreshableView, which is final here, returning an
        // InternalListView.
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    class InternalListView extends ListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Empty views set on the list itself are routed through the outer widget instead.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
