/*
 * Shows one photo full-screen in a zoomable view. When the user scrolls up past it, the photo
 * shrinks to its aspect-ratio height and a two-column staggered grid of similar photos appears
 * below, fetched page by page. Arguments are parsed in getBundleData before initParams and
 * initViews, since both read photoData and the computed image height. The isScrollTop flag
 * switches between the big-image state and the similar-photos state; scroll callbacks, orientation
 * events and the long-press menu flip it, and each switch closes one analytics page and opens
 * another. The similar list lives in galleryPhotoList, which the grid adapter shares; network
 * responses and favourite-count events from the event bus update it while the fragment is resumed.
 */
package com.android.jiajuol.commonlib.pages;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddCollectEvent;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.callbacks.AddShareEvent;
import com.android.jiajuol.commonlib.callbacks.OrientationEvent;
import com.android.jiajuol.commonlib.pages.adapter.GalleryLibraryRecyclerAdpter;
import com.android.jiajuol.commonlib.pages.adapter.PhotoViewAdapter;
import com.android.jiajuol.commonlib.pages.decorationsubject.DecorationDetailActivity;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.tagImage.TagImageActivity;
import com.android.jiajuol.commonlib.pages.views.MyNestedScrollView;
import com.android.jiajuol.commonlib.pages.views.MyStaggeredGridLayoutManager;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoView;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoViewAttacher;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.AlertDialogUtil;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.android.jiajuol.commonlib.util.ImageFileUtil;
import com.android.jiajuol.commonlib.util.ImageLoaderManager;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

/**
 * 大图页面的fragment
 */
