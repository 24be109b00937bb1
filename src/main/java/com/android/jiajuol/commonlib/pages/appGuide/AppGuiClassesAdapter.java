/*
 * Binds house-class entries into list rows, each showing a square cover image, a name and a
 * selection mark. The base adapter supplies the data list, the row inflation and the holder lookup
 * through the overrides here, while initDataView fills one row per call. The highlighted row is
 * tracked as a position in selectID. setSelectID changes that position and calls
 * notifyDataSetChanged so rows are redrawn with the new highlight.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.adapter.BaseAdapter;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class AppGuiClassesAdapter extends BaseAdapter<AppGuiListBean.EngineerStageBean> {

    /**
     * Position of the highlighted row, not an item id; -1 matches no position, so no row starts
     * highlighted.
     */
    private int selectID = -1;

    public AppGuiClassesAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseDataViewHolder getDataViewHolder(View rootview) {
        return new DataViewHolder(rootview);
    }

    @Override
    protected int getDataViewLayout() {
        return R.layout.item_app_gui_classes;
    }

    @Override
    protected void initDataView(BaseDataViewHolder holder, final int position) {
        final DataViewHolder dataHolder = (DataViewHolder) holder;
        final AppGuiListBean.EngineerStageBean bean = datas.get(position);

        // Width comes from DensityUtil.dp2px with 150, and height copies that width, so the cover
        // is square whatever size the layout file gives it.
        ViewGroup.LayoutParams layoutParams = dataHolder.ivCover.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(context, 150);
        layoutParams.height = layoutParams.width;
        dataHolder.ivCover.setLayoutParams(layoutParams);

        dataHolder.ivCover.setImageURI(Uri.parse(bean.getIcon()));
        dataHolder.tvName.setText(bean.getName());

        // Both branches set the mark and the background, since a reused holder would otherwise
        // keep the previous row's highlight; passing 0 to setBackgroundResource removes the
        // background.
        if (selectID == position) {
            dataHolder.ivSelect.setVisibility(View.VISIBLE);
            dataHolder.rlContainer.setBackgroundResource(R.drawable.shape_bg_line_red);
        } else {
            dataHolder.ivSelect.setVisibility(View.GONE);
            dataHolder.rlContainer.setBackgroundResource(0);
        }
    }

    public static class DataViewHolder extends BaseDataViewHolder {
        private RelativeLayout rlContainer;

        private SimpleDraweeView ivCover;
        private TextView tvName;
        private ImageView ivSelect;
        public View rootView;

        public DataViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            rlContainer = (RelativeLayout) rootView.findViewById(R.id.rl_container);
            ivCover = (SimpleDraweeView) rootView.findViewById(R.id.iv_cover);
            ivSelect = (ImageView) rootView.findViewById(R.id.iv_select);
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }


    /**
     * Callers pass the clicked position. The notify call is needed because initDataView is the
     * only place in this class where the highlight is drawn.
     */
    public void setSelectID(int selectID) {
        this.selectID = selectID;
        notifyDataSetChanged();
    }
}
