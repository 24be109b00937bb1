/*
 * Binds style choices into grid cells, each showing a name and an image loaded by Universal Image
 * Loader. The display options are built once in the constructor and reused for every cell. The
 * selected cell, tracked by position in selectID, is marked only by orange text, while the others
 * use gray. setSelectID is called on a tap and notifies the adapter so cells rebind.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.adapter.BaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class AppGuiStyleAdapter extends BaseAdapter<AppGuiListBean.EngineerStageBean> {

    /**
     * A position, not an item id; -1 matches no cell.
     */
    private int selectID = -1;
    private int column = 3;
    /**
     * Built once, so every displayImage call shares the same options instead of creating new ones
     * per cell.
     */
    private final DisplayImageOptions op;


    public AppGuiStyleAdapter(Context context, int column) {
        super(context);
        this.column = column;
        // EXACTLY scales the decoded image to the target size, memory and disk caching are both
        // on, and RoundedBitmapDisplayer(100) rounds the corners with a 100-pixel radius.
        op = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100)).build();
    }

    @Override
    protected BaseDataViewHolder getDataViewHolder(View rootview) {
        return new DataViewHolder(rootview);
    }

    @Override
    protected int getDataViewLayout() {
        return R.layout.item_app_gui_style;
    }


    public int getSelectID() {
        return selectID;
    }

    @Override
    protected void initDataView(BaseDataViewHolder holder, final int position) {
        DataViewHolder dataHolder = (DataViewHolder) holder;
        final AppGuiListBean.EngineerStageBean bean = datas.get(position);
        dataHolder.tv_value.setText(bean.getName());
        // ImageLoader must have been initialised with a configuration before this call. The load
        // runs asynchronously and fills photo when it finishes.
        ImageLoader.getInstance().displayImage(bean.getIcon(), dataHolder.photo, op);
        // Only the text color changes with selection. Both branches set it, so a reused cell drops
        // an old highlight.
        if (selectID == position) {
            dataHolder.tv_value.setTextColor(context.getResources().getColor(R.color.color_ed5d36));
        } else {
            dataHolder.tv_value.setTextColor(context.getResources().getColor(R.color.color_9d9d9d));
        }
    }
    public static class DataViewHolder extends BaseDataViewHolder {
        public View rootView;
        private ImageView photo;
        private TextView tv_value;

        public DataViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            tv_value = (TextView) rootView.findViewById(R.id.tv_value);
            photo = (ImageView) rootView.findViewById(R.id.photo);
        }

    }
    public void setSelectID(int selectID) {
        this.selectID = selectID;
        notifyDataSetChanged();
    }
}
