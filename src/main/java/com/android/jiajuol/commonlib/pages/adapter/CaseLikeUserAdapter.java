/*
 * Shows avatars of users who liked a case, capped at maxIamgeCount, which is 14 cells. Each row's
 * root view carries the user's id, nickname and image file under three tag keys, so code holding
 * the view can read them. When the list reaches the cap, the last cell shows the like_user_more
 * drawable instead of an avatar.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;

import java.util.List;

public class CaseLikeUserAdapter extends BaseAdapter<LikeUserList> {

    private int maxIamgeCount = 14;

    public CaseLikeUserAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Replaces the base count, so an empty list gives 0 rows and no placeholder, and 20 users
        // give 14 rows.
        if (datas != null && datas.size() >= maxIamgeCount) {
            return maxIamgeCount;
        } else {
            return datas.size();
        }
    }

    @Override
    protected BaseDataViewHolder getDataViewHolder(View convertView) {
        return new DataViewHolder(convertView);
    }

    @Override
    protected int getDataViewLayout() {
        return R.layout.item_like_user;
    }

    public List<LikeUserList> getDatas() {
        return datas;
    }

    public int getMaxIamgeCount() {
        return maxIamgeCount;
    }

    @Override
    protected void initDataView(BaseDataViewHolder dataViewHolder, final int position) {
        DataViewHolder holder = (DataViewHolder) dataViewHolder;
        holder.rootView.setTag(R.id.tag_first, datas.get(position).getUser_base_id());
        holder.rootView.setTag(R.id.tag_second, datas.get(position).getUser_nickname());
        holder.rootView.setTag(R.id.tag_third, datas.get(position).getUser_imgfile());
        String imageUrl;
        // Only the last slot, position 13, takes this branch; with fewer than 14 users it is never
        // reached.
        if (position == maxIamgeCount - 1) {
            // Builds a res URI from the drawable's resource id.
            imageUrl = "res://com.lorlaren.decoration/" + R.drawable.like_user_more;
            holder.ivCover.setImageURI(Uri.parse(imageUrl));
        } else {
            imageUrl = datas.get(position).getUser_imgfile();
            holder.ivCover.setImageURI(Uri.parse(imageUrl));
        }
    }

    public static class DataViewHolder extends BaseDataViewHolder {

        public View rootView;

        private ImageView ivCover;

        public DataViewHolder(View convertView) {
            super(convertView);
            this.rootView = convertView;
            ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
        }
    }
}
