/*
 * Binds a list of Photo objects into square grid cells for an AdapterView, each showing the medium
 * image, its favourite count and a heart whose state comes from PhotoLoveSPUtil. getView inflates
 * a cell once, keeps its child views in a ViewHolder stored as the view's tag, and rebinds that
 * holder when the cell is reused. Taps on the container or on the image go to an optional
 * OnItemClickListener along with the row position. Any exception thrown while binding is logged,
 * and the partly bound cell is still returned.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GalleryLibraryPhotoBaseAdapter extends BaseAdapter {
    protected static final String TAG = GalleryLibraryPhotoBaseAdapter.class.getSimpleName();
    protected final Activity activity;
    protected final LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's list as it is at
     * each call.
     */
    protected final List<Photo> mData;
    /**
     * Null until setOnItemClickListener is called. The click handlers read it at click time, so a
     * listener set after binding still receives taps.
     */
    private OnItemClickListener mOnItemClickListener;

    public GalleryLibraryPhotoBaseAdapter(Activity activity, List<Photo> photoList) {
        this.activity = activity;
        this.mData = photoList;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        return this.mData.size();
    }

    public Object getItem(int position) {
        return this.mData.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Photo photo = this.mData.get(position);
        // Only a fresh cell inflates the layout and looks up its children. A recycled cell must
        // carry the ViewHolder that is set as its tag here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.layoutInflater.inflate(R.layout.list_item_4_gallery_library_photo, null);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.gallery_photo);
            holder.tv_collection_count = (TextView) convertView.findViewById(R.id.tv_collection_count);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            ViewGroup.LayoutParams cardParam = holder.photoView.getLayoutParams();
            // The cell is half the screen width and square: a screen 1080 px wide gives 540 x 540.
            cardParam.width = ActivityUtil.getScreenWidth(this.activity) / 2;
            cardParam.height = cardParam.width;
            holder.photoView.setLayoutParams(cardParam);
            holder.photoView.setImageURI(Uri.parse(photo.getPhoto_img_m()));
            holder.tv_collection_count.setText("" + photo.getPhoto_fav_nums());
            // Handlers are replaced on every bind, so a recycled cell reports its current position
            // rather than the one it was first built for.
            holder.ll_container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (GalleryLibraryPhotoBaseAdapter.this.mOnItemClickListener != null) {
                        GalleryLibraryPhotoBaseAdapter.this.mOnItemClickListener.onClick(position, v);
                    }
                }
            });
            // The heart icon shows the liked flag stored for this photo id at bind time, and it
            // changes only when the row is bound again.
            if (PhotoLoveSPUtil.isPhotoLoved(GalleryLibraryPhotoBaseAdapter.this.activity, photo.getPhoto_id())) {
                holder.iv_like.setImageResource(R.mipmap.ic_image_heart);
            } else {
                holder.iv_like.setImageResource(R.mipmap.ic_image_heart_normal);
            }
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (GalleryLibraryPhotoBaseAdapter.this.mOnItemClickListener != null) {
                        GalleryLibraryPhotoBaseAdapter.this.mOnItemClickListener.onClick(position, v);
                    }
                }
            });
        } catch (Exception e) {
            // Binding failures are swallowed here, and the caller still receives convertView.
            JLog.e(TAG, e.toString());
        }
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int i, View view);
    }

    class ViewHolder {
        ImageView iv_like;
        LinearLayout ll_container;
        SimpleDraweeView photoView;
        TextView tv_collection_count;

        ViewHolder() {
        }
    }
}
