/*
 * Full-screen photo pager. Callers store the photo list through ImageViewSPUtil and pass the start
 * index and origin data as intent extras. onCreate reads these back, drops ad entries and feeds
 * the rest to a PhotoViewAdapter on a HackyViewPager. A header and footer bar offer share,
 * favourite, save and free-design actions, all for the photo at mCurrentIndex, which is the one
 * index every action reads. Tapping a photo slides the bars out or back in; a drag that settles on
 * the last photo asks GalleryBiz for the next page of results, and one that settles on the first
 * photo closes the screen. Page changes, saves and favourites are reported to the analytics agent.
 */
package com.android.jiajuol.commonlib.pages;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.AddCollectEvent;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.callbacks.AddShareEvent;
import com.android.jiajuol.commonlib.callbacks.ImageViewClickInterface;
import com.android.jiajuol.commonlib.callbacks.OrientationEvent;
import com.android.jiajuol.commonlib.pages.adapter.PhotoViewAdapter;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignApplyActivity;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.share.ShareActivity;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.photoView.HackyViewPager;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.ImageFileUtil;
import com.android.jiajuol.commonlib.util.ImageViewSPUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.NewFeatureGuideSPUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.Subscriber;

/**
 * 图片轮播界面
 */
public class ImageViewActivity extends BaseActivity {

    /**
     * Keys for the intent extras that the static starters write and initParams reads back.
     */
    private static final String CURRENT_POSITION = "current_position";
    private static final String SUBJECT_ID = "subjectId";
    private static final String IS_FROM_SUBJECT_DETAIL_PAGE = "isFromSubjectDetailPage";
    private static final String ISFROM = "isfrom";
    private static final String PARAMS = "params";
    private static final String PARENTS_PHOTO_ID = "parents_photo_id";
    /**
     * Request code passed to requestPermissions when saving; onRequestPermissionsResult only acts
     * on results that carry this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_CODE = 18;

    /**
     * Photos shown by the pager, with their positions matching ViewPager positions. initParams
     * fills it from ImageViewSPUtil with entries whose is_ad is "1" removed, and
     * imageViewPhotosObserver appends to it when more pages load.
     */
    private List<Photo> photoList = new ArrayList<>();
    private PhotoViewAdapter photViewAdapter;

    private RelativeLayout mLayoutHeader;
    private RelativeLayout mLayoutFooter;
    private HackyViewPager mViewPager;
    private ImageView mShareImage;
    private RelativeLayout rl_free_design;
    private ImageView img_love;
    private ImageView imageDetailSave;

    /**
     * Index into photoList of the photo on screen. It is set from the intent, lowered for ads
     * removed before it, and updated in onPageSelected.
     */
    private int mCurrentIndex;
    /**
     * Scroll state from the previous onPageScrollStateChanged call, used to spot a drag (1) that
     * has just settled to idle (0).
     */
    private int viewPagerLastState;
    private boolean headerFooterIsShown = true;
    /**
     * True when the caller passed isFrom "case" or used startActivityWithHouseMap; shareImage only
     * adds subject_id when this is set.
     */
    private boolean isFromSubjectDetailPage = false;
    private int lastFooterContainerLocationHeight = 0;
    private String isFrom;
    private String subjectId;
    private String parentsPhotoId;
    private GalleryBiz galleryBiz;
    /**
     * Query parameters for GalleryBiz, parsed from the PARAMS JSON. Its "page" entry goes up by
     * one before each load of more photos and back down if that load fails. It stays null when the
     * starter sent no params.
     */
    private Map<String, String> params;
    /**
     * Time viewing of the current photo began; sendAnalyData reports it as open_time and then
     * resets it to now.
     */
    private Long pageStartTime = System.currentTimeMillis();

    /**
     * True while the header and footer are shown; layoutTranslateAnimation picks its direction
     * from it and then flips it.
     */
    private boolean isShownHeaderFooter = true;
    private TextView imageDetailCircle;
    /**
     * Time in milliseconds of the header tap that opened the current double-tap window.
     */
    private long firstTime = 0;//首次点击时间

