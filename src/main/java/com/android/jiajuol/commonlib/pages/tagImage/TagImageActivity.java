/*
 * Full-screen activity that shows one photo with product tags laid over it. A Photo arrives as
 * JSON in the launching Intent, and onCreate parses it before loading the large image and
 * requesting that photo's product list. On a successful response, the tags are sized from the
 * screen width and the photo's aspect ratio. Every later zoom or pan of the PhotoView sends the
 * new image rectangle to the tag view. Any tap or long press on a tag group logs an analytics
 * event and opens the similar-products page for that group's product.
 */
package com.android.jiajuol.commonlib.pages.tagImage;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.ProductsBean;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoView;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoViewAttacher;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

public class TagImageActivity extends BaseActivity {
    private PhotoView mPhotoView;
    private TagImageView tagImageView;
    private Photo photoData;
    private List<ProductsBean> mTagGroupModelList;//标签数据列表
    /**
     * All three gestures (circle tap, tag tap, long press) lead to the same navigation, so a tag
     * group has no separate per-gesture behaviour.
     */
    private TagViewGroup.OnTagGroupClickListener mTagGroupClickListener = new TagViewGroup.OnTagGroupClickListener() {
        @Override
        public void onCircleClick(TagViewGroup tagViewGroup) {
            toSimilarProduct(tagViewGroup);
        }

        @Override
        public void onTagClick(TagViewGroup tagViewGroup, ITagView tagView, int position) {
            toSimilarProduct(tagViewGroup);
        }

        @Override
        public void onLongPress(TagViewGroup tagViewGroup) {
            toSimilarProduct(tagViewGroup);
        }
    };

    /**
     * Needs photoData, so it runs only after onCreate has parsed the Intent extra; the loading
     * dialog is closed in both onCompleted and onError.
     */
    private void fetchPhotoProduct() {
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        Map<String, String> args = new HashMap<>();
        args.put("action", "get_product_list");
        args.put("photo_id", photoData.getPhoto_id());
        final GalleryBiz biz = new GalleryBiz(getApplicationContext());
        biz.fetchPhotoProduct(args, new Observer<BaseResponse<List<ProductsBean>>>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<List<ProductsBean>> bean) {
                // Only a response whose code equals "1000" lays out tags; any other code is
                // dropped without a message.
                if ("1000".equals(bean.getCode())) {
                    // Example: height 600 and width 400 give scale 1.5, so on a 1080-pixel-wide
                    // screen the tag area is 1620 high. A width of 0 makes the scale infinite (NaN
                    // if both are 0), so the 200dp fallback is used instead.
                    float scale = Float.valueOf(photoData.getHeight()) / Float.valueOf(photoData.getWidth());
                    int contentViewHeight = !Float.isInfinite(scale) && !Float.isNaN(scale) ? ((int) (ActivityUtil.getScreenWidth(getApplicationContext()) * scale)) : DensityUtil.dp2px(getApplicationContext(), 200);
                    tagImageView.setTagList(bean.getData(), ActivityUtil.getScreenWidth(getApplicationContext()), contentViewHeight);
                }
            }
        });
    }

    /**
     * Writes the photo as JSON under "photo", the same key onCreate reads back.
     */
    public static void startActivity(Context context, Photo photo) {
        Intent intent = new Intent();
        intent.setClass(context, TagImageActivity.class);
        intent.putExtra("photo", JsonConverter.toJsonString(photo));
        context.startActivity(intent);
    }

    /**
     * 跳转至相似商品页
     */
    private void toSimilarProduct(TagViewGroup tagViewGroup) {
        // Relies on each tag group's view tag holding the ProductsBean it was built from; any
        // other object fails the cast.
        ProductsBean tagModel = (ProductsBean) (tagViewGroup.getTag());
        AnalyEventMap map = new AnalyEventMap();
        map.put("photo_id", photoData.getPhoto_id());
        map.put("category_id", tagModel.getCategory_id());
        map.put("product_id", tagModel.getId());
        AnalyzeAgent.getInstance().onCustomEvent("image_tag_click", getPageId(), map);
        SimilarlyProductPhotoActivity.startActivity(this, tagModel.getId());
    }


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default one whenever the
        // screen closes, including from the back icon.
        overridePendingTransition(R.anim.slide_bottom_none, R.anim.slide_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_image);
        setStatusBar(R.color.color_black);
        if (null != getIntent()) {
            // photoData must be set here, before setImageUrl and fetchPhotoProduct below read it.
            photoData = JsonConverter.parseObjectFromJsonString(getIntent().getStringExtra("photo"), Photo.class);
        }
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tagImageView = (TagImageView) findViewById(R.id.iv_photo);
        mPhotoView = tagImageView.getmImageView();
        tagImageView.setImageUrl(photoData.getPhoto_img_l());
        tagImageView.setTagGroupClickListener(mTagGroupClickListener);
        // The listener is attached before the product request starts, so tag sizes keep up with
        // image changes from the start.
        mPhotoView.setOnMatrixChangeListener(new MatrixChangeListener());
        fetchPhotoProduct();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page-tracking span opened in onResume, using the same page id.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rectF) {
            // The displayed image bounds are passed in the order width, height, top, left, with
            // float coordinates cut down to whole pixels.
            tagImageView.setTagSize((int) rectF.width(), (int) rectF.height(), (int) rectF.top, (int) rectF.left);
        }
    }

    @Override
    protected String getPageId() {
        return "image_tag";
    }
}
