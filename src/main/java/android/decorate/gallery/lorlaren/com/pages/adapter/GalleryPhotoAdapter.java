/*
 * Binds a two-column gallery grid that mixes photos and ads. A multi-type delegate sends each
 * Photo to the photo layout or the ad layout by its is_ad flag. bindGalleryPhoto then sizes the
 * image and fills the row for that type. Photo rows record each photo's recommendation algorithm
 * and show a liked or not-liked icon from PhotoLoveSPUtil. Ad rows load the ad image and report a
 * display event to the server and to the analytics agent each time they bind.
 */
package android.decorate.gallery.lorlaren.com.pages.adapter;

import android.decorate.gallery.lorlaren.com.R;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

/**
 * 图库照片及广告adapter
 */
public class GalleryPhotoAdapter extends BaseQuickAdapter {
    /**
     * Maps photo id to recommend_algorithm and is written on every photo-row bind. A repeated id
     * overwrites its earlier entry, and ad rows add nothing.
     */
    private Map<String, String> recommendAlgorithms = new HashMap<>();
    /**
     * When true, photo rows use the mipmap placeholder with no rounding or crop settings. When
     * false, they use the rounded, center-cropped loading-shape hierarchy that ad rows always use.
     */
    private boolean useMipmapPlaceholder;

    public GalleryPhotoAdapter(boolean useMipmapPlaceholder) {
        super(R.layout.list_item_4_gallery_library_photo_new);
        this.useMipmapPlaceholder = useMipmapPlaceholder;
        setMultiTypeDelegate(new com.chad.library.adapter.base.util.MultiTypeDelegate<Photo>() {
            @Override
            protected int getItemType(Photo photo) {
                // Only the exact string "1" marks an ad; null or any other value falls through to
                // the photo type -1.
                if ("1".equals(photo.getIs_ad())) {
                    return 1;
                }
                return -1;
            }
        });
        // Both types are registered because bindGalleryPhoto reads the type back through
        // getItemViewType to choose its branch.
        getMultiTypeDelegate().registerItemType(1, R.layout.list_item_4_gallery_library_ad)
                .registerItemType(-1, R.layout.list_item_4_gallery_library_photo_new);
    }

    /**
     * Sends a record_flow_ad request with the ad id and the given event code, then logs a custom
     * analytics event with the ad's id, name, is_ad flag and target URL. An exception from either
     * step is printed and caught, so binding continues.
     */
    private void reportAdEvent(final Photo photo, String event) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "record_flow_ad");
            params.put("ad_id", photo.getAd_id());
            params.put("event", event);
            new DecorationCaseBiz(mContext.getApplicationContext()).sendRecordFlowAd(params, new Observer() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object object) {
                    handleResponse((BaseResponse) object);
                }

                public void handleResponse(BaseResponse response) {

                }
            });
            AnalyEventMap map = new AnalyEventMap();
            map.put("id", photo.getAd_id());
            map.put("title", photo.getName());
            map.put("type", photo.getIs_ad());
            // A non-empty native page is reported first; otherwise the click URL is reported, even
            // when it is empty too.
            map.put("url", !TextUtils.isEmpty(photo.getNative_page()) ? photo.getNative_page() : photo.getClickurl());
            AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_real_show_advertisement", "", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定摄影作品
     */
    protected void bindGalleryPhoto(BaseViewHolder h, Photo data) {
        SimpleDraweeView photo = (SimpleDraweeView) h.getView(R.id.gallery_photo);
        ViewGroup.LayoutParams lps = photo.getLayoutParams();
        // Two columns share the screen width less 30 dp. On a 1080 px screen at density 3 that is
        // (1080 - 90) / 2 = 495 px wide and 495 / 1.32 = 375 px high.
        lps.width = (ActivityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 30)) / 2;
        lps.height = (int) (lps.width / 1.32);
        switch (h.getItemViewType()) {
            case -1: {
                recommendAlgorithms.put(data.getPhoto_id(), data.getRecommend_algorithm());
                photo.setHierarchy(useMipmapPlaceholder ? new GenericDraweeHierarchyBuilder(mContext.getResources())
                        .setPlaceholderImage(android.support.v4.content.ContextCompat.getDrawable(mContext, R.mipmap.big_page_default))
                        .build() : new GenericDraweeHierarchyBuilder(mContext.getResources())
                        .setPlaceholderImage(android.support.v4.content.ContextCompat.getDrawable(mContext, R.drawable.shape_photo_square_loading))
                        .setRoundingParams(RoundingParams.fromCornersRadius(DensityUtil.dp2px(mContext, 8)))//圆角
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .build());
                photo.setLayoutParams(lps);
                if (!TextUtils.isEmpty(data.getPhoto_img_m())) {
                    photo.setImageURI(Uri.parse(data.getPhoto_img_m()));
                } else {
                    // A null URI clears the image that a recycled holder was still showing when
                    // this row has no image URL.
                    photo.setImageURI((Uri) null);
                }
                h.setText(R.id.tv_collection_count, data.getPhoto_fav_nums());
                h.addOnClickListener(R.id.ll_container).addOnClickListener(R.id.gallery_photo);
                // The liked state is read on every bind, so the icon shows a change only after the
                // row is bound again.
                h.setImageResource(R.id.iv_like, PhotoLoveSPUtil.isPhotoLoved(mContext, data.getPhoto_id()) ? R.mipmap.icon_collect_yes : R.mipmap.icon_collect_no);
            }
            break;
            case 1: {
                h.addOnClickListener(R.id.gallery_photo);
                photo.setLayoutParams(lps);
                photo.setHierarchy(new GenericDraweeHierarchyBuilder(mContext.getResources())
                        .setPlaceholderImage(android.support.v4.content.ContextCompat.getDrawable(mContext, R.drawable.shape_photo_square_loading))
                        .setRoundingParams(RoundingParams.fromCornersRadius(DensityUtil.dp2px(mContext, 8)))//圆角
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .build());
                if (!TextUtils.isEmpty(data.getUrl())) {
                    photo.setImageURI(Uri.parse(data.getUrl()));
                } else {
                    photo.setImageURI((Uri) null);
                }
                h.setText(R.id.tv_ad_name, data.getName());
                // This runs on every bind of an ad row, so an ad that is scrolled out and back in
                // is reported again.
                reportAdEvent(data, "3");
            }
            break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGalleryPhoto(helper, (Photo) item);
    }

}