    /**
     * The photo list does not travel in the intent: it is written with ImageViewSPUtil and read
     * back in initParams. The subject-detail flag is true only when isFrom is "case".
     */
    public static void startActivity(Context context, List<Photo> photoList, int currentIndex, String isFrom, String subjectId) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        ImageViewSPUtil.saveImageData(context, photoList);
        intent.putExtra(CURRENT_POSITION, currentIndex);
        intent.putExtra(SUBJECT_ID, subjectId);
        intent.putExtra(IS_FROM_SUBJECT_DETAIL_PAGE, "case".equals(isFrom));
        intent.putExtra(ISFROM, isFrom);
        context.startActivity(intent);
    }

    /**
     * Works like the subjectId variant but sends params as JSON for loading later pages. It also
     * adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an activity.
     */
    public static void startActivity(Context context, List<Photo> photoList, int currentIndex, String isFrom, Map<String, String> params) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        ImageViewSPUtil.saveImageData(context, photoList);
        intent.putExtra(CURRENT_POSITION, currentIndex);
        intent.putExtra(PARAMS, JsonConverter.toJsonString(params));
        intent.putExtra(IS_FROM_SUBJECT_DETAIL_PAGE, "case".equals(isFrom));
        intent.putExtra(ISFROM, isFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Works like the params variant without the new-task flag, and also passes the id of the photo
     * this gallery was opened from. Analytics and share use that id as origin_item_id.
     */
    public static void startActivityNewPage(Context context, List<Photo> photoList, int currentIndex, String isFrom, Map<String, String> params, String parentsPhotoId) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        ImageViewSPUtil.saveImageData(context, photoList);
        intent.putExtra(CURRENT_POSITION, currentIndex);
        intent.putExtra(PARAMS, JsonConverter.toJsonString(params));
        intent.putExtra(IS_FROM_SUBJECT_DETAIL_PAGE, "case".equals(isFrom));
        intent.putExtra(ISFROM, isFrom);
        intent.putExtra(PARENTS_PHOTO_ID, parentsPhotoId);
        context.startActivity(intent);
    }

    /**
     * Prepends houseMapPhoto at position 0, so index counts in the combined list: index 0 opens on
     * the house map and index 1 on photoList's first entry. No ISFROM extra is sent, so isFrom
     * stays null while the subject-detail flag is forced true.
     */
    public static void startActivityWithHouseMap(Context context, List<Photo> photoList, Photo houseMapPhoto, int index, String subjectId) {
        List<Photo> mList = new ArrayList<>();
        mList.add(houseMapPhoto);
        if (photoList != null) {
            mList.addAll(photoList);
        }

        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        ImageViewSPUtil.saveImageData(context, mList);
        intent.putExtra(CURRENT_POSITION, index);
        intent.putExtra(SUBJECT_ID, subjectId);
        intent.putExtra(IS_FROM_SUBJECT_DETAIL_PAGE, true);
        context.startActivity(intent);
    }

    /**
     * EventBus handlers let other components trigger share and favourite for the current photo;
     * they receive events only between the register call in onCreate and the unregister call in
     * onDestroy.
     */
    @Subscribe
    public void dialogShareClick(AddShareEvent addShareEvent) {
        shareImage();
    }

    @Subscribe
        public void dialogCollectClick(AddCollectEvent addCollectEvent) {
        likeImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        setStatusBar(R.color.color_black);
        // Order matters: initParams fills photoList and mCurrentIndex, and initViews finds the
        // views, before initImageViewer uses both.
        initParams();
        initViews();
        initImageViewer();
        // The full-screen guide opens over this screen until NewFeatureGuideSPUtil records it as
        // shown.
        if (!NewFeatureGuideSPUtil.isClickOutFullScreenShowed(getApplicationContext())) {
            ShowNewFeatureGuideActivity.startActivity(this, false);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // onPageSelected only reports photos being left, so the photo still on screen is reported
        // here before the activity goes away.
        sendAnalyData(mCurrentIndex);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation the header is reset to the new screen width and to 50dp high, so it spans
        // the screen. Subscribers then get an OrientationEvent carrying 0 for landscape and 1 for
        // any other orientation.
        ViewGroup.LayoutParams layoutParams  = mLayoutHeader.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(this);
        layoutParams.height = DensityUtil.dp2px(this, 50);
        mLayoutHeader.setLayoutParams(layoutParams);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            EventBus.getDefault().post(new OrientationEvent(0));
        } else {
            EventBus.getDefault().post(new OrientationEvent(1));
        }
    }

    private void initParams() {
        galleryBiz = new GalleryBiz(getApplicationContext());
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mCurrentIndex = bundle.getInt(CURRENT_POSITION, 0);
            isFromSubjectDetailPage = bundle.getBoolean(IS_FROM_SUBJECT_DETAIL_PAGE, false);
            isFrom = bundle.getString(ISFROM);
            subjectId = bundle.getString(SUBJECT_ID);
            parentsPhotoId = bundle.getString(PARENTS_PHOTO_ID);
            // PARAMS exists only when a params-taking starter was used; otherwise params stays
            // null.
            if (bundle.get(PARAMS) != null) {
                params = JsonConverter.parseObjectFromJsonString(bundle.getString(PARAMS), HashMap.class);
            }
        }

        List<Photo> list = ImageViewSPUtil.getImageData(getApplication());
        if (list != null && list.size() > 0) {
            // Ads are removed in place, and i-- re-checks the element that slid into slot i.
            // mCurrentIndex drops by one for each ad before it, so it still points at the same
            // photo. Example: [ad, A, B, C] with index 2 (B) becomes [A, B, C] with index 1, still
            // B. If the selected entry is itself an ad, the index stays and lands on the photo
            // after it.
            for (int i = 0; i < list.size(); i++) {
                if ("1".equals(list.get(i).getIs_ad())) {
                    list.remove(i);
                    if (i < mCurrentIndex) {
                        mCurrentIndex--;
                    }
                    i--;
                }
            }
            photoList.addAll(list);
        }
    }


    private void initViews() {
        mLayoutHeader = (RelativeLayout) findViewById(R.id.image_turn_show_layout_header);
        mLayoutFooter = (RelativeLayout) findViewById(R.id.image_turn_show_layout_footer);
        mViewPager = (HackyViewPager) findViewById(R.id.image_turn_show_view_pager);
        mShareImage = (ImageView) findViewById(R.id.share_image);
        mShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
        img_love = (ImageView) findViewById(R.id.img_love);
        img_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeImage();
            }
        });
        imageDetailSave = (ImageView) findViewById(R.id.image_detail_save);
        imageDetailSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving needs a signed-in user; otherwise the login screen opens and nothing is
                // logged or saved.
                if (!LoginUtil.isUserLogin(getApplicationContext())) {
                    LoginActivity.startActivity(ImageViewActivity.this);
                    return;
                }
                AnalyEventMap analyEventMap = new AnalyEventMap();
                // The save_photo event's origin_item_id falls back to the photo's own id when no
                // parent photo id was passed.
                analyEventMap.put("id", photoList.get(mCurrentIndex).getPhoto_id());
                analyEventMap.put("title", photoList.get(mCurrentIndex).getLabel());
                analyEventMap.put("ref_type", photoList.get(mCurrentIndex).getIs_recommended());
                analyEventMap.put("origin_item_id", TextUtils.isEmpty(parentsPhotoId) ?
                        photoList.get(mCurrentIndex).getPhoto_id() : parentsPhotoId);
                analyEventMap.put("origin_item_type", "1");
                analyEventMap.put("algorithmic", photoList.get(mCurrentIndex).getRecommend_algorithm());
                analyEventMap.put("isfrom", "click");
                AnalyzeAgent.getInstance().onCustomEvent("save_photo", getPageId(), analyEventMap);
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "save_local");
                // From API 23 storage access is granted at run time, and checkPermission returns 0
                // (PERMISSION_GRANTED) when it is held. Otherwise both storage permissions are
                // requested and the save resumes in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permission = getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName());
                    if (permission != 0) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                        return;
                    }
                }
                ImageFileUtil.saveImage(ImageViewActivity.this, photoList.get(mCurrentIndex).getPhoto_img_l());
            }
        });
        rl_free_design = (RelativeLayout) findViewById(R.id.rl_free_design);
        rl_free_design.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "free_design");
                UmengEventUtil.onEvent(getApplicationContext(), "GALLERY_FREE_DESIGN");
                // Opens the free-design application only for a photo with a non-null id, passing
                // "1" and that id.
                if (photoList != null
                        && photoList.get(mCurrentIndex) != null
                        && photoList.get(mCurrentIndex).getPhoto_id() != null) {
                    NewFreeDesignApplyActivity.startActivity(ImageViewActivity.this, "1", photoList.get(mCurrentIndex).getPhoto_id());
                }

            }
        });

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLayoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double-tap check: a tap more than 500 ms after firstTime opens a new window, and
                // a tap inside the window calls backTop on the current page. Example: taps at 1000
                // and 1300 ms are 300 apart, so the second scrolls back. The second tap does not
                // move firstTime, so a third tap at 1400 ms also triggers.
                if (System.currentTimeMillis() - firstTime> 500L){
                    firstTime = System.currentTimeMillis();
                }else {
                    photViewAdapter.getCurrentFragment().backTop();
                }
            }
        });

        // The favourite heart is hidden when the build's APP_NAME is "zxal".
        if (RunTimeConstant.APP_NAME.equals("zxal")) {
            img_love.setVisibility(View.GONE);
        } else {
            img_love.setVisibility(View.VISIBLE);
        }

    }




    private void initImageViewer() {
        // With no photos the adapter is never set and the share icon is not made visible, leaving
        // an empty pager.
        if (photoList == null || photoList.size() == 0) {
            return;
        }

        mShareImage.setVisibility(View.VISIBLE);

        // The heart shows filled when the current photo is in the local favourite store. A blank
        // id disables it and forces the empty heart, because favouriting sends that id.
        if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), photoList.get(mCurrentIndex).getPhoto_id())) {
            img_love.setImageResource(R.mipmap.ic_image_heart);
        } else {
            img_love.setImageResource(R.mipmap.ic_image_heart_normal);

        }

        if (StringUtils.isBlank(photoList.get(mCurrentIndex).getPhoto_id())) {
            img_love.setEnabled(false);
            img_love.setImageResource(R.mipmap.ic_image_heart_normal);
        } else {
            img_love.setEnabled(true);
        }

        // A tap on a photo toggles the bars. The exit-full-screen callback only brings them back
        // and does nothing when they are already shown.
        photViewAdapter = new PhotoViewAdapter(getSupportFragmentManager(), this, photoList, parentsPhotoId, new ImageViewClickInterface() {
            @Override
            public void onGestureImageViewClick() {
                layoutTranslateAnimation();
            }

            @Override
            public void onClickExitFullScreen() {
                if (!isShownHeaderFooter) {
                    layoutTranslateAnimation();
                }
            }
        });

        mViewPager.setAdapter(photViewAdapter);
        // The pager starts at position 0, so it only needs moving for a later index.
        if (mCurrentIndex > 0) {
            mViewPager.setCurrentItem(mCurrentIndex);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // mCurrentIndex still holds the page being left, so the slide event reports that
                // photo before the index moves to position.
                sendAnalyData(mCurrentIndex);
                UmengEventUtil.onEvent(getApplicationContext(), "GALLERY_DRAGGING");
                if ("case".equals(isFrom)) {
                    UmengEventUtil.onEvent(getApplicationContext(), "slideCasePicture");
                } else {
                    UmengEventUtil.onEvent(getApplicationContext(), "slideInspirationPicture");
                }
                final PhotoViewAdapter adapter = (PhotoViewAdapter) mViewPager.getAdapter();
                // The gesture state of the adapter's current fragment is reset when a new page is
                // selected.
                if (adapter.getCurrentFragment() != null) {
                    adapter.getCurrentFragment().resetGestureImageView();
                }

                mCurrentIndex = position;
                if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), photoList.get(mCurrentIndex).getPhoto_id())) {
                    img_love.setImageResource(R.mipmap.ic_image_heart);
                } else {
                    img_love.setImageResource(R.mipmap.ic_image_heart_normal);
                }

                if (StringUtils.isBlank(photoList.get(mCurrentIndex).getPhoto_id())) {
                    img_love.setEnabled(false);
                    img_love.setImageResource(R.mipmap.ic_image_heart_normal);
                } else {
                    img_love.setEnabled(true);


                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager uses 1 for dragging and 0 for idle, so this fires when a drag has just
                // settled, and never with a single photo. Settling on the first photo closes the
                // screen, even when the drag stays on that photo.
                if (mViewPager.getAdapter().getCount() != 1 && viewPagerLastState == 1 && state == 0) {
                    if (mCurrentIndex == 0) {
                        finish();
                    }
                }
                if (mViewPager.getAdapter().getCount() != 1 && viewPagerLastState == 1 && state == 0) {
                    // Settling on the last photo loads the next results page, taking "page" from,
                    // for example, "2" to "3" before the request. A null params or a non-numeric
                    // page throws here and is only logged, so galleries opened without params
                    // never load more.
                    if (mCurrentIndex == photoList.size() - 1) {
                        try {
                            int page = Integer.parseInt(params.get("page"));
                            params.put("page", String.valueOf(++page));
                            ProgressDialogUtil.showLoadingDialog(ImageViewActivity.this, R.string.loading_more);
                            galleryBiz.getGalleryLibraryPhotos(params, imageViewPhotosObserver);
                        } catch (Exception e) {
                            JLog.e(TAG, e.toString());
                        }
                    }
                }
                viewPagerLastState = state;
            }
        });
    }

    /**
     * Builds four slides measured in each bar's own height, with fillAfter holding the end
     * position. The header leaving and the footer returning last 250 ms, and the other two 200 ms.
     */
    private void layoutTranslateAnimation() {
        TranslateAnimation translateAnimation_HeaderIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation_HeaderIn.setInterpolator(new DecelerateInterpolator(1.0f));
        translateAnimation_HeaderIn.setDuration(250);
        translateAnimation_HeaderIn.setFillAfter(true);
        TranslateAnimation translateAnimation_FooterOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f);
        translateAnimation_HeaderIn.setInterpolator(new AccelerateInterpolator(1.0f));
        translateAnimation_FooterOut.setDuration(200);
        translateAnimation_FooterOut.setFillAfter(true);
        TranslateAnimation translateAnimation_HeaderOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation_HeaderIn.setInterpolator(new AccelerateInterpolator(1.0f));
        translateAnimation_HeaderOut.setDuration(200);
        translateAnimation_HeaderOut.setFillAfter(true);
        TranslateAnimation translateAnimation_FooterIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f);
        translateAnimation_HeaderIn.setInterpolator(new DecelerateInterpolator(1.0f));
        translateAnimation_FooterIn.setDuration(250);
        translateAnimation_FooterIn.setFillAfter(true);
        // While shown, both bars are made visible and slide out: the header from 0 to -1 (up) and
        // the footer from 0 to 1 (down). While hidden, they slide from those offsets back to 0.
        // The flag flips afterwards.
        if (isShownHeaderFooter) {
            mLayoutHeader.setVisibility(View.VISIBLE);
            mLayoutFooter.setVisibility(View.VISIBLE);
            mLayoutHeader.startAnimation(translateAnimation_FooterIn);
            mLayoutFooter.startAnimation(translateAnimation_FooterOut);
        } else {
            mLayoutHeader.startAnimation(translateAnimation_HeaderOut);
            mLayoutFooter.startAnimation(translateAnimation_HeaderIn);
            mLayoutHeader.setVisibility(View.INVISIBLE);
            mLayoutFooter.setVisibility(View.INVISIBLE);
        }
        isShownHeaderFooter = !isShownHeaderFooter;
    }

    /**
     * Opens ShareActivity with the current photo's URL, id, label and recommendation data. Here
     * origin_item_id is parentsPhotoId as given, which may be null, whereas the analytics events
     * fall back to the photo id.
     */
    private void shareImage() {
        UmengEventUtil.onEvent(getApplicationContext(), "share");
        UmengEventUtil.onEvent(getApplicationContext(), "GALLERY_SHARE_CLICKED");
        AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "share");
        Intent intent = new Intent(ImageViewActivity.this, ShareActivity.class);
        intent.putExtra("photo_url", photoList.get(mCurrentIndex).getPhoto_img_l());
        intent.putExtra("photo_id", photoList.get(mCurrentIndex).getPhoto_id());
        intent.putExtra("share_label", photoList.get(mCurrentIndex).getLabel());
        intent.putExtra("ref_type", photoList.get(mCurrentIndex).getIs_recommended());
        intent.putExtra("origin_item_id", parentsPhotoId);
        intent.putExtra("origin_item_type", "1");
        intent.putExtra("algorithmic", photoList.get(mCurrentIndex).getRecommend_algorithm());

        // subject_id is only sent for subject pages that have a non-empty id.
        if (isFromSubjectDetailPage && !TextUtils.isEmpty(subjectId)) {
            intent.putExtra("subject_id", subjectId);
        }
        intent.putExtra("subject_url", "");
        intent.putExtra("share_type", "img");
        startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "details_gallery";
    }

    /**
     * Redraws the heart from the local favourite store for the photo on screen now, which after a
     * swipe may not be the one just toggled.
     */
    private void resetLoveImage() {

        if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), photoList.get(mCurrentIndex).getPhoto_id())) {
            img_love.setImageResource(R.mipmap.ic_image_heart);
        } else {
            img_love.setImageResource(R.mipmap.ic_image_heart_normal);

        }
    }

    /**
     * Favouriting needs login; without it the login screen opens and the tap is dropped.
     */
    private void likeImage() {
        if (LoginUtil.isUserLogin(getApplicationContext())) {
            doLikeImage();
        } else {
            LoginActivity.startActivity(ImageViewActivity.this);
        }
    }


    /**
     * Sends a slide_gallery event for the photo at currentIndex, with the time its viewing began,
     * then restarts the clock so the next event measures from here. Any exception, such as an
     * index outside an empty list, is logged and swallowed, so onDestroy with no photos does not
     * crash.
     */
    private void sendAnalyData(int currentIndex) {
        try {
            AnalyEventMap mapValue = new AnalyEventMap();
            mapValue.put("open_time", Long.toString(pageStartTime));
            mapValue.put("id", photoList.get(currentIndex).getPhoto_id());
            mapValue.put("title", photoList.get(currentIndex).getLabel());
            mapValue.put("ref_type", photoList.get(currentIndex).getIs_recommended());
            mapValue.put("origin_item_id", TextUtils.isEmpty(parentsPhotoId) ?
                    photoList.get(currentIndex).getPhoto_id() : parentsPhotoId);
            mapValue.put("origin_item_type", "1");
            mapValue.put("algorithmic", photoList.get(currentIndex).getRecommend_algorithm());
            AnalyzeAgent.getInstance().onCustomEvent("slide_gallery", getPageId(), mapValue);
            pageStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }
    }

    /**
     * Receives the page requested in onPageScrollStateChanged; onCompleted and onError both close
     * the loading dialog shown before the request.
     */
    private Observer<BaseResponse<BaseListResponseData<Photo>>> imageViewPhotosObserver = new Observer<BaseResponse<BaseListResponseData<Photo>>>() {
        @Override
        public void onCompleted() {
            ProgressDialogUtil.dismissLoadingDialog();
        }

        @Override
        public void onError(Throwable e) {
            // Undoes the page increment so the next settle on the last photo asks for the same
            // page again.
            params.put("page", String.valueOf(Integer.parseInt(params.get("page")) - 1));
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            ProgressDialogUtil.dismissLoadingDialog();
        }

        @Override
        public void onNext(BaseResponse<BaseListResponseData<Photo>> photoResponse) {
            // "1000" is the success code. If the total count equals the number of photos already
            // held, nothing is left to load. Otherwise the new page, minus ad entries, is appended
            // and the adapter refreshed so the pager can move past the old last photo. Any other
            // code shows the server's description.
            if (photoResponse.getCode().equals("1000")) {
                if (photoResponse.getData().getCount() == photoList.size()) {
                    ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_more_data));
                } else {
                    List<Photo> list = photoResponse.getData().getList() != null ? photoResponse.getData().getList() : new ArrayList<Photo>();
                    for (int i = 0; i < list.size(); i++) {
                        if ("1".equals(list.get(i).getIs_ad())) {
                            list.remove(i);
                            i--;
                        }
                    }
                    photoList.addAll(list);
                    photViewAdapter.notifyDataSetChanged();
                }
            } else {
                ToastView.showAutoDismiss(getApplicationContext(), photoResponse.getDescription());
            }
        }
    };


    private void doLikeImage() {
        // The id is captured now so the response updates the photo that was tapped, even after a
        // swipe.
        final String photoId = photoList.get(mCurrentIndex).getPhoto_id();
        // The local favourite store picks the direction: a loved photo is removed and any other
        // photo is added.
        if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), photoList.get(mCurrentIndex).getPhoto_id())) {
            AnalyEventMap analyEventMap = new AnalyEventMap();
            analyEventMap.put("id", photoList.get(mCurrentIndex).getPhoto_id());
            analyEventMap.put("title", photoList.get(mCurrentIndex).getLabel());
            analyEventMap.put("ref_type", photoList.get(mCurrentIndex).getIs_recommended());
            analyEventMap.put("origin_item_id", TextUtils.isEmpty(parentsPhotoId) ?
                    photoList.get(mCurrentIndex).getPhoto_id() : parentsPhotoId);
            analyEventMap.put("origin_item_type", "1");
            analyEventMap.put("algorithmic", photoList.get(mCurrentIndex).getRecommend_algorithm());
            analyEventMap.put("type", "remove");
            // onStart disables the heart and onCompleted or onError re-enables it, which blocks
            // repeat taps while the request runs.
            new MineBiz(getApplicationContext()).removeFavouritePhoto(photoList.get(mCurrentIndex).getPhoto_id(), new Subscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    img_love.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    img_love.setEnabled(true);
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                }

                @Override
                public void onNext(BaseResponse baseResponse) {
                    ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                    // On success the photo leaves the local store and subscribers get
                    // AddFavNumGalleryEvent with -1. Code "1002" shows the message and sends the
                    // user to log in again, and the heart is redrawn in every case.
                    if ("1000".equals(baseResponse.getCode())) {

                        AnalyzeAgent.getInstance().onCustomEvent("collection_photo", getPageId(), analyEventMap);
                        PhotoLoveSPUtil.removeOnePhoto(getApplicationContext(), photoId);
                        EventBus.getDefault().post(new AddFavNumGalleryEvent(photoId, -1));

                    } else if (baseResponse.getCode().equals("1002")) {
                        ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                        LoginActivity.startActivityWithForceExit(ImageViewActivity.this);
                    }
                    resetLoveImage();
                }

                @Override
                public void onStart() {
                    img_love.setEnabled(false);

                }
            });

        } else {
            AnalyEventMap analyEventMap = new AnalyEventMap();
            analyEventMap.put("id", photoList.get(mCurrentIndex).getPhoto_id());
            analyEventMap.put("title", photoList.get(mCurrentIndex).getLabel());
            analyEventMap.put("ref_type", photoList.get(mCurrentIndex).getIs_recommended());
            analyEventMap.put("origin_item_id", TextUtils.isEmpty(parentsPhotoId) ?
                    photoList.get(mCurrentIndex).getPhoto_id() : parentsPhotoId);
            analyEventMap.put("origin_item_type", "1");
            analyEventMap.put("algorithmic", photoList.get(mCurrentIndex).getRecommend_algorithm());
            analyEventMap.put("type", "add");
            // The "favorite" page action and the Umeng event are logged only when adding, not when
            // removing.
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "favorite");
            UmengEventUtil.onEvent(getApplicationContext(), "Collection");
            new MineBiz(getApplicationContext()).addFavouritePhoto(photoList.get(mCurrentIndex).getPhoto_id(), new Subscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    img_love.setEnabled(true);

                }

                @Override
                public void onError(Throwable e) {
                    img_love.setEnabled(true);
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);

                }

                @Override
                public void onNext(BaseResponse baseResponse) {
                    ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                    // Same codes as removal: on success the photo enters the local store and +1 is
                    // posted, and "1002" forces a new login.
                    if ("1000".equals(baseResponse.getCode())) {

                        AnalyzeAgent.getInstance().onCustomEvent("collection_photo", getPageId(), analyEventMap);
                        PhotoLoveSPUtil.putOnePhoto(getApplicationContext(), photoId);
                        EventBus.getDefault().post(new AddFavNumGalleryEvent(photoId, 1));
                    } else if (baseResponse.getCode().equals("1002")) {
                        ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                        LoginActivity.startActivityWithForceExit(ImageViewActivity.this);
                    }
                    resetLoveImage();
                }

                @Override
                public void onStart() {
                    img_love.setEnabled(false);

                }
            });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first result belongs to WRITE_EXTERNAL_STORAGE, the first permission requested, so
        // the save goes ahead only when that one is granted; otherwise a toast explains the
        // missing storage permission.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageFileUtil.saveImage(this, photoList.get(mCurrentIndex).getPhoto_img_l());
            } else {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_storage_permission_to_share));
            }
        }
    }
}
