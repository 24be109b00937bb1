/*
 * Binds favorite-list rows: each item is cast to a Photo, and its full-width photo, owner avatar,
 * nickname, converted favorite time and favorite count are written into the item_collection views.
 * Taps on the avatar and on the photo are registered as child clicks, so they reach whatever
 * child-click listener the list owner sets on the adapter.
 */
package android.decorate.gallery.lorlaren.com.pages.adapter;

import android.decorate.gallery.lorlaren.com.R;
import android.net.Uri;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.DateHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class CollectionAdapter extends BaseQuickAdapter {
    private static final String TAG = "a";

    public CollectionAdapter() {
        super(R.layout.item_collection);
    }


    protected void bindPhoto(BaseViewHolder h, Photo data) {
        try {
            SimpleDraweeView photo = (SimpleDraweeView) h.getView(R.id.collection_photo);
            ViewGroup.LayoutParams lps = photo.getLayoutParams();
            lps.width = ActivityUtil.getScreenWidth(mContext);
            // Height is 60% of the width, truncated to an int; a 1080 px wide screen gives a 1080
            // x 648 photo.
            lps.height = (int) (lps.width * 0.6);
            photo.setLayoutParams(lps);
            photo.setImageURI(Uri.parse(data.getPhoto_img_m()));

            //用户头像
            SimpleDraweeView userPhoto = (SimpleDraweeView) h.getView(R.id.user_photo);
            userPhoto.setImageURI(Uri.parse(data.getUser_imgfile()));
            DateHelper dh = DateHelper.getInstance();
            // 收藏时间，转换格式
            String createTime = data.getFavorite_time();
            String dataStr = dh.getRencentTime(createTime);
            h.setText(R.id.user_name, data.getUser_nickname())
                    .setText(R.id.user_time, dataStr)
                    .setText(R.id.tv_collection_count, data.getPhoto_fav_nums() + "")
                    .addOnClickListener(R.id.user_photo)
                    .addOnClickListener(R.id.collection_photo);
        } catch (Exception e) {

        }
    }

    @Override
    protected void convert(BaseViewHolder h, Object data) {
        bindPhoto(h, (Photo) data);
    }

}
