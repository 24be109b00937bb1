/*
 * Binds a list of decoration cases to rows of two kinds: an entry whose ad type is "1" becomes a
 * full-width ad card, and every other entry becomes a case card with cover photo, designer avatar,
 * tag line, counts and a favourite heart. getItemViewType picks the kind. getView either inflates
 * the matching layout or reuses the holder stored in the recycled row's tag, and then fills that
 * holder from the entry. Each time an ad row is bound, sendRecordFlowAd reports the impression
 * both to the backend and to the analytics agent. Heart clicks go to the listener given to the
 * constructor, which can read the subject id and label from the heart's view tags.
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
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.pages.decorationsubject.DesignerDetailActivity;
import com.android.jiajuol.commonlib.pages.search.SearchSubjectBaseActivity;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;
import java.util.List;

import rx.Observer;

/**
 * Keeps a reference to the caller's list rather than a copy, so the caller changes that list and
 * then notifies the adapter.
 */
public class DecorationCaseAdapter extends android.widget.BaseAdapter {

    private final static String TAG = DecorationCaseAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private Context mContext;
    private List<DecorationCase> mData;
    private View.OnClickListener listener;

    /**
     * View type ids returned by getItemViewType; TYPE_1 marks ad rows and TYPE_2 marks case rows.
     */
    final int TYPE_1 = 1;
    final int TYPE_2 = 2;

