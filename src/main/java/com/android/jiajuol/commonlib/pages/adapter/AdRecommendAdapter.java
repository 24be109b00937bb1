/*
 * Binds each Photo of a recommendation list to an item_ad_recommend row: the image from its URL,
 * its name, and an ad marker.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.widget.ImageView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.util.ImageLoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 精品推荐列表：广告图片和名称，is_ad为"1"时显示广告标记
 */
public class AdRecommendAdapter extends BaseQuickAdapter<Photo, BaseViewHolder> {

    public AdRecommendAdapter() {
        super(R.layout.item_ad_recommend);
    }

    @Override
    protected void convert(BaseViewHolder helper, Photo photo) {
        new ImageLoaderManager().show(photo.getUrl(), (ImageView) helper.getView(R.id.ad_photo));
        helper.setText(R.id.tv_name, photo.getName());
        // The marker shows only when is_ad is exactly "1"; null or any other value hides it.
        helper.setVisible(R.id.tv_ad_flag, "1".equals(photo.getIs_ad()));
    }
}
