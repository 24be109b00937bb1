/*
 * Binds Photo objects into square cells half the screen width, each showing the medium image and
 * the favourite count. getView reuses cells through a ViewHolder stored as the view's tag. A tap
 * on the image logs a clickInspirationList event and opens ImageViewActivity with the whole list
 * and the tapped position. Binding errors are logged, and the cell is still returned.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

public class MineLikePhotoAdapter extends BaseAdapter {
    private static final String TAG = MineLikePhotoAdapter.class.getSimpleName();
    private final Activity activity;
    /**
     * The same list instance is handed to ImageViewActivity, so the viewer gets exactly the photos
     * held by this adapter.
     */
    private final List<Photo> mData;
    private final LayoutInflater layoutInflater;

    class ViewHolder {
        SimpleDraweeView photoView;
        TextView tv_collection_count;

        ViewHolder() {
        }
    }

    public MineLikePhotoAdapter(Activity activity, List<Photo> photos) {
        this.activity = activity;
        this.mData = photos;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        return this.mData.size();
    }

    public Object getItem(int position) {
        return this.mData.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Photo photo = this.mData.get(position);
        // Only a fresh cell inflates the layout and looks up its children. A recycled cell must
        // carry the ViewHolder tag set here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.layoutInflater.inflate(R.layout.list_item_4_mine_like_photo, null);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.gallery_photo);
            holder.tv_collection_count = (TextView) convertView.findViewById(R.id.tv_collection_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            ViewGroup.LayoutParams cardParam = holder.photoView.getLayoutParams();
            // The cell is half the screen width and square: a screen 720 px wide gives 360 x 360.
            cardParam.width = ActivityUtil.getScreenWidth(this.activity) / 2;
            cardParam.height = cardParam.width;
            holder.photoView.setLayoutParams(cardParam);
            holder.photoView.setImageURI(Uri.parse(photo.getPhoto_img_m()));
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    UmengEventUtil.onEvent(MineLikePhotoAdapter.this.activity, "clickInspirationList");
                    HashMap<String, String> extens = new HashMap();
                    // Passes the whole list, the tapped position, the type string "picture" and an
                    // empty extras map.
                    ImageViewActivity.startActivity(MineLikePhotoAdapter.this.activity, MineLikePhotoAdapter.this.mData, position, "picture", extens);
                }
            });
            holder.tv_collection_count.setText("" + photo.getPhoto_fav_nums());
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }
        return convertView;
    }
}
