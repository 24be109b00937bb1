/*
 * Shows a decoration case's photos as a vertical list, one row per Photo with a full-width image,
 * an optional description and its 1-based number. getView reuses a tagged ViewHolder and sizes the
 * image from the photo's own height/width ratio. It then loads the url through Universal Image
 * Loader with a loading placeholder, a failure drawable and memory caching. When
 * RunTimeConstant.APP_NAME is not "zxal", each row also gets a top margin, and the last row gets
 * an extra bottom margin.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DecorationCasePhotoListAdapter extends android.widget.BaseAdapter {

    private final static String TAG = DecorationCasePhotoListAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private Context mContext;
    private List<Photo> mData;

    public DecorationCasePhotoListAdapter(Context context, List<Photo> data) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(this.mContext);
        this.mData = data;

    }

    /**
     * Changes margins only when the view's params are MarginLayoutParams and otherwise does
     * nothing; requestLayout makes the new margins take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Photo photo = mData.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_item_4_decoration_photo_list,
                    null);
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.photo_description = (TextView) convertView.findViewById(R.id.photo_description);
            holder.ll_num = (TextView) convertView.findViewById(R.id.ll_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Sizing and loading happen only when a medium image url is present; otherwise the
            // image view is left as it was.
            if (StringUtils.isNotBlank(photo.getPhoto_img_m())) {
                ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
                // Height "1200" and width "800" give 1.5, so a 1080 screen width gets a 1620
                // height. A zero width gives Infinity or NaN and collapses the image to 0x0. A
                // null or non-numeric size throws into the catch.
                float ratio = Float.valueOf(photo.getHeight()) / Float.valueOf(photo.getWidth());


                if(Float.isInfinite(ratio)||Float.isNaN(ratio)){
                    params.width = 0;
                    params.height = 0;
                }else{
                    params.width = ActivityUtil.getScreenWidth(mContext);
                    params.height = (int)(ratio * params.width);
                }
                holder.photo.setLayoutParams(params);

                // EXACTLY scales the decoded bitmap to the target view size; every loading
                // callback below is empty.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.shape_photo_square_loading)
                        .showImageOnFail(R.drawable.photo_rectangle_loading_failed)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory(true).build();

                ImageLoader.getInstance().displayImage(photo.getPhoto_img_m(), holder.photo,
                        options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view,
                                    FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

            }
            // Only a null description hides the text view; an empty string keeps it visible and
            // blank.
            if (photo.getPhoto_des() != null) {
                holder.photo_description.setVisibility(View.VISIBLE);
                holder.photo_description.setText(photo.getPhoto_des());
            } else {
                holder.photo_description.setVisibility(View.GONE);
            }
            holder.ll_num.setText((position + 1) + "");
            if (RunTimeConstant.APP_NAME != "zxal") {
                RelativeLayout.LayoutParams layoutParams;
                // The last row gets an extra dimen_60 bottom margin, and other rows reset the
                // bottom to 0 so a recycled former last row loses it. The casts assume the photo
                // sits in a RelativeLayout; otherwise the exception is logged by the catch.
                if ((position + 1) == mData.size()) {
                    layoutParams = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
                    layoutParams.setMargins(0,mContext.getResources().getDimensionPixelSize(R.dimen
                            .dimen_10), 0,mContext.getResources().getDimensionPixelSize(R.dimen
                            .dimen_60));
                    holder.photo.setLayoutParams(layoutParams);
                } else {
                    layoutParams = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
                    layoutParams.setMargins(0,mContext.getResources().getDimensionPixelSize(R.dimen
                            .dimen_10), 0,0);
                    holder.photo.setLayoutParams(layoutParams);
                }
            }

        } catch (Exception ex) {
            JLog.e(TAG, ex.toString());
        }

        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView photo_description;
        TextView ll_num;
    }
}
