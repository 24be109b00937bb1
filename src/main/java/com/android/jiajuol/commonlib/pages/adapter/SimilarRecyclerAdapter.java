/*
 * Binds decoration cases to RecyclerView cards laid out as half-width tiles, each with a photo, a
 * title, a favourite count and a heart icon. Each bind also records the case's subject id against
 * its recommend algorithm in idsMap, which getIdsMap exposes to callers. Row and heart taps go to
 * the listener set through setOnItemClickListener. Row listeners are attached only if that
 * listener is already set when the row is bound.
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
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimilarRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Maps subject id to recommend algorithm for every case bound so far; a rebind of the same id
     * overwrites its entry.
     */
    private Map<String, String> idsMap = new HashMap<>();
    private LayoutInflater inflater;
    private List<DecorationCase> mDatas;
    private Context mContext;
    private MyRecyclerAdapter.OnItemClickListener mOnItemClickListener;

    public SimilarRecyclerAdapter(Context mContext, List<DecorationCase> datas) {
        this.mDatas = datas;
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
    }

    public Map<String, String> getIdsMap() {
        return idsMap;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DecorationCase dc = mDatas.get(position);
        idsMap.put(dc.getSubject_id(), dc.getRecommend_algorithm());
        MyViewHolder vh = (MyViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = vh.case_photo.getLayoutParams();
        // Screen width less 20dp is split in half for the tile width, and the height is three
        // quarters of that: if 20dp is 60 pixels, a 1080-pixel screen gives 510 by 382.
        int width = (ActivityUtil.getScreenWidth(mContext)) - DensityUtil.dp2px(mContext, 20);
        layoutParams.width = width / 2;
        layoutParams.height = (int) (layoutParams.width * 0.75);
        vh.case_photo.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(dc.getSubject_title_img_m())) {
            vh.case_photo.setImageURI(Uri.parse(dc.getSubject_title_img_m()));
        } else {
            vh.case_photo.setImageURI((Uri) null);
        }
        vh.subject.setText(dc.getSubject_name());
        vh.tv_collection_count.setText(dc.getSubject_fav_nums() + "");
        // Both listeners capture this position; the long press returns false, so it is not
        // reported as consumed.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position, v);

                }
            });
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position, v);
                    return false;
                }
            });
        }

        if (SubjectLoveSPUtil.isSubjectLoved(mContext.getApplicationContext(), dc.getSubject_id())) {
            vh.img_love.setImageResource(R.mipmap.collection_count_selected);
        } else {
            vh.img_love.setImageResource(R.mipmap.heart_normal);
        }
        // Subject id and label are stored on the icon as tags, alongside the position that is
        // passed to the listener.
        vh.img_love.setTag(R.id.tag_first, dc.getSubject_id());
        vh.img_love.setTag(R.id.tag_second, dc.getLabel());
        // The heart forwards to the same onClick as the row, so the listener tells them apart only
        // by the view passed; the null check runs at tap time.
        vh.img_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position,v);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attach set to false gives the row the RecyclerView's
        // layout params without adding it; the RecyclerView attaches it itself.
        View rowView = inflater.inflate(
                R.layout.list_item_4_similar_case, parent, false);
        return new MyViewHolder(rowView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView case_photo;
        TextView subject, tv_collection_count;
        ImageView img_love;

        public MyViewHolder(View itemView) {
            super(itemView);
            case_photo = (SimpleDraweeView) itemView.findViewById(R.id.case_photo);
            subject = (TextView) itemView.findViewById(R.id.case_subject);
            tv_collection_count = (TextView) itemView.findViewById(R.id.tv_collection_count);
            img_love = (ImageView) itemView.findViewById(R.id.img_love);
        }
    }

    public void setOnItemClickListener(MyRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Callback pair that receives a position and the tapped view, one method for taps and one for
     * long presses.
     */
    public interface OnItemClickListener {
        void onClick(int position, View v);

        void onLongClick(int position, View v);
    }

}