    public DecorationCaseAdapter(Context context, List<DecorationCase> data, View.OnClickListener listener) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(this.mContext);
        this.mData = data;
        this.listener = listener;
    }

    // 记录广告位用户浏览
    private void sendRecordFlowAd(DecorationCase decorationCase, String event) {
        // Sends two reports for one ad impression. The first is a record_flow_ad request with the
        // ad id and event code, and its response and errors are ignored. The second is a custom
        // analytics event. Any exception, such as an entry with no content, is caught and printed,
        // so binding the row carries on.
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("action", "record_flow_ad");
            args.put("ad_id", decorationCase.getContent().getAd_id());
            args.put("event", event);
            new DecorationCaseBiz(mContext.getApplicationContext()).sendRecordFlowAd(args, new Observer<BaseResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(BaseResponse response) {

                }
            });

            AnalyEventMap map = new AnalyEventMap();
            map.put("id", decorationCase.getContent().getAd_id());
            map.put("title", decorationCase.getContent().getTitle());
            map.put("type", decorationCase.getAd_type());
            // The reported url prefers native_page and falls back to h5_url only when native_page
            // is null or empty.
            map.put("url", !TextUtils.isEmpty(decorationCase.getContent().getNative_page()) ?
                    decorationCase.getContent().getNative_page() :
                    decorationCase.getContent().getH5_url());
            AnalyzeAgent.getInstance()
                    .onCustomEvent("__sys_ui_real_show_advertisement",
                            "",
                            map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DecorationCase getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adapter views need every type id to be below this count, so 3 lets ids 1 and 2 pass and
     * leaves id 0 unused.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal means a null ad type does not throw; null and any value
        // other than "1" give a case row.
        if ("1".equals(mData.get(position).getAd_type())) {
            return TYPE_1;
        }
        return TYPE_2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A position past the end of the list gets a blank View instead of an
        // IndexOutOfBoundsException from get.
        if (mData.size() <= position) {
            return new View(mContext);
        }

        DecorationCase decorationCase = mData.get(position);
        int type = getItemViewType(position);
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;
        // A fresh row inflates the layout for its type and caches the looked-up children in a
        // holder set as its tag. A recycled row only reads that tag back, which works because the
        // framework hands back a convertView of the same view type.
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    holder2 = new ViewHolder2();
                    convertView = layoutInflater.inflate(R.layout.list_item_4_decoration_ad, null);
                    holder2.adPhoto = (SimpleDraweeView) convertView.findViewById(R.id.ad_photo);
                    holder2.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder2.tvDes = (TextView) convertView.findViewById(R.id.tv_des);

                    convertView.setTag(holder2);
                    // The impression is recorded on every bind of an ad row, both fresh and
                    // recycled, so an ad scrolled away and back is reported again with event "3".
                    sendRecordFlowAd(decorationCase, "3");
                    break;
                case TYPE_2:
                    holder = new ViewHolder();
                    convertView = layoutInflater.inflate(R.layout.list_item_4_decoration_case, null);
                    holder.case_photo = (SimpleDraweeView)convertView.findViewById(R.id.case_photo);
                    holder.case_designer_photo = (SimpleDraweeView) convertView.findViewById(R.id.case_designer_photo);
                    holder.subject = (TextView)convertView.findViewById(R.id.case_subject);
                    holder.labels = (TextView)convertView.findViewById(R.id.case_labels);
                    holder.tv_pic_count = (TextView) convertView.findViewById(R.id.tv_pic_count);
                    holder.tv_collection_count = (TextView) convertView.findViewById(R.id.tv_collection_count);
                    holder.img_love = (ImageView) convertView.findViewById(R.id.img_love);

                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_1:
                    holder2 = (ViewHolder2) convertView.getTag();
                    sendRecordFlowAd(decorationCase, "3");
                    break;
                case TYPE_2:
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_1:
                // The ad image is full screen width at a 4:3 shape; for example, a width of 1080
                // gives a height of 810.
                ViewGroup.LayoutParams params2 = holder2.adPhoto.getLayoutParams();
                int screenWidth = ActivityUtil.getScreenWidth(mContext);
                params2.width = screenWidth;
                params2.height = (int)(0.75 * screenWidth);
                holder2.adPhoto.setLayoutParams(params2);
                if (!TextUtils.isEmpty(decorationCase.getContent().getImages().getUrl_m())) {
                    holder2.adPhoto.setImageURI(Uri.parse(decorationCase.getContent().getImages().getUrl_m()));
                } else {
                    // Clearing the image when url_m is empty stops a recycled row from keeping the
                    // previous ad's picture.
                    holder2.adPhoto.setImageURI((Uri) null);
                }
                // Appending "" turns the value into a String, so a null title or description shows
                // as the text "null".
                holder2.tvName.setText(decorationCase.getContent().getTitle() + "");
                holder2.tvDes.setText(decorationCase.getContent().getDescription() + "");
                break;
            case TYPE_2:
                // The whole case bind is guarded. An exception, such as a non-numeric size string
                // in Float.valueOf, is logged, and the row is returned with whatever was filled so
                // far.
                try {
                    ViewGroup.LayoutParams params = holder.case_photo.getLayoutParams();
                    params.width = ActivityUtil.getScreenWidth(mContext);

                    // The cover height comes from the case's own height/width strings. Height
                    // "600" and width "800" give 0.75, so a 1080 width gets an 810 height. Width
                    // "0" gives Infinity, "0"/"0" gives NaN, and a missing value leaves the scale
                    // at 0; all of these fall back to 0.75 of the width.
                    float height_scale = 0;
                    if (!TextUtils.isEmpty(decorationCase.getSubject_title_img_height()) &&
                            !TextUtils.isEmpty(decorationCase.getSubject_title_img_width())){
                        height_scale = Float.valueOf(decorationCase.getSubject_title_img_height()) /
                                Float.valueOf(decorationCase.getSubject_title_img_width());
                    }
                    if (height_scale != 0 && !Float.isInfinite(height_scale) && !Float.isNaN(height_scale)) {
                        params.height = (int) (params.width * height_scale);
                    } else {
                        params.height = (int)(0.75 * params.width);
                    }

                    holder.case_photo.setLayoutParams(params);
                    holder.case_photo.setImageURI(Uri.parse(decorationCase.getSubject_title_img_m()));
                    // The avatar shows only when the case has a designer id. Its click listener is
                    // set again on every bind, so a recycled row opens the current designer. The
                    // search event is logged only when the host is a SearchSubjectBaseActivity.
                    if (!TextUtils.isEmpty(decorationCase.getDesigner_id())) {
                        holder.case_designer_photo.setVisibility(View.VISIBLE);
                        holder.case_designer_photo.setImageURI(Uri.parse(decorationCase.getDesigner_logo()));
                        holder.case_designer_photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mContext instanceof SearchSubjectBaseActivity) {
                                    UmengEventUtil.onEvent(mContext, "SET_SEARCH_SELECT");
                                }
                                DesignerDetailActivity.startActivity(mContext, decorationCase.getDesigner_id());
                            }
                        });
                    } else {
                        holder.case_designer_photo.setVisibility(View.GONE);
                    }

                    // The heart icon reflects the favourite state stored on the device under this
                    // subject id.
                    holder.img_love.setImageResource(SubjectLoveSPUtil.isSubjectLoved(mContext.getApplicationContext(), decorationCase.getSubject_id()) ?
                            R.mipmap.collection_count_selected :
                            R.mipmap.collection_count);

                    // One shared listener serves every heart, so the subject id and label travel
                    // in the view's tags rather than in a per-row closure.
                    holder.img_love.setTag(R.id.tag_first, decorationCase.getSubject_id());
                    holder.img_love.setTag(R.id.tag_second, decorationCase.getLabel());
                    holder.img_love.setOnClickListener(listener);

                    holder.subject.setText(decorationCase.getSubject_name());
                    // Each non-empty field adds " #name", so house type "A" and style "B" give "
                    // #A #B" with a leading space. With no fields, the label view is made
                    // INVISIBLE, which keeps its space in the layout.
                    StringBuilder tags = new StringBuilder();
                    if (!TextUtils.isEmpty(decorationCase.getHouse_type_name())) {
                        tags.append(" #" + decorationCase.getHouse_type_name());
                    }
                    if (!TextUtils.isEmpty(decorationCase.getStyle_name())) {
                        tags.append(" #" + decorationCase.getStyle_name());
                    }
                    if (!TextUtils.isEmpty(decorationCase.getSubject_area())) {
                        tags.append(" #" + decorationCase.getSubject_area());
                    }
                    if (!TextUtils.isEmpty(decorationCase.getSubject_building_name())) {
                        tags.append(" #" + decorationCase.getSubject_building_name());
                    }
                    if (TextUtils.isEmpty(tags)) {
                        holder.labels.setVisibility(View.INVISIBLE);
                    } else {
                        holder.labels.setVisibility(View.VISIBLE);
                        holder.labels.setText(tags);
                    }
                    holder.tv_pic_count.setText(decorationCase.getSubject_nums() + "");
                    holder.tv_collection_count.setText(decorationCase.getSubject_fav_nums() + "");
                }  catch (Exception ex) {
                    JLog.e(TAG, ex.toString());
                }
                break;
        }

        return convertView;
    }

    /**
     * Cached child views of a case row, stored as the row's tag.
     */
    class ViewHolder {
        SimpleDraweeView case_photo;
        SimpleDraweeView case_designer_photo;
        TextView subject;
        TextView labels;
        TextView tv_pic_count;
        TextView tv_collection_count;
        ImageView img_love;
    }

    /**
     * Cached child views of an ad row, stored as the row's tag.
     */
    class ViewHolder2 {
        SimpleDraweeView adPhoto;
        TextView tvName;
        TextView tvDes;
    }
}
