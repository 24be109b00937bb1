/*
 * Plugs DecorationCase items into the shared list adapter by overriding its hooks. It supplies the
 * notification row layout and a holder that keeps only the row's root view. initDataView receives
 * the holder for a position and casts it back to this type.
 */
package com.android.jiajuol.commonlib.pages.push.page;

import android.content.Context;
import android.view.View;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.pages.adapter.BaseAdapter;

public class NotificationSubjectListAdapter extends BaseAdapter<DecorationCase> {

    public NotificationSubjectListAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Each new row gets this subclass's holder, so the cast in initDataView holds for rows built
     * here.
     */
    @Override
    protected BaseAdapter.BaseDataViewHolder getDataViewHolder(View rootView) {
        return new DataViewHolder(rootView);
    }

    @Override
    protected int getDataViewLayout() {
        return R.layout.item_4_notification;
    }

    @Override
    protected void initDataView(BaseAdapter.BaseDataViewHolder wholeHolder, int position) {
        DataViewHolder holder = (DataViewHolder) wholeHolder;
    }

    public static class DataViewHolder extends BaseAdapter.BaseDataViewHolder {
        public View rootView;
        public DataViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }
    }

}
