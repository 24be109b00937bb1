/*
 * Shows the photos of one case as full-width image rows, each with a like button, a flow of tag
 * labels and a description. The first houseMapSize rows are treated as floor plans: they show a
 * fixed caption and hide the like button and tags. Tapping the image opens the image viewer on the
 * whole list, tapping the like button goes through ImageLikeHelp with the page id, and tapping a
 * tag may open a label photo list.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.subjectArrayBean;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.pages.decorationsubject.LabelPhotoListPageActivity;
import com.android.jiajuol.commonlib.pages.views.TagFlow.FlowTagLayout;
import com.android.jiajuol.commonlib.pages.views.TagFlow.OnTagSelectListener;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.ImageLoaderManager;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.List;

public class CaseDetailAdapter extends BaseAdapter<Photo> {
    /**
     * Holds whichever holder was bound last, because initDataView reassigns it on every call.
     */
    private DataViewHolder dataViewHolder;
    private String subjectId;
    private String pageId;

    //列表最前面的户型图数量
    private int houseMapSize = 0;

    public CaseDetailAdapter(Context context, String subjectId, String pageId) {
        super(context);
        this.subjectId = subjectId;
        this.pageId = pageId;
    }

    @Override
    protected BaseDataViewHolder getDataViewHolder(View converView) {
        return new DataViewHolder(converView);
    }

    @Override
    protected int getDataViewLayout() {
        return R.layout.item_case_detail;
    }

    public List<Photo> getDatas() {
        return datas;
    }

    @Override
    protected void initDataView(BaseDataViewHolder dataViewHolder, final int position) {
        this.dataViewHolder = (DataViewHolder) dataViewHolder;
        final Photo itemData = datas.get(position);

        ViewGroup.LayoutParams imageLayoutParams = this.dataViewHolder.ivCover.getLayoutParams();
        // Missing or zero dimensions fall back to a 4:3 box; with a 1080 px screen and 30 dp at 90
        // px, the height is (1080 - 90) * 0.75 = 742.
        if (TextUtils.isEmpty(itemData.getWidth()) || TextUtils.isEmpty(itemData.getHeight())
                || itemData.getWidth().equals("0") || itemData.getHeight().equals("0")) {
            imageLayoutParams.width = ActivityUtil.getScreenWidth(context);
            double height = (imageLayoutParams.width - DensityUtil.dp2px(context, 30)) * 0.75;
            imageLayoutParams.height = (int) height;
        } else {
            // Width and height arrive as strings, and their ratio scales the height; 800 wide by
            // 1200 high gives 1.5, so (1080 - 90) * 1.5 = 1485.
            float scale = Float.valueOf(itemData.getHeight()) / Float.valueOf(itemData.getWidth());
            // The width is the full screen width, while the height is computed from that width
            // less 30 dp.
            imageLayoutParams.width = ActivityUtil.getScreenWidth(context);
            imageLayoutParams.height = (int) ((imageLayoutParams.width - DensityUtil.dp2px(context, 30)) * scale);
        }
        this.dataViewHolder.ivCover.setLayoutParams(imageLayoutParams);

        new ImageLoaderManager().show(itemData.getPhoto_img_m(), this.dataViewHolder.ivCover);

        // Equivalent to position >= houseMapSize; with houseMapSize 2, positions 0 and 1 take the
        // floor-plan branch.
        if (position > houseMapSize - 1) {
            this.dataViewHolder.iv_like.setVisibility(View.VISIBLE);
            this.dataViewHolder.tag_lables.setVisibility(View.VISIBLE);
            this.dataViewHolder.photoDescription.setText("" + itemData.getPhoto_des());
        } else {
            this.dataViewHolder.iv_like.setVisibility(View.GONE);
            this.dataViewHolder.tag_lables.setVisibility(View.GONE);
            this.dataViewHolder.photoDescription.setText("户型图");
        }
        // The like icon reflects the state stored for this photo id at the moment the row binds.
        boolean isLoved = PhotoLoveSPUtil.isPhotoLoved(context, itemData.getPhoto_id());
        if (isLoved) {
            this.dataViewHolder.iv_like.setImageResource(R.mipmap.collection_count_selected);
        } else {
            this.dataViewHolder.iv_like.setImageResource(R.mipmap.heart_normal);
        }
        this.dataViewHolder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageLikeHelp imageLikeHelp = new ImageLikeHelp(context, view, pageId);
                imageLikeHelp.likePhoto(itemData.getPhoto_id(), itemData.getLabel());
            }
        });

        // A new label adapter is made on every bind, so tags from a recycled row do not carry
        // over.
        CaseLabelAdapter adapter = new CaseLabelAdapter(context);
        this.dataViewHolder.tag_lables.setTagCheckedMode(3);
        this.dataViewHolder.tag_lables.setAdapter(adapter);
        this.dataViewHolder.tag_lables.setOnTagSelectListener(new OnTagSelectListener() {

            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // The first selected index picks the bean from this photo's pic_param_array; the
                // list page opens only when that bean has both a condition key and an id and the
                // app name is not "zxal".
                subjectArrayBean bean = itemData.getPic_param_array().get(selectedList.get(0));
                if (!TextUtils.isEmpty(bean.getCondition_key()) && !TextUtils.isEmpty(bean.getId())
                        && !RunTimeConstant.APP_NAME.equals("zxal")) {
                    LabelPhotoListPageActivity.startActivity(context, bean.getCondition_key(), bean.getId());
                }
            }
        });

        List<subjectArrayBean> pic_param_array = itemData.getPic_param_array();
        // A photo with no labels keeps the new, empty adapter.
        if (null != pic_param_array && pic_param_array.size() > 0) {
            adapter.clearAndAddAll(pic_param_array);
        }

        this.dataViewHolder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole datas list so the viewer can page through every photo, starting
                // at this row.
                ImageViewActivity.startActivity(context, datas, position, "case", subjectId);
            }
        });
    }

    /**
     * Rows already drawn keep their current branch until they are bound again.
     */
    public void setHouseMapSize(int houseMapSize) {
        this.houseMapSize = houseMapSize;
    }

    /**
     * Caches the cover image, like button, description text and tag layout of one row.
     */
    public static class DataViewHolder extends BaseDataViewHolder {
        public View rootView;
        private ImageView ivCover;
        private ImageView iv_like;
        private TextView photoDescription;
        private FlowTagLayout tag_lables;

        public DataViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            photoDescription = (TextView) convertView.findViewById(R.id.photo_description);
            tag_lables = (FlowTagLayout) convertView.findViewById(R.id.tag_lables);
        }
    }
}
