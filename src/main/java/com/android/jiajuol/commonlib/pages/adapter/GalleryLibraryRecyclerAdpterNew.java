/*
 * Binds Photo objects through BaseQuickAdapter into two kinds of cells, ordinary photos and feed
 * ads, chosen by the photo's is_ad flag. The constructor registers a layout for each type. convert
 * sizes the image for two columns, with the height taken from the photo's aspect ratio, then
 * branches on the view type. Photo cells get a placeholder chosen by isBlackBg, the medium image,
 * the favourite count, the heart state and child-click registration, and they record their id and
 * recommendation algorithm in idsMap. Ad cells show the ad image and name and report a display
 * through sendRecordFlowAd each time they are bound.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.ImageLoaderManager;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class GalleryLibraryRecyclerAdpterNew extends BaseQuickAdapter<Photo, BaseViewHolder> {
    public static final int AD_ITEM = 1;
    /**
     * Only an is_ad value of "1" gives AD_ITEM. Any other value, null included, falls to this
     * type.
     */
    public static final int NORMAL_ITEM = -1;
    private Map<String, String> idsMap = new HashMap();
    private boolean isBlackBg;

    public GalleryLibraryRecyclerAdpterNew(boolean isBlackBg) {
        super(R.layout.list_item_4_gallery_library_photo);
        this.isBlackBg = isBlackBg;
        setMultiTypeDelegate(new com.chad.library.adapter.base.util.MultiTypeDelegate<Photo>() {
            protected int getItemType(Photo photo) {
                return "1".equals(photo.getIs_ad()) ? AD_ITEM : NORMAL_ITEM;
            }
        });
        // Each type maps to its own layout. convert looks up gallery_photo before branching, so
        // both layouts must contain it, and the ad layout must also contain tv_ad_name.
        getMultiTypeDelegate().registerItemType(AD_ITEM, R.layout.list_item_4_gallery_library_ad).registerItemType(NORMAL_ITEM, R.layout.list_item_4_gallery_library_photo);
    }

    protected void convert(BaseViewHolder helper, Photo photo) {
        // Starting at 0 sends photos without a height or width to the square fallback.
        float scale = 0.0f;
        SimpleDraweeView photoView = (SimpleDraweeView) helper.getView(R.id.gallery_photo);
        ViewGroup.LayoutParams cardParam = photoView.getLayoutParams();
        // The width is (screen width - 20 dp) / 2. The height is the width times the height/width
        // ratio, or equal to the width when the ratio is 0, Infinity or NaN. Float.valueOf throws
        // on text that is not a number.
        cardParam.width = (ActivityUtil.getScreenWidth(this.mContext) - DensityUtil.dp2px(this.mContext, 20.0f)) / 2;
        if (!TextUtils.isEmpty(photo.getHeight()) && !TextUtils.isEmpty(photo.getWidth())) {
            scale = Float.valueOf(photo.getHeight()).floatValue() / Float.valueOf(photo.getWidth()).floatValue();
        }
        if (scale == 0.0f || Float.isInfinite(scale) || Float.isNaN(scale)) {
            cardParam.height = cardParam.width;
        } else {
            cardParam.height = (int) (((float) cardParam.width) * scale);
        }
        // The sizing above runs for both types. Only photo cells also record into idsMap and set a
        // placeholder.
        switch (helper.getItemViewType()) {
            case NORMAL_ITEM:
                this.idsMap.put(photo.getPhoto_id(), photo.getRecommend_algorithm());
                JLog.e("width-height", scale + "-" + cardParam.width + "-" + cardParam.height);
                if (this.isBlackBg) {
                    photoView.setHierarchy(new GenericDraweeHierarchyBuilder(this.mContext.getResources()).setPlaceholderImage(android.support.v4.content.ContextCompat.getDrawable(this.mContext, R.mipmap.big_page_default)).build());
                } else {
                    photoView.setHierarchy(new GenericDraweeHierarchyBuilder(this.mContext.getResources()).setPlaceholderImage(android.support.v4.content.ContextCompat.getDrawable(this.mContext, R.drawable.shape_photo_square_loading)).build());
                }
                photoView.setLayoutParams(cardParam);
                // An empty URL clears the image, so a recycled cell does not keep showing the
                // previous photo.
                if (!TextUtils.isEmpty(photo.getPhoto_img_m())) {
                    photoView.setImageURI(Uri.parse(photo.getPhoto_img_m()));
                } else {
                    photoView.setImageURI((Uri) null);
                }
                helper.setText(R.id.tv_collection_count, photo.getPhoto_fav_nums());
                // Taps are delivered through BaseQuickAdapter's item child click listener, which
                // the owner of this adapter sets, not through an interface of this class.
                helper.addOnClickListener(R.id.ll_container).addOnClickListener(R.id.gallery_photo);
                if (PhotoLoveSPUtil.isPhotoLoved(this.mContext, photo.getPhoto_id())) {
                    helper.setImageResource(R.id.iv_like, R.mipmap.ic_image_heart);
                    return;
                } else {
                    helper.setImageResource(R.id.iv_like, R.mipmap.ic_image_heart_normal);
                    return;
                }
            case AD_ITEM:
                helper.addOnClickListener(R.id.gallery_photo);
                photoView.setLayoutParams(cardParam);
                // Ad images load through ImageLoaderManager from the ad url, not from photo_img_m.
                new ImageLoaderManager().show(photo.getUrl(), photoView);
                helper.setText(R.id.tv_ad_name, photo.getName());
                // This runs each time an ad cell is bound, so scrolling the ad back into view
                // reports it again.
                sendRecordFlowAd(photo, "3");
                return;
            default:
                return;
        }
    }

    /**
     * Posts a record_flow_ad request with the ad id and the given event code, then logs an
     * analytics display event. The request observer ignores every result and error, and any
     * exception is printed and swallowed, so reporting never interrupts binding.
     */
    private void sendRecordFlowAd(Photo photo, String event) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "record_flow_ad");
            params.put("ad_id", photo.getAd_id());
            params.put("event", event);
            new DecorationCaseBiz(this.mContext.getApplicationContext()).sendRecordFlowAd(params, new Observer<BaseResponse>() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                }

                public void onNext(BaseResponse baseResponse) {
                }
            });
            AnalyEventMap map = new AnalyEventMap();
            map.put("id", photo.getAd_id());
            map.put("title", photo.getName());
            map.put("type", photo.getIs_ad());
            // The analytics url uses native_page and falls back to clickurl when native_page is
            // empty.
            map.put("url", TextUtils.isEmpty(photo.getNative_page()) ? photo.getClickurl() : photo.getNative_page());
            AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_real_show_advertisement", "", map);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
