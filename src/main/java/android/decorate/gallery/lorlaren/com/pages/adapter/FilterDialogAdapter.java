/*
 * Binds filter-dialog rows: each item is cast to a TypeList and shown as one text view that
 * carries the item's name.
 */
package android.decorate.gallery.lorlaren.com.pages.adapter;

import android.decorate.gallery.lorlaren.com.R;
import android.widget.TextView;

import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FilterDialogAdapter extends BaseQuickAdapter {

    public FilterDialogAdapter() {
        super(R.layout.item_dialog_filter);
    }

    protected void bindFilterItem(BaseViewHolder h, TypeList data) {
        TextView tv = (TextView) h.getView(R.id.tv_filter_item_name);
        // The view's selected state follows the item's check flag, so rebinding after that flag is
        // toggled updates the row.
        tv.setSelected(data.isCheck());
        tv.setText(data.getName());

    }

    @Override
    protected void convert(BaseViewHolder h, Object data) {
        bindFilterItem(h, (TypeList) data);
    }

}
