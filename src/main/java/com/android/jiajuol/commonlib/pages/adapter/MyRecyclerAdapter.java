/*
 * Drives a RecyclerView over a caller-supplied list of decoration cases that mixes ad rows
 * (ad_type "1") with normal case rows. getItemViewType picks the kind, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills the row by checking the holder's
 * class. Case rows show a sized cover, an optional designer avatar, the love state, counts and
 * labels, and send taps to OnItemClickListener. Ad rows show an image, title and description, send
 * taps to OnADListener, and report an exposure each time they are bound. The adapter keeps the
 * caller's list reference, so edits to that list appear after a notify call.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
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
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

public class MyRecyclerAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for screen width, inflation, the love lookup, starting activities and the biz call.
     */
    private Context mContext;
    private List<DecorationCase> mDatas;
    /**
     * Must be set before a heart icon is tapped. Row tap listeners are attached only if this is
     * non-null when the row is bound.
     */
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater inflater;
    /**
     * Must be set before an ad row is tapped.
     */
    private OnADListener adListener;
    /**
     * These values are returned by getItemViewType and checked again in onCreateViewHolder.
     */
    public static final int NORMAL_ITEM = -1;
    public static final int AD_ITEM = 1;

    public MyRecyclerAdapter(Context context, List<DecorationCase> datas) {
        this.mContext = context;
        this.mDatas = datas;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Comparing against the literal keeps a null ad_type from throwing, so such a row counts
        // as normal.
        if ("1".equals(mDatas.get(position).getAd_type())) {
            return AD_ITEM;
        }
        return NORMAL_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        // The item and position are final so the click listeners below can capture the values from
        // this bind.
        final DecorationCase decorationCase = mDatas.get(position);
        // Checking the holder's class works because onCreateViewHolder makes an AdViewHolder only
        // for AD_ITEM.
        if (holder instanceof AdViewHolder) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            ViewGroup.LayoutParams params = adHolder.adPhoto.getLayoutParams();
            params.width = ActivityUtil.getScreenWidth(mContext);
            // Ad images are always 4:3. A 1080 px width gives 810 px.
            params.height = (int) ((double) params.width * 0.75);//做图是4*3
            adHolder.adPhoto.setLayoutParams(params);
            // Ad rows need content and images to be present. Only the URL string itself is checked
            // for emptiness.
            if (!TextUtils.isEmpty(decorationCase.getContent().getImages().getUrl_m())) {
                adHolder.adPhoto.setImageURI(Uri
                        .parse(decorationCase.getContent().getImages().getUrl_m()));
            } else {
                // A null URI clears any image left over from a recycled row.
                adHolder.adPhoto.setImageURI((Uri) null);
            }
            adHolder.tvName.setText("" + decorationCase.getContent().getTitle());
            adHolder.tvDes.setText(("" + decorationCase.getContent().getDescription()));
            adHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adListener.onAdClick(decorationCase);
                }
            });

            // An exposure with event "3" is sent on every bind, so scrolling an ad away and back
            // reports it again.
            sendRecordFlowAd(decorationCase, "3");
        } else {
            MyViewHolder myHolder = (MyViewHolder) holder;
            ViewGroup.LayoutParams params = myHolder.case_photo.getLayoutParams();
            params.width = ActivityUtil.getScreenWidth(mContext);
            float ratio = 0;
            // Same sizing rule as the ads, but based on the case's stored dimensions. Height
            // "1200" and width "800" give a ratio of 1.5, which is 1620 px on a 1080 px screen.
            // Zero, NaN or missing dimensions fall back to 4:3.
            if (!TextUtils.isEmpty(decorationCase.getSubject_title_img_height())
                    && !TextUtils.isEmpty(decorationCase.getSubject_title_img_width())) {
                ratio = Float.valueOf(decorationCase.getSubject_title_img_height()) / Float
                        .valueOf(decorationCase.getSubject_title_img_width());
            }
            if (ratio != 0 && !Float.isInfinite(ratio) && !Float.isNaN(ratio)) {
                params.height = (int) (params.width * ratio);
            } else {
                params.height = (int) ((double) params.width * 0.75);//做图是4*3
            }
            myHolder.case_photo.setLayoutParams(params);
            if (!TextUtils.isEmpty(decorationCase.getSubject_title_img_m())) {
                myHolder.case_photo.setImageURI(Uri.parse(decorationCase.getSubject_title_img_m()));
            } else {
                myHolder.case_photo.setImageURI((Uri) null);
            }
            // The avatar appears only when there is a designer id. Otherwise it is set to GONE so
            // a recycled row does not show an old avatar.
            if (!TextUtils.isEmpty(decorationCase.getDesigner_id())) {
                myHolder.case_designer_photo.setVisibility(View.VISIBLE);
                myHolder.case_designer_photo.setImageURI(Uri.parse(decorationCase.getDesigner_logo()));
                myHolder.case_designer_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The search event is logged only when the hosting context is a
                        // SearchSubjectBaseActivity.
                        if (mContext instanceof SearchSubjectBaseActivity) {
                            UmengEventUtil.onEvent(mContext, "SET_SEARCH_SELECT");
                        }
                        DesignerDetailActivity.startActivity(mContext, decorationCase.getDesigner_id());

                    }
                });
            } else {
                myHolder.case_designer_photo.setVisibility(View.GONE);
            }
            boolean isLoved = SubjectLoveSPUtil
                    .isSubjectLoved(mContext.getApplicationContext(), decorationCase.getSubject_id());
            myHolder.img_love.setImageResource(isLoved ? R.mipmap.collection_count_selected : R.mipmap.collection_count);
            // The subject id and label are stored as tags on the heart view, so the listener can
            // read them from the view it receives.
            myHolder.img_love.setTag(R.id.tag_first, decorationCase.getSubject_id());
            myHolder.img_love.setTag(R.id.tag_second, decorationCase.getLabel());
            myHolder.img_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Heart taps go to the same onClick as row taps, and the receiver tells them
                    // apart by the view it gets. This listener is attached even when
                    // mOnItemClickListener is null.
                    mOnItemClickListener.onClick(position, v);
                }
            });

            myHolder.tv_pic_count.setText("" + decorationCase.getSubject_nums());
            myHolder.tv_collection_count.setText("" + decorationCase.getSubject_fav_nums());

            myHolder.subject.setText(decorationCase.getSubject_name());
            StringBuilder labelBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(decorationCase.getHouse_type_name())) {
                labelBuilder.append(" #" + decorationCase.getHouse_type_name());
            }
            if (!TextUtils.isEmpty(decorationCase.getStyle_name())) {
                labelBuilder.append(" #" + decorationCase.getStyle_name());
            }
            if (!TextUtils.isEmpty(decorationCase.getSubject_area())) {
                labelBuilder.append(" #" + decorationCase.getSubject_area());
            }
            if (!TextUtils.isEmpty(decorationCase.getSubject_building_name())) {
                labelBuilder.append(" #" + decorationCase.getSubject_building_name());
            }
            // With no label fields the view becomes INVISIBLE, so it still keeps its space in the
            // layout.
            if (TextUtils.isEmpty(labelBuilder)) {
                myHolder.labels.setVisibility(View.INVISIBLE);
            } else {
                myHolder.labels.setVisibility(View.VISIBLE);
                myHolder.labels.setText(labelBuilder);
            }

            // set listener
            if (mOnItemClickListener != null) {
                myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(position, v);
                    }
                });

                myHolder.itemView
                        .setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                mOnItemClickListener.onLongClick(position,
                                        v);
                                // Returning false leaves the long press unhandled, so the press
                                // can still end in onClick.
                                return false;
                            }
                        });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        // Any type other than AD_ITEM gets the case layout and holder.
        if (viewType == AD_ITEM) {
            view = inflater.inflate(R.layout.list_item_4_decoration_ad,
                    parent, false);
            viewHolder = new AdViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.list_item_4_decoration_case,
                    parent, false);
            viewHolder = new MyViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Looks up the case row's child views once per inflated view so that each bind can reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView case_photo;
        SimpleDraweeView case_designer_photo;
        TextView subject;
        TextView labels;
        ImageView img_love;
        TextView tv_pic_count;
        TextView tv_collection_count;

        public MyViewHolder(View view) {
            super(view);
            case_photo = view.findViewById(R.id.case_photo);
            case_designer_photo = view
                    .findViewById(R.id.case_designer_photo);
            subject = view.findViewById(R.id.case_subject);
            labels = view.findViewById(R.id.case_labels);
            tv_pic_count = view.findViewById(R.id.tv_pic_count);
            tv_collection_count = view.findViewById(R.id.tv_collection_count);
            img_love = view.findViewById(R.id.img_love);

        }
    }

    /**
     * The outer adapter can read the private fields directly, because it encloses this class.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView adPhoto;
        private TextView tvName;
        private TextView tvDes;

        public AdViewHolder(View view) {
            super(view);
            adPhoto = view.findViewById(R.id.ad_photo);
            tvName = view.findViewById(R.id.tv_name);
            tvDes = view.findViewById(R.id.tv_des);

        }
    }

    public void setOnItemClickListener(
            OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives row taps and heart taps together with the bound position, and long presses on case
     * rows.
     */
    public interface OnItemClickListener {
        void onClick(int postion, View v);

        void onLongClick(int postion, View v);
    }

    public void setAdListener(OnADListener adListener) {
        this.adListener = adListener;
    }

    public interface OnADListener {
        void onAdClick(DecorationCase decorationCase);
    }


    /**
     * 发送广告曝光
     */
    private void sendRecordFlowAd(final DecorationCase subject, String event) {
        // The try block covers everything, so a missing content object or ad id, or an exception
        // from the biz or analytics call, is printed instead of breaking the bind.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "record_flow_ad");
            params.put("ad_id", subject.getContent().getAd_id());
            params.put("event", event);
            // The subscriber ignores both the response and any errors, so the exposure is sent
            // without waiting for a result.
            new DecorationCaseBiz(mContext.getApplicationContext()).sendRecordFlowAd(params,
                    new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            //do nothing
                        }
                    });
            //统计广告实际展示
            AnalyEventMap eventMap = new AnalyEventMap();
            eventMap.put("id", subject.getContent().getAd_id());
            eventMap.put("title", subject.getContent().getTitle());
            eventMap.put("type", subject.getAd_type());
            // The native page is reported when it is non-empty; otherwise the H5 URL is used.
            eventMap.put("url",
                    !TextUtils.isEmpty(subject.getContent().getNative_page()) ? subject
                            .getContent().getNative_page() : subject.getContent().getH5_url());
            AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_real_show_advertisement", "", eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
