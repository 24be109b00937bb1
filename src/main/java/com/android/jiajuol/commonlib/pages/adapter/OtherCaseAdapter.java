/*
 * Feeds a list view with decoration-case rows: getView inflates a row once, caches its child views
 * in a ViewHolder stored as the view tag, and refills them from the DecorationCase at that
 * position. The cover image spans the screen width, with a height taken from the case's stored
 * image size. The heart icon shows the saved love state and passes its clicks to the listener
 * given to the constructor, and resetLoveImage redraws all rows after that state changes.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.callbacks.DoLikeInterface;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OtherCaseAdapter extends BaseAdapter implements DoLikeInterface {

    private final static String TAG = DecorationCaseAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private List<DecorationCase> mData;
    private Context mContext;
    /**
     * Shared click handler attached to every row's heart icon; it is not wrapped, so it receives
     * the icon view itself.
     */
    private View.OnClickListener listener;

    public OtherCaseAdapter(Context context, List<DecorationCase> data, View.OnClickListener listener) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.mData = data;
        this.listener = listener;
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

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        SimpleDraweeView case_photo;
        SimpleDraweeView case_designer_photo;
        TextView subject, labels, tv_pic_count, tv_collection_count;
        ImageView img_love;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final DecorationCase dc = mData.get(position);
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached as the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = (View) layoutInflater.inflate(
                    R.layout.list_item_4_decoration_case, null);

            holder.case_photo = (SimpleDraweeView) convertView.findViewById(R.id.case_photo);
            holder.case_designer_photo = (SimpleDraweeView) convertView.findViewById(R.id.case_designer_photo);
            holder.subject = (TextView) convertView.findViewById(R.id.case_subject);
            holder.labels = (TextView) convertView.findViewById(R.id.case_labels);
            holder.img_love = (ImageView) convertView.findViewById(R.id.img_love);
            holder.tv_pic_count = (TextView) convertView.findViewById(R.id.tv_pic_count);
            holder.tv_collection_count = (TextView) convertView.findViewById(R.id.tv_collection_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ViewGroup.LayoutParams layoutParams = holder.case_photo.getLayoutParams();

        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
        // Height-to-width ratio of the cover image; for a stored height of 600 and width of 800 it
        // is 0.75, so on a 1080-pixel screen the photo is 810 pixels tall.
        float proportion = 0;
        if (!TextUtils.isEmpty(dc.getSubject_title_img_height()) && !TextUtils.isEmpty(dc.getSubject_title_img_width())) {
            proportion = Float.valueOf(dc.getSubject_title_img_height()) / Float.valueOf(dc.getSubject_title_img_width());
        }
        // Zero, infinity (width "0") and NaN (both "0") fall back to a 4:3 ratio, so a missing or
        // unusable size still gives a height of 0.75 of the width.
        if (proportion == 0 || Float.isInfinite(proportion) || Float.isNaN(proportion)) {
            layoutParams.height = (int) (layoutParams.width * 0.75);
        } else {
            layoutParams.height = (int) (layoutParams.width * proportion);
        }
        holder.case_photo.setLayoutParams(layoutParams);
        if(dc.getSubject_title_img_m() != null){
            holder.case_photo.setImageURI(Uri.parse(dc.getSubject_title_img_m()));
        } else {
            // Passing null clears any image a recycled row may still show.
            holder.case_photo.setImageURI((Uri) null);
        }
        if (SubjectLoveSPUtil.isSubjectLoved(mContext.getApplicationContext(), dc.getSubject_id())) {
            holder.img_love.setImageResource(R.mipmap.collection_count_selected);
        } else {
            holder.img_love.setImageResource(R.mipmap.ic_image_heart_normal);
        }
        // The subject id and label ride on the icon as tags, since the shared listener gets only
        // the clicked view to tell which case was tapped.
        holder.img_love.setTag(R.id.tag_first, dc.getSubject_id());
        holder.img_love.setTag(R.id.tag_second, dc.getLabel());
        holder.img_love.setOnClickListener(listener);
        holder.subject.setText("" + dc.getSubject_name());
        // Each present part adds " #value", so house type A and style B give " #A #B"; when no
        // part is present the label view is hidden.
        StringBuilder builder = new StringBuilder();
        if (dc.getHouse_type_name() != null) {
            builder.append(" #" + dc.getHouse_type_name());
        }
        if (dc.getStyle_name() != null) {
            builder.append(" #" + dc.getStyle_name());
        }
        if (!TextUtils.isEmpty(dc.getSubject_area())) {
            builder.append(" #" + dc.getSubject_area());
        }
        if (!TextUtils.isEmpty(dc.getSubject_building_name())) {
            builder.append(" #" + dc.getSubject_building_name());
        }
        if (StringUtils.isEmpty(builder)) {
            holder.labels.setVisibility(View.GONE);
        } else {
            holder.labels.setVisibility(View.VISIBLE);
            holder.labels.setText(builder);
        }
        holder.tv_pic_count.setText(dc.getSubject_nums() + "");
        holder.tv_collection_count.setText(dc.getSubject_fav_nums() + "");
        return convertView;
    }

    @Override
    public void resetLoveImage(String loveType) {
        this.notifyDataSetChanged();
    }
}
