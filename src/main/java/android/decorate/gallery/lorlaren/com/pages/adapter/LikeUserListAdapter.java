/*
 * Binds like-user rows: each LikeUserList item supplies an avatar URL loaded with Universal Image
 * Loader, a nickname, and a favorite time converted by DateHelper before display.
 */
package android.decorate.gallery.lorlaren.com.pages.adapter;

import android.decorate.gallery.lorlaren.com.R;
import android.widget.ImageView;

import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.util.DateHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class LikeUserListAdapter extends BaseQuickAdapter {
    private static final String TAG = CollectionAdapter.class.getSimpleName();

    public LikeUserListAdapter() {
        super(R.layout.item_like_user_list);
    }

    /**
     * Built once per adapter as a field initializer. The default logo covers loading, an empty URI
     * and failure, and the avatar is drawn with 100 px rounded corners.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.mipmap.default_logo)
            .showImageForEmptyUri(R.mipmap.default_logo)
            .showImageOnFail(R.mipmap.default_logo)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(100))//设置为圆角
            .build();


    /**
     * Avatar and text are bound inside one try block, so an exception at any step skips the
     * remaining steps for that row.
     */
    protected void bindLikeUser(BaseViewHolder h, LikeUserList data) {
        try {

            //用户头像
            ImageView userPhoto = (ImageView) h.getView(R.id.user_photo);
            ImageLoader.getInstance().displayImage(data.getUser_imgfile(), userPhoto, displayOptions);
            DateHelper dh = DateHelper.getInstance();
            // 收藏时间，转换格式
            String createTime = data.getFavorite_time();
            String dataStr = dh.getRencentTime(createTime);
            // Unlike the favorite-list row, this row registers no child clicks.
            h.setText(R.id.user_name, data.getUser_nickname())
                    .setText(R.id.user_time, dataStr);
        } catch (Exception e) {

        }
    }

    @Override
    protected void convert(BaseViewHolder h, Object data) {
        bindLikeUser(h, (LikeUserList) data);
    }

}
