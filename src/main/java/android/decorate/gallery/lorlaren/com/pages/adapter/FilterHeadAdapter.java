/*
 * Binds header filter cells: each TypeList item supplies a name, an icon URI loaded into a drawee
 * view, and a check flag.
 */
package android.decorate.gallery.lorlaren.com.pages.adapter;

import android.decorate.gallery.lorlaren.com.R;
import android.net.Uri;

import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class FilterHeadAdapter extends BaseQuickAdapter {

    public FilterHeadAdapter() {
        super(R.layout.item_head_filter);
    }


    protected void bindHeadFilter(BaseViewHolder h, TypeList data) {
        h.setText(R.id.tv_filter_item_name, data.getName())
                .setVisible(R.id.v_filter_check, data.isCheck());
        SimpleDraweeView imageView = (SimpleDraweeView) h.getView(R.id.iv_filter_item);
        imageView.setImageURI(Uri.parse(data.getIcon()));

    }

    @Override
    protected void convert(BaseViewHolder h, Object data) {
        bindHeadFilter(h, (TypeList) data);
    }

}