public class PhotoViewFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Request code for the storage permission prompt raised by the save menu entry;
     * onRequestPermissionsResult matches on it to finish the save once permission is granted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_CODE = 51;

    /**
     * Argument key holding the photo as a JSON string; getBundleData parses it into photoData, and
     * every other method reads that object.
     */
    public static final String IMAGE_DATA = "image_data";
    /**
     * Argument key for the id reported as origin_item_id in analytics; when it is absent or empty,
     * the photo's own id is reported instead.
     */
    public static final String PARENTS_PHOTO_ID = "PARENTS_PHOTO_ID";

    private PhotoView mGestureImageView;
    /**
     * Owning pager adapter, supplied from outside through setAdapter. Taps toggle its footer, and
     * the switch to the similar view calls exitFullScreen on it, so it has to be set before that
     * switch happens.
     */
    private PhotoViewAdapter mAdapter;

    private String mSubjectName;
    private String mSubjectImg;
    private String mSubjectLabel;
    private Photo photoData;
    private String parentsPhotoId;
    private GalleryLibraryRecyclerAdpter adapter;

    /**
     * Time of the last logged matrix change; onMatrixChanged logs only when more than one second
     * has passed since then.
     */
    private Long touchTime = System.currentTimeMillis();
    private Bitmap mBitmap;
    /**
     * Page most recently received from the server; set to null at the start of each fetch and
     * replaced by the response list in onNext.
     */
    private List<Photo> pagingPhotoList = new ArrayList<Photo>();
    /**
     * Backing list of the similar-photos grid. The adapter is built over this same instance, so it
     * must be changed in place with clear and addAll and never reassigned, or the grid would stop
     * reflecting it.
     */
    private List<Photo> galleryPhotoList = new ArrayList<Photo>();

    /**
     * Start time of the current similar-view visit, sent as open_time with photo_swipe_up. It is
     * restarted when the similar view opens, and when the fragment pauses or becomes visible again
     * while that view is showing.
     */
    private Long upTime = System.currentTimeMillis();
    /**
     * Height the image takes in the similar view: the screen width scaled by height/width, or
     * 200dp when the ratio cannot be computed.
     */
    private int imageHeigh;
    /**
     * Query for the similar-photo list. fetchGalleryLibraryPhotos advances or resets its page
     * entry, and sendPhotoSwipeUp reports that entry.
     */
    private Map<String, String> params;
    private LinearLayout ll_case;//跳转到套图详情
    private LinearLayout layout2;
    private RecyclerView gridview_library_photo;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Fetch modes passed to fetchGalleryLibraryPhotos: 17 reloads from page 1 and replaces the
     * list, 18 requests the next page and appends it.
     */
    private static final int PULL_DOWN_REFRESH = 17, PULL_UP_LOAD_MORE = 18;
    private MyNestedScrollView nestedScrollView;
    /**
     * True while the full-screen image is shown, false once the similar-photos grid has been
     * revealed; it picks the analytics page name and guards the scroll trigger.
     */
    boolean isScrollTop = true;

    int sreenOrientation = 1;//当前屏幕方向,默认为竖屏



    /**
     * Options for the big image: a placeholder while loading, an error image on failure, exact
     * scaling and memory caching.
     */
    DisplayImageOptions op = new DisplayImageOptions.Builder()//配置大图查看的笔记图片加载
            .showImageOnLoading(R.mipmap.big_page_default)     // 设置图片下载期间显示的图片
            .showImageOnFail(R.mipmap.big_page_error)       // 设置图片加载或解码过程中发生错误显示的图片
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .build();
    /**
     * Loading indicator; it is hidden when the first accepted page of similar photos arrives.
     */
    LinearLayout loading;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_view_show, container, false);
    }


    @Override
    public void onVisibleToUserChanged(final boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // Each visible period opens an analytics page and each hidden period closes one. If the
        // similar view is already showing, open_time restarts, so the swipe event measures only
        // this visit.
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);

        if (isVisibleToUser) {
            if (!isScrollTop)
                upTime = System.currentTimeMillis();
            AnalyzeAgent.getInstance().onPageStart();

        } else {
            sendFinishPageAnalyzeAgent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: initParams and initViews both read photoData, which only
        // getBundleData sets.
        getBundleData();
        initParams();
        initViews(view);
    }

    /**
     * 收集相似页面埋点数据
     */
    public void sendFinishPageAnalyzeAgent() {
        // The page name reported on close depends on the state. It is the big-image page by
        // default, or the similar page, which also emits photo_swipe_up carrying the grid's ids.
        String page = "details_gallery";
        if (!isScrollTop) {
            page = "details_gallery_similarly";
            sendPhotoSwipeUp();
        }
        AnalyEventMap map = new AnalyEventMap();
        map.put("id", photoData.getPhoto_id());
        map.put("title", photoData.getLabel());
        map.put("ref_type", photoData.getIs_recommended());
        // If no parent id was passed, for example PARENTS_PHOTO_ID is missing, origin_item_id
        // falls back to the photo's own id.
        map.put("origin_item_id", TextUtils.isEmpty(parentsPhotoId) ? photoData.getPhoto_id() : parentsPhotoId);
        map.put("origin_item_type", "1");
        map.put("algorithmic", photoData.getRecommend_algorithm());

        AnalyzeAgent.getInstance().onPageEnd(page, photoData.getLabel(), map);
    }


    /**
     * 初始化查询参数
     */
    private void initParams() {
        // Asks for page 1 with 24 similar photos for this photo's id; later fetches rewrite only
        // the page entry.
        params = new HashMap<String, String>();
        params.put("action", "get_photo_similarly_list");
        params.put("page", "1");
        params.put("id", photoData.getPhoto_id());
        params.put("page_size", "24");
    }


    /**
     * 初始化控件
     *
     * @param view 根View
     */
    private void initViews(View view) {
        initHeader(view);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        ll_case = (LinearLayout) view.findViewById(R.id.ll_case);
        layout2 = (LinearLayout) view.findViewById(R.id.layout2);
        ImageView iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        gridview_library_photo = (RecyclerView) view.findViewById(R.id.gridview_library_photo);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // The adapter wraps galleryPhotoList directly, so later changes to that list appear only
        // after notifyDataSetChanged.
        adapter = new GalleryLibraryRecyclerAdpter(mContext, galleryPhotoList, true);
        gridview_library_photo.setHasFixedSize(true);
        MyStaggeredGridLayoutManager layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridview_library_photo.setLayoutManager(layoutManager);
        gridview_library_photo.setAdapter(adapter);
        adapter.setOnItemClickListener(new GalleryLibraryRecyclerAdpter.OnItemClickListener() {
            @Override
            public void onClick(int position, View itemView) {
                // A tap on the item's container view likes that photo. Any other tap opens the
                // viewer over the whole similar list at the tapped position, passing the current
                // query and this photo's id.
                if (itemView.getId() == R.id.ll_container) {
                    new ImageLikeHelp(mContext, itemView, getPageId()).likePhoto(galleryPhotoList.get(position).getPhoto_id(), galleryPhotoList.get(position).getLabel());
                } else {
                    UmengEventUtil.onEvent(getContext(), "clickInspirationList");
                    ImageViewActivity.startActivityNewPage(getContext(), galleryPhotoList, position, "picture", params,photoData.getPhoto_id());
                }
            }

            @Override
            public void onLongClick(int position, View itemView) {

            }
        });


        // The case link is shown only for a subject id that is non-empty and is neither "-1" nor
        // "0"; in every other case it is hidden and its title, label and cover are not filled in.
        if (TextUtils.isEmpty(photoData.getSubject_id()) || "-1".equals(photoData.getSubject_id()) || "0".equals(photoData.getSubject_id())) {
            ll_case.setVisibility(View.GONE);
        } else {
            ll_case.setVisibility(View.VISIBLE);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
            tv_title.setText(mSubjectName);
            tv_label.setText(mSubjectLabel);
            new ImageLoaderManager().show(mSubjectImg, iv_cover);
        }
        ll_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler only checks for an empty subject id, so it opens the case
                // screen for any non-empty id.
                if (!TextUtils.isEmpty(photoData.getSubject_id())) {
                    AnalyzeAgent.getInstance().onCustomPageAction("details_gallery", "to_case");
                    UmengEventUtil.onEvent(mContext.getApplicationContext(), "GALLERY_TO_CASE");
                    DecorationDetailActivity.startActivity(mContext, photoData.getSubject_id(), "gallery_page");
                }
            }
        });

    }

    /**
     * 初始化HeaderView
     *
     * @param view 根View
     */
    private void initHeader(View view) {
        // Wires the scroll callbacks that switch between the two states, sizes the image to full
        // screen, and sets up the long-press menu and image load.
        mGestureImageView = ((PhotoView) view.findViewById(R.id.image_turn_show_gestureImageView));
        nestedScrollView = (MyNestedScrollView) view.findViewById(R.id.scroll_container);
        nestedScrollView.setOnScrollChanged(new MyNestedScrollView.OnScrollChanged() {
            @Override
            public void onScroll(int x, int y, int oldX, int oldY) {
                // Scrolling down more than 10px in one step from the big-image state reveals the
                // grid. For example, oldY 0 and y 15 gives 15 > 10 and triggers it, while a step
                // of 8 does not. Coming back to y 0 from elsewhere closes the similar analytics
                // page, opens a new one and restores full height.
                if (isScrollTop && (y - oldY) > 10) {
                    similarityImageUI();
                } else if (y == 0 && oldY != 0) {
                    sendFinishPageAnalyzeAgent();
                    AnalyzeAgent.getInstance().onPageStart();
                    bigImageUI();
                }
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                View childView = nestedScrollView.getChildAt(0);
                // h is the largest possible scroll offset, and load-more fires within 100px of it.
                // For example, content 3000 and viewport 1800 give h 1200, so any y of 1100 or
                // more triggers loading.
                int h = childView.getMeasuredHeight() - nestedScrollView.getMeasuredHeight();
                if ((h - y) <= 100) {
                    // 接近底部时加载更多
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = mGestureImageView.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
        // The image fills the screen height minus 20dp, the same size that bigImageUI and
        // changSreen restore.
        layoutParams.height = ActivityUtil.getScreenHeight(mContext) - DensityUtil.dp2px(mContext, 20);
        mGestureImageView.setLayoutParams(layoutParams);
        mGestureImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Taps toggle the pager footer only once the owning adapter has been set; before
                // that they do nothing.
                if (null != mAdapter) {
                    mAdapter.switchFooter();
                }
            }

            @Override
            public void onClickPhoto(ImageView imageView) {
                if (null != mAdapter) {
                    mAdapter.switchFooter();
                }
            }
        });
        // The long-press menu and the image load are set up only when a large image URL is
        // present; otherwise the view stays empty and ignores long presses.
        if (StringUtils.isNotBlank(photoData.getPhoto_img_l())) {
            mGestureImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {

                    // The menu is rebuilt on each press because its entries depend on current
                    // state. The tag entry appears only for processed photos, the similar entry
                    // only for ids other than "-1" outside the zxtk app, and the collect or
                    // cancel-collect entry depends on the stored loved state.
                    final ArrayList<String> list = new ArrayList<String>();
                    if ("1".equals(photoData.getIs_jiatu_processed())) {
                        list.add(getString(R.string.tag_image));
                    }

                    if(!"-1".equals(photoData.getPhoto_id()) && !RunTimeConstant.APP_NAME.equals("zxtk"))
                        list.add(getString(R.string.similar_image));

                    if (PhotoLoveSPUtil.isPhotoLoved(getContext().getApplicationContext(), photoData.getPhoto_id())) {
                        list.add(getString(R.string.collect_cancel_image));
                    } else {
                        list.add(getString(R.string.collect_image));
                    }
                    list.add(getString(R.string.save_image));
                    list.add(getString(R.string.share_image));
                    list.add(getString(R.string.cancel));

                    AnalyzeAgent.getInstance().onCustomPageAction("details_gallery", "long_press");

                    AlertDialogUtil.showMultiItemDialog(getActivity(), null, null, list,
                            new AlertDialogUtil.OnItemClickListener() {
                                @Override
                                public void onItemClick(int index) {
                                    // Entries are matched by their label text rather than by
                                    // index, because the list length varies from one press to the
                                    // next.
                                    if (getString(R.string.save_image).equals(list.get(index))) {
                                        // Saving requires login; a logged-out user is sent to the
                                        // login screen and nothing is saved or reported.
                                        if (!LoginUtil.isUserLogin(mContext.getApplicationContext())) {
                                            LoginActivity.startActivity(mContext);
                                             } else {
                                            AnalyEventMap map = new AnalyEventMap();
                                            map.put("id", photoData.getPhoto_id());
                                            map.put("title", photoData.getLabel());
                                            map.put("ref_type", photoData.getIs_recommended());
                                            map.put("isfrom", "long_press");
                                            map.put("origin_item_id", TextUtils.isEmpty(parentsPhotoId) ? photoData.getPhoto_id() : parentsPhotoId);
                                            map.put("origin_item_type", "1");
                                            map.put("algorithmic", photoData.getRecommend_algorithm());

                                            AnalyzeAgent.getInstance().onCustomEvent("save_photo", getPageId(), map);
                                            // On Android M and above, if write permission is
                                            // missing, the save is put off. Both storage
                                            // permissions are requested, and
                                            // onRequestPermissionsResult does the save if both are
                                            // granted.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PackageManager.PERMISSION_GRANTED != getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName())) {
                                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                                                return;
                                            }

                                            ImageFileUtil.saveImage(getActivity(), photoData.getPhoto_img_l());
                                        }
                                    }else if(getString(R.string.tag_image).equals(list.get(index))){

                                        AnalyEventMap eventMap = new AnalyEventMap();
                                        eventMap.put("photo_id",photoData.getPhoto_id());
                                        AnalyzeAgent.getInstance().onCustomEvent("event_click_image_ai",getPageId(),eventMap);

                                        TagImageActivity.startActivity(mContext,photoData);

                                        ((Activity) mContext).overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_none);
                                    } else if (getString(R.string.similar_image).equals(list.get(index))) {
                                        similarityImageUI();
                                    } else if (getString(R.string.collect_image).equals(list.get(index))
                                            || getString(R.string.collect_cancel_image).equals(list.get(index))) {
                                        // Collect and share are not done here; they are posted as
                                        // events for whichever subscriber handles them.
                                        EventBus.getDefault().post(new AddCollectEvent());
                                    } else if (getString(R.string.share_image).equals(list.get(index))) {
                                        EventBus.getDefault().post(new AddShareEvent());
                                    }
                                    AlertDialogUtil.dismissDialog();
                                }
                            });
                    return true;
                }
            });
            // Loads the large image with op and fades it in over 400ms once it has loaded.
            ImageLoader.getInstance().displayImage(photoData.getPhoto_img_l(), mGestureImageView, op, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    FadeInBitmapDisplayer.animate((ImageView) view, 400);
                }
            });
        }
        mGestureImageView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                // Throttles the log so that a continuous pinch or drag writes at most one line per
                // second.
                if (System.currentTimeMillis() - touchTime > 1000) {
                    Log.e("touch", "onMatrixChanged: " + (System.currentTimeMillis() - touchTime));
                    touchTime = System.currentTimeMillis();
                }
            }
        });

    }

    /**
     * 从Bundle中获取数据
     */
    private void getBundleData() {
        // Width and height must be numeric strings, since Float.valueOf throws on anything else.
        Bundle bundle = getArguments();
        String json = bundle.getString(IMAGE_DATA);
        parentsPhotoId = bundle.getString(PARENTS_PHOTO_ID);
        photoData = JsonConverter.parseObjectFromJsonString(json, Photo.class);
        // A zero width gives an infinite ratio and 0/0 gives NaN; both fall back to 200dp. For
        // example, height 800 and width 1200 give 0.667, so on a 1080px-wide screen imageHeigh is
        // 720.
        float bili = Float.valueOf(photoData.getHeight()) / Float.valueOf(photoData.getWidth());
        if (Float.isInfinite(bili) || Float.isNaN(bili)) {
            imageHeigh = DensityUtil.dp2px(mContext, 200);
        } else {
            imageHeigh = (int) (ActivityUtil.getScreenWidth(mContext) * bili);
        }
        if (null != photoData.subject_info) {
            mSubjectName = photoData.subject_info.getSubject_name();
            mSubjectImg = photoData.subject_info.getSubject_title_img_s();// 获取缩略图
            // Builds the case label from whichever of house type, style, area and price are
            // non-empty, joined by " | ". For example, if only style and area are present, the
            // label is "style | area".
            List<String> tmpTag = new ArrayList<>();
            if (!TextUtils.isEmpty(photoData.subject_info.getHouse_type_name()))
                tmpTag.add(photoData.subject_info.getHouse_type_name());

            if (!TextUtils.isEmpty(photoData.subject_info.getStyle_name()))
                tmpTag.add(photoData.subject_info.getStyle_name());

            if (!TextUtils.isEmpty(photoData.subject_info.getArea()))
                tmpTag.add(photoData.subject_info.getArea());

            if (!TextUtils.isEmpty(photoData.subject_info.getPrice()))
                tmpTag.add(photoData.subject_info.getPrice());
            mSubjectLabel = TextUtils.join(" | ", tmpTag);
        }
    }

    /**
     * 回到顶部
     */
    public void backTop() {
        // Smoothly scrolls back to the top. The scroll listener then sees y reach 0 and restores
        // the big-image state.
        nestedScrollView.smoothScrollTo(0, 0);
    }

    /**
     * 相似图
     */
    private void similarityImageUI() {
        // Closes the current analytics page before isScrollTop changes. From the big-image state
        // it is therefore reported under details_gallery.
        sendFinishPageAnalyzeAgent();
        isScrollTop = false;
        // Scrolling stays locked until the one-second timer started by setCanScroll clears it.
        nestedScrollView.setStopMove(true);
        // For id "-1" or the zxtk app, the grid area is hidden and no footer animation runs, so
        // nothing is fetched.
        if (photoData.getPhoto_id().equals("-1") || RunTimeConstant.APP_NAME.equals("zxtk")) {
            layout2.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mGestureImageView.getLayoutParams();
            layoutParams.width = ActivityUtil.getScreenWidth(mContext);
            layoutParams.height = imageHeigh;
            mGestureImageView.setLayoutParams(layoutParams);
            // Scrolls so the bottom 150dp of the image stays visible above the grid. For example,
            // imageHeigh 720 with 150dp equal to 450px scrolls to y 270.
            nestedScrollView.smoothScrollTo(0, imageHeigh - DensityUtil.dp2px(mContext, 150));
            setCanScroll();
            mAdapter.exitFullScreen();
            // The footer slide-in triggers the first page fetch when it ends; the fetch waits for
            // the animation to finish.
            footerAnim();
            upTime = System.currentTimeMillis();
            AnalyzeAgent.getInstance().onPageStart();
        }
    }

    /**
     * 图片放大
     */
    private void bigImageUI() {
        // Only restores the full-screen size and flag; the caller switches the analytics page.
        isScrollTop = true;
        ViewGroup.LayoutParams layoutParams = mGestureImageView.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
        layoutParams.height = ActivityUtil.getScreenHeight(mContext) - DensityUtil.dp2px(mContext, 20);
        mGestureImageView.setLayoutParams(layoutParams);
    }

    /**
     * 设置能够在1秒后开始滑动
     */
    private void setCanScroll() {
        // Clears the scroll lock on the Timer's own thread one second after scheduling; each call
        // creates a new Timer.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                nestedScrollView.setStopMove(false);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000);

    }


    @Subscribe
    public void onAddFavEvent(AddFavNumGalleryEvent event) {
        // Adjusts the favourite count of each entry whose id matches the event. Status 1 adds one,
        // -1 subtracts one but never goes below 0, and any other status leaves the count
        // unchanged; for example "0" with -1 stays "0". Counts must be integer strings, since
        // Integer.parseInt throws otherwise.
        for (int i = 0; i < galleryPhotoList.size(); i++) {
            if (event.photoId.equals(galleryPhotoList.get(i).getPhoto_id())) {
                int num = Integer.parseInt(galleryPhotoList.get(i).getPhoto_fav_nums());
                if (event.status == 1) {
                    num++;
                } else if (event.status == -1) {
                    num--;
                    num = Math.max(0, num);
                }
                galleryPhotoList.get(i).setPhoto_fav_nums(String.valueOf(num));
            }
        }
        // Refreshes the whole grid even when no entry matched.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Pulling down to refresh closes the hosting activity instead of reloading the list.
        getActivity().finish();
    }

    private void fetchGalleryLibraryPhotos(final int type) {
        // Does nothing while a refresh is showing, so overlapping requests cannot both run.
        if (swipeToLoadLayout.isRefreshing()) {
            return;
        }
        pagingPhotoList = null;
        // With no usable photo id there is nothing to query, so both indicators are cleared and no
        // request is sent.
        if (TextUtils.isEmpty(photoData.getPhoto_id()) || photoData.getPhoto_id().equals("-1")) {

            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
            return;
        }
        // The page before this fetch, kept so that a failed load-more restores it and a retry asks
        // for the same page.
        final String previousPage = params.get("page");
        if (type == PULL_DOWN_REFRESH) {
            params.put("page", "1");
        } else {
            // Load-more asks for the next page, and a non-numeric stored page falls back to 1. For
            // example, page "2" becomes "3".
            int pageNo = 1;
            try {
                pageNo = Integer.parseInt(params.get("page")) + 1;
            } catch (Exception e) {

            }
            params.put("page", Integer.toString(pageNo));
        }
        new GalleryBiz(mContext.getApplicationContext()).getGalleryLibraryPhotos(params, new Subscriber<BaseResponse<BaseListResponseData<Photo>>>() {
            @Override
            public void onCompleted() {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable throwable) {
                // Both indicators are cleared whether the request succeeded or failed, because
                // onCompleted and onError each reset them.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if (type == PULL_UP_LOAD_MORE) {
                    params.put("page", previousPage);
                }
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), throwable);

            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<Photo>> response) {
                if ("1000".equals(response.getCode())) {
                    loading.setVisibility(View.GONE);
                    pagingPhotoList = response.getData().getList();
                    // If the server's total count equals the number of items already held, an
                    // end-of-data toast appears; the returned list is still appended after it.
                    if (type == PULL_UP_LOAD_MORE && response.getData().getCount() == galleryPhotoList.size()) {
                        ToastView.showAutoDismiss(getContext(), mContext.getString(R.string.no_more_data));
                    }
                    if (null != pagingPhotoList) {
                        if (type == PULL_DOWN_REFRESH) {
                            // A refresh replaces the list and load-more appends to it; a null page
                            // list leaves the grid unchanged.
                            galleryPhotoList.clear();
                        }
                        galleryPhotoList.addAll(pagingPhotoList);
                        adapter.notifyDataSetChanged();
                        // The grid area is hidden while the list is empty and shown as soon as it
                        // has items.
                        if (galleryPhotoList.size() == 0) {
                            layout2.setVisibility(View.GONE);
                        } else {
                            layout2.setVisibility(View.VISIBLE);
                        }
                        if (type == PULL_DOWN_REFRESH && galleryPhotoList.size() > 0) {
                            gridview_library_photo.smoothScrollToPosition(0);
                        }

                    }
                } else if (galleryPhotoList.size() != 0) {
                    // A rejected response shows its description only when the grid already has
                    // items; otherwise it is ignored silently.
                    ToastView.showAutoDismiss(getContext(), response.getDescription());
                }

            }
        });

    }

    @Override
    public void onLoadMore() {
        // Triggered by the swipe layout or by the scroll listener near the bottom, and always
        // requests the next page.
        fetchGalleryLibraryPhotos(PULL_UP_LOAD_MORE);

    }

    private void footerAnim() {
        layout2.clearAnimation();
        // Slides the grid area up from one own height below its resting place over 500ms and keeps
        // it at the end position.
        TranslateAnimation showAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAction.setDuration(500);
        showAction.setFillAfter(true);
        showAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first page of similar photos is requested only after the slide finishes.
                fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layout2.startAnimation(showAction);
    }

    /**
     * 发送滑动图片埋点
     */
    private void sendPhotoSwipeUp() {
        // Reports the similar-view visit: when it opened, the current page number and the ids held
        // by the grid adapter. Any exception while building or sending the event is logged and
        // swallowed, so closing the page still completes.
        try {
            AnalyEventMap map = new AnalyEventMap();
            map.put("open_time", Long.toString(upTime));
            map.put("id", photoData.getPhoto_id());
            map.put("title", photoData.getLabel());
            map.put("ref_type", photoData.getIs_recommended());
            map.put("origin_item_id", TextUtils.isEmpty(parentsPhotoId) ? photoData.getPhoto_id() : parentsPhotoId);
            map.put("origin_item_type", "1");
            map.put("algorithmic", photoData.getRecommend_algorithm());
            map.put("page_index", params.get("page"));
            map.put("photo_ids", adapter.getIdsMap());
            map.put("case_ids", photoData.getSubject_id());
            AnalyzeAgent.getInstance().onCustomEvent("photo_swipe_up", getPageId(), map);
        } catch (Exception e) {
            JLog.e("", e.toString());
        }
    }

    @Subscribe
    public void onOrientationEvent(OrientationEvent event) {
        changSreen(event.orientation);
    }

    /**
     * 横竖屏切换
     *
     * @param orientation
     */
    public void changSreen(int orientation) {
        // Jumps to the top without animation and resets the image to full-screen size, measured
        // from the current screen.
        nestedScrollView.scrollTo(0, 0);
        isScrollTop = true;
        ViewGroup.LayoutParams layoutParams = mGestureImageView.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
        layoutParams.height = ActivityUtil.getScreenHeight(mContext) - DensityUtil.dp2px(mContext, 20);
        mGestureImageView.setLayoutParams(layoutParams);
    }


    /**
     * 重置图像预览组件，清空移动以及缩放参数
     */
    public void resetGestureImageView() {
        // Clears any zoom and pan on the image, returning it to its fitted position.
        mGestureImageView.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The event-bus subscription lasts only from onResume to onPause, so favourite and
        // orientation events posted while paused are not received.
        EventBus.getDefault().unregister(this);
        // Leaving the page resets zoom and pan, so the photo is shown unzoomed when the user
        // returns.
        mGestureImageView.reset();
        if (!isScrollTop)
            upTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBitmap && !mBitmap.isRecycled()) {

            mBitmap.recycle();
            mBitmap = null;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            // The pending save goes ahead only when both requested permissions, write and read,
            // were granted; otherwise a toast explains why nothing was saved.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ImageFileUtil.saveImage(getActivity(), photoData.getPhoto_img_l());
            } else {
                ToastView.showAutoDismiss(getContext(), getString(R.string.no_storage_permission_to_share));
            }
        }
    }

    /**
     * Called by the owner so taps and the similar view can reach the pager's footer and
     * full-screen controls.
     */
    public void setAdapter(PhotoViewAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }
}
