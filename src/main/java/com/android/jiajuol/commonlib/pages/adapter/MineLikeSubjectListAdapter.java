/*
 * Binds each favourited decoration case to one row of a BaseQuickAdapter list. The cover photo is
 * stretched to screen width, with its height taken from the case's stored image dimensions or 4:3
 * when those are unusable, and loaded by URI. The row shows the title, picture and favourite
 * counts and a hashtag line built from up to four case fields. A photo tap opens the case detail
 * page. A heart tap hands the case id and label to AddOrRemoveCaseFavourite. The heart's look
 * comes from SubjectLoveSPUtil at bind time.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.pages.decorationsubject.AddOrRemoveCaseFavourite;
import com.android.jiajuol.commonlib.pages.decorationsubject.DecorationDetailActivity;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class MineLikeSubjectListAdapter extends BaseQuickAdapter<DecorationCase, BaseViewHolder> {


    private static final String TAG = "MineLikeSubjectListAdapter";

    public MineLikeSubjectListAdapter() {
        // Every row uses this single layout; the adapter registers no other item types.
        super(R.layout.list_item_4_mine_like_subject_list);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final DecorationCase subject) {

        SimpleDraweeView view = holder.getView(R.id.subject_photo);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The photo always spans the full screen width, whatever padding the list has, and the
        // height is then derived from that width.
        params.width = ActivityUtil.getScreenWidth(mContext);
        float ratio = 0;
        // The ratio stays 0 unless both dimension strings are non-empty. For example, height "600"
        // and width "800" give 0.75, so a 1080 px wide screen gets an 810 px tall photo.
        if (!TextUtils.isEmpty(subject.getSubject_title_img_height()) && !TextUtils
                .isEmpty(subject.getSubject_title_img_width())) {
            ratio = Float.valueOf(subject.getSubject_title_img_height()) / Float
                    .valueOf(subject.getSubject_title_img_width());
        }
        // Width "0" makes the ratio Infinity, both "0" make it NaN, and height "0" makes it 0. All
        // of these fall back to the fixed 4:3 height.
        if (ratio != 0 && !Float.isInfinite(ratio) && !Float.isNaN(ratio)) {
            params.height = (int) (params.width * ratio);
        } else {
            params.height = (int) ((double) params.width * 0.75);//做图是4*3
        }
        // The changed params are set back on the view so that the new size is applied in the next
        // layout pass.
        view.setLayoutParams(params);
        view.setImageURI(Uri.parse(subject.getSubject_title_img_m()));
        // A null name leaves the title view exactly as it was before this bind.
        if (subject.getSubject_name() != null) {
            holder.setVisible(R.id.subject_title, true)
                    .setText(R.id.subject_title, subject.getSubject_name());
        }

        // A null id sets a null listener, which also clears any listener a recycled row had.
        // "my_case_list" is passed as the source tag.
        view.setOnClickListener(subject.getSubject_id() == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DecorationDetailActivity
                        .startActivity(mContext, subject.getSubject_id(), "my_case_list");
            }
        });

        // String concatenation turns each count into text, so a null value shows as the word null.
        holder.setText(R.id.tv_pic_count, "" + subject.getSubject_nums())
                .setText(R.id.tv_collection_count, "" + subject.getSubject_fav_nums());
        final ImageView iv_love = holder.getView(R.id.iv_collection);
        boolean isLoved = SubjectLoveSPUtil
                .isSubjectLoved(mContext.getApplicationContext(), subject.getSubject_id());
        iv_love.setImageResource(isLoved ? R.mipmap.collection_count_selected : R.mipmap.collection_count);
        iv_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh AddOrRemoveCaseFavourite tagged "mine_case_list" and
                // passes it the tapped heart view.
                new AddOrRemoveCaseFavourite(mContext, "mine_case_list")
                        .likeSubject(subject.getSubject_id(), subject.getLabel(), v);
            }
        });

        // Each non-empty field is appended as " #value", so the text starts with a space. A house
        // type "A" and a style "B" give " #A #B".
        StringBuilder labelBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(subject.getHouse_type_name())) {
            labelBuilder.append(" #" + subject.getHouse_type_name());
        }
        if (!TextUtils.isEmpty(subject.getStyle_name())) {
            labelBuilder.append(" #" + subject.getStyle_name());
        }
        if (!TextUtils.isEmpty(subject.getSubject_area())) {
            labelBuilder.append(" #" + subject.getSubject_area());
        }
        if (!TextUtils.isEmpty(subject.getSubject_building_name())) {
            labelBuilder.append(" #" + subject.getSubject_building_name());
        }
        // The builder is empty only when all four fields are empty, and in that case the label
        // view is hidden.
        if (TextUtils.isEmpty(labelBuilder)) {
            holder.setVisible(R.id.case_labels,false);
        } else {
            holder.setVisible(R.id.case_labels,true)
                    .setText(R.id.case_labels, labelBuilder);
        }

    }
}
