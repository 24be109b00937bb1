/*
 * Binds each LikeUserList entry to an item_like_user_list row: an avatar loaded by Universal Image
 * Loader, the nickname, and the save time turned into text by DateHelper.getRencentTime.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.widget.ImageView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.util.DateHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Users who saved a case: round avatar, nickname and when they saved it.
 */
public class LikeUserAdapter extends BaseQuickAdapter<LikeUserList, BaseViewHolder> {

    /**
     * Shared by all rows: the default avatar stands in while loading, for an empty URL and on
     * failure, and loaded avatars stay in the memory cache. A radius of 5000 px is far past half
     * of any avatar's side, so the corners meet and a square avatar is drawn as a circle.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_avatar_default)
            .showImageForEmptyUri(R.mipmap.ic_avatar_default)
            .showImageOnFail(R.mipmap.ic_avatar_default)
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(5000))
            .build();

    public LikeUserAdapter() {
        super(R.layout.item_like_user_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, LikeUserList user) {
        ImageLoader.getInstance().displayImage(user.getUser_imgfile(), (ImageView) holder.getView(R.id.user_photo), options);
        holder.setText(R.id.user_name, user.getUser_nickname())
                .setText(R.id.user_time, DateHelper.getInstance().getRencentTime(user.getFavorite_time()));
    }
}
