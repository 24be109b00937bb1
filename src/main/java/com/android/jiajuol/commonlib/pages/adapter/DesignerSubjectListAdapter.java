/*
 * Lists a designer's decoration cases, one row per case with a cover image sized from the case's
 * own dimensions, a title, a description and a favourite heart. getView reuses a tagged holder and
 * sets the click listeners again on every bind. A row with a subject id opens the case detail page
 * when clicked and toggles the favourite through AddOrRemoveCaseFavourite. A row without one hides
 * the heart and clears the row's click listener.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.pages.decorationsubject.AddOrRemoveCaseFavourite;
import com.android.jiajuol.commonlib.pages.decorationsubject.DecorationDetailActivity;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DesignerSubjectListAdapter extends android.widget.BaseAdapter {

    private final static String TAG = DesignerSubjectListAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private Context mContext;
    private List<DecorationCase> mData;

    public DesignerSubjectListAdapter(Context context, List<DecorationCase> data) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(this.mContext);
        this.mData = data;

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

        final DecorationCase subject = mData.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_item_4_designer_subject_list,null);
            holder.subject_photo = (SimpleDraweeView)convertView.findViewById(R.id.subject_photo);
            holder.subject_title = (TextView)convertView.findViewById(R.id.subject_title);
            holder.subject_description = (TextView)convertView.findViewById(R.id.subject_description);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        try {
            // Uses the same sizing rule as the case list. A valid height/width ratio scales the
            // screen width; for example, 1.5 at 1080 gives 1620. A zero, infinite, NaN or missing
            // ratio falls back to 0.75, which gives 810.
            ViewGroup.LayoutParams params = holder.subject_photo.getLayoutParams();
            float height_scale = 0;
            params.width = ActivityUtil.getScreenWidth(mContext);
            if (!TextUtils.isEmpty(subject.getSubject_title_img_height()) &&
                    !TextUtils.isEmpty(subject.getSubject_title_img_width())){
                height_scale = Float.valueOf(subject.getSubject_title_img_height()) /
                        Float.valueOf(subject.getSubject_title_img_width());
            }
            if (height_scale != 0 && !Float.isInfinite(height_scale) && !Float.isNaN(height_scale)) {
                params.height = (int) (params.width * height_scale);
            } else {
                params.height = (int)(0.75 * params.width);
            }
            holder.subject_photo.setLayoutParams(params);

            holder.subject_photo.setImageURI(Uri.parse(subject.getSubject_title_img_m()));
            // A null name or description leaves that text view as it was.
            if (subject.getSubject_name() != null) {
                holder.subject_title.setVisibility(View.VISIBLE);
                holder.subject_title.setText(subject.getSubject_name());
            }
            if (subject.getSubject_description() != null) {
                holder.subject_title.setVisibility(View.VISIBLE);
                holder.subject_description.setText(subject.getSubject_description());
            }
            if (subject.getSubject_id() != null) {
                // The click reads the id from mData at click time through position rather than
                // from the captured entry.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEventUtil.onEvent(mContext, "DESIGNER_DETAIL_CELL_CLICK");
                        DecorationDetailActivity.startActivity(mContext, mData.get(position)
                                .getSubject_id(), "designer_detail");
                    }
                });

                holder.iv_like.setVisibility(View.VISIBLE);
                // The heart shows the favourite state stored on the device for this subject id.
                holder.iv_like.setImageResource(SubjectLoveSPUtil.isSubjectLoved(
                        mContext.getApplicationContext(), subject.getSubject_id()) ?
                        R.mipmap.collection_count_selected : R.mipmap.heart_normal);

                holder.iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click builds a new AddOrRemoveCaseFavourite tagged
                        // "details_designer" and passes it the id, the label and the clicked heart
                        // view.
                        new AddOrRemoveCaseFavourite(mContext, "details_designer").likeSubject(
                                subject.getSubject_id(), subject.getLabel(), v);
                    }
                });
            } else {
                // Clearing the row listener stops a recycled row from opening the case it showed
                // before.
                holder.iv_like.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }
        } catch (Exception ex) {
            JLog.e(TAG, ex.toString());
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    class ViewHolder {
        SimpleDraweeView subject_photo;
        TextView subject_title;
        TextView subject_description;
        ImageView iv_like;
    }
}
