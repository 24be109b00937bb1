/*
 * Binds Photo objects into RecyclerView cells sized for two columns, with each cell's height
 * following the photo's aspect ratio. onCreateViewHolder inflates the cell and MyViewHolder keeps
 * its children. onBindViewHolder sizes the image, picks a placeholder from isBlackBg, loads the
 * medium image, sets the favourite count and heart icon, and attaches click handlers. Each bind
 * also records the photo id and its recommendation algorithm in idsMap, which getIdsMap exposes.
 * Clicks and long clicks are reported with the position to an optional OnItemClickListener.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryLibraryRecyclerAdpter extends RecyclerView.Adapter<GalleryLibraryRecyclerAdpter.MyViewHolder> {
    /**
     * Filled during binding and keyed by photo id, so a repeated id keeps the last value bound.
     * Entries are never removed here, and getIdsMap returns this same live map.
     */
    private Map<String, String> idsMap = new HashMap();
    private boolean isBlackBg;
    private Context mContext;
    /**
     * Kept by reference, so getItemCount and binding read the caller's list as it is at each call.
     */
    private List<Photo> mDatas;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mflater;

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_container;
        SimpleDraweeView photoView;
        TextView tv_collection_count;
        ImageView iv_like;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.photoView = (SimpleDraweeView) itemView.findViewById(R.id.gallery_photo);
            this.tv_collection_count = (TextView) itemView.findViewById(R.id.tv_collection_count);
            this.ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            this.iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
        }
    }

    public interface OnItemClickListener {
        void onClick(int i, View view);

        void onLongClick(int i, View view);
    }

    public GalleryLibraryRecyclerAdpter(Context context, List<Photo> datas, boolean isBlackBg) {
        this.mContext = context;
        this.mDatas = datas;
        this.mflater = LayoutInflater.from(this.mContext);
        this.isBlackBg = isBlackBg;
    }

    public Map<String, String> getIdsMap() {
        return this.idsMap;
    }

    public int getItemCount() {
        return this.mDatas.size();
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        float scale;
        Photo photo = this.mDatas.get(position);
        ViewGroup.LayoutParams cardParam = holder.photoView.getLayoutParams();
        // The width is half of the screen width minus 20 dp. On a 1080 px screen where dp2px
        // returns 60, the width is (1080 - 60) / 2 = 510.
        cardParam.width = (ActivityUtil.getScreenWidth(this.mContext) - DensityUtil.dp2px(this.mContext, 20.0f)) / 2;
        // Height and width are strings. Float.valueOf throws NumberFormatException on text that is
        // not a number, and nothing here catches it.
        if (TextUtils.isEmpty(photo.getHeight()) || TextUtils.isEmpty(photo.getWidth())) {
            scale = 0.0f;
        } else {
            scale = Float.valueOf(photo.getHeight()).floatValue() / Float.valueOf(photo.getWidth()).floatValue();
        }
        // A zero width yields Infinity or NaN and a missing size yields 0, and each of these falls
        // back to a square cell. Otherwise the height is the width times the ratio, truncated: a
        // photo 600 high and 800 wide gives 510 * 0.75 = 382.
        if (scale == 0.0f || Float.isInfinite(scale) || Float.isNaN(scale)) {
            cardParam.height = cardParam.width;
        } else {
            cardParam.height = (int) (((float) cardParam.width) * scale);
        }
        this.idsMap.put(photo.getPhoto_id(), photo.getRecommend_algorithm());
        JLog.e("width-height", scale + "-" + cardParam.width + "-" + cardParam.height);
        // A new hierarchy is built on every bind, and the black variant uses the big_page_default
        // placeholder.
        if (this.isBlackBg) {
            holder.photoView.setHierarchy(new GenericDraweeHierarchyBuilder(this.mContext.getResources()).setPlaceholderImage(ContextCompat.getDrawable(this.mContext, R.mipmap.big_page_default)).build());
        } else {
            holder.photoView.setHierarchy(new GenericDraweeHierarchyBuilder(this.mContext.getResources()).setPlaceholderImage(ContextCompat.getDrawable(this.mContext, R.drawable.shape_photo_square_loading)).build());
        }
        holder.photoView.setLayoutParams(cardParam);
        holder.photoView.setImageURI(Uri.parse(photo.getPhoto_img_m()));
        // Image clicks are wired only if a listener exists at bind time. Rows bound before
        // setOnItemClickListener get no image click or long click until they are bound again.
        if (this.mOnItemClickListener != null) {
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GalleryLibraryRecyclerAdpter.this.mOnItemClickListener.onClick(position, v);
                }
            });
            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    GalleryLibraryRecyclerAdpter.this.mOnItemClickListener.onLongClick(position, v);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        holder.tv_collection_count.setText("" + photo.getPhoto_fav_nums());
        // Unlike the image handlers, this one checks for the listener at click time.
        holder.ll_container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (GalleryLibraryRecyclerAdpter.this.mOnItemClickListener != null) {
                    GalleryLibraryRecyclerAdpter.this.mOnItemClickListener.onClick(position, v);
                }
            }
        });
        if (PhotoLoveSPUtil.isPhotoLoved(this.mContext, photo.getPhoto_id())) {
            holder.iv_like.setImageResource(R.mipmap.ic_image_heart);
        } else {
            holder.iv_like.setImageResource(R.mipmap.ic_image_heart_normal);
        }
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching it gives the cell layout params that suit the
        // RecyclerView.
        return new MyViewHolder(this.mflater.inflate(R.layout.list_item_4_gallery_library_photo, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
