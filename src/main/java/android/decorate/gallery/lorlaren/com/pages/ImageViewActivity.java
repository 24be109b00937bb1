/*
 * Shows a swipeable full-screen pager of gallery photos, with a header for back, free design
 * apply, share and favourite, and a strip of users who favourited the current photo. The launching
 * screen stores the photo list through ImageViewSPUtil and passes the start position and a JSON
 * query map as extras; onCreate reads them back, builds the views and then the pager, in that
 * order. Each page change updates currentPosition and currentPhotoId, refreshes the favourite
 * icon, logs analytics and reloads the like-user strip. Dragging past the first page closes the
 * screen, and dragging past the last fetches the next page of photos with the stored query map.
 * Favourite and share requests can also arrive as EventBus events while the screen is registered,
 * between onCreate and onDestroy.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.decorate.gallery.lorlaren.com.JApplication;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.adapter.LikeUserGridAdapter;
import android.decorate.gallery.lorlaren.com.pages.adapter.PhotoPagerAdapter;
import android.decorate.gallery.lorlaren.com.pages.gallery.OtherCollectionActivity;
import android.decorate.gallery.lorlaren.com.pages.gallery.ShowFragmentActivity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.AddCollectEvent;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.callbacks.AddShareEvent;
import com.android.jiajuol.commonlib.callbacks.ImageViewClickInterface;
import com.android.jiajuol.commonlib.pages.ShowNewFeatureGuideActivity;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignApplyActivity;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.share.ShareActivity;
import com.android.jiajuol.commonlib.pages.views.HorizontalListView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.photoView.HackyViewPager;
import com.android.jiajuol.commonlib.util.ImageViewSPUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.NewFeatureGuideSPUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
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

public class ImageViewActivity extends BaseActivity {
    private static String VIEW_IMAGES_KEY = "VIEW_IMAGES";
    /**
     * Photos shown by the pager, with ad entries (getIs_ad equal to "1") filtered out; it is
     * passed to PhotoPagerAdapter, and loading more appends here and then notifies the adapter.
     */
    private List<Photo> photos = new ArrayList<>();
    private RelativeLayout headerLayout;
    private HackyViewPager viewPager;
    private ImageView shareImage;
    private ImageView loveImage;
    private TextView titleText;
    private View freeApplyButton;
    /**
     * Chooses which branch the next toggleMenu call takes; flipped on every call.
     */
    private boolean menuVisible = true;
    /**
     * Index into photos of the page on screen; every header action reads the photo at this index,
     * so it must stay within photos.
     */
    private int currentPosition;
    /**
     * Scroll state from the previous onPageScrollStateChanged call, used to spot a drag that ends
     * in idle without settling.
     */
    private int pageScrollState;
    private PhotoPagerAdapter photoPagerAdapter;
    /**
     * Query map from the launching screen, parsed from the "params" extra; its "page" entry is the
     * page number for the next load-more request. Stays null when the extra is absent.
     */
    private Map<String, String> params;
    /**
     * Reused for every like-user request; each call overwrites the same four keys.
     */
    private Map<String, String> requestParams;
    private GalleryBiz galleryBiz;
    private String fromSource;
    /**
     * From the "isFromSubjectDetailPage" extra; when true, sharing also passes the photo's subject
     * id.
     */
    private boolean fromSubjectDetail = false;
    /**
     * Users who favourited the current photo; the strip adapter reads this list, and each
     * successful response replaces its contents.
     */
    private List<LikeUserList> likeUsers = new ArrayList<>();
    private RelativeLayout collectionUserLayout;
    private TextView collectionUserText;
    private HorizontalListView userListView;
    private LikeUserGridAdapter userAdapter;
    /**
     * Id of the photo whose like users were last requested; used by the more button and by
     * refreshLoveState.
     */
    private String currentPhotoId;
    private ImageView moreButton;
    /**
     * Start time of viewing the current photo, sent as open_time and reset after each report by
     * recordViewDuration.
     */
    private Long openTime = System.currentTimeMillis();

    /**
     * Reads the extras and the stored photo list, drops ad entries while shifting currentPosition
     * to keep pointing at the same photo, and starts the like-user request for that photo.
     * Example: stored [A, ad, B] with current_position 2 removes index 1, lowers the position to 1
     * and still points at B.
     */
    private void loadIntentData() {
        // Kept for load-more requests made from the pager listener.
        galleryBiz = new GalleryBiz(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentPosition = extras.getInt("current_position", 0);
            fromSubjectDetail = extras.getBoolean("isFromSubjectDetailPage", false);
            fromSource = extras.getString("isfrom");
            if (extras.get("params") != null) {
                params = JsonConverter.parseObjectFromJsonString(extras.getString("params"), HashMap.class);
            }
        }

        // launch saves the photo list here rather than in the intent, so the list is read back
        // from the same store.
        List<Photo> imageData = ImageViewSPUtil.getImageData(getApplication());
        if (imageData != null && imageData.size() > 0) {
            for (int i = 0; i < imageData.size(); i++) {
                if ("1".equals(imageData.get(i).getIs_ad())) {
                    imageData.remove(i);
                    // Only removals before the current photo shift it; ads after it leave the
                    // index unchanged.
                    if (i < currentPosition) {
                        currentPosition--;
                    }
                    // the next item has moved into index i
                    i--;
                }
            }
            photos.addAll(imageData);
        }

        // Created before loadLikeUsers, which writes its query into this map.
        requestParams = new HashMap<>();
        // With no photos, no like users are requested and currentPhotoId stays null.
        if (photos != null && photos.size() > 0) {
            currentPhotoId = photos.get(currentPosition).getPhoto_id();
            loadLikeUsers(currentPhotoId);
        }
    }

    /**
     * Shows the server's total count, not the size of the fetched page of up to 24 users; when the
     * list is empty a placeholder message replaces it and the strip and more button hide. The more
     * button appears only when more than 8 users came back, e.g. 9 users shows it and 8 hides it.
     */
    private void showLikeCount(int count) {
        if (likeUsers.size() == 0) {
            collectionUserText.setText("该图暂时还没有人收藏呦！");
            userListView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else {
            collectionUserText.setText(count + "");
            userListView.setVisibility(View.VISIBLE);
            if (likeUsers.size() > 8) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
        userAdapter.notifyDataSetChanged();
        // Hides and then shows the collection layout, so it ends up visible whatever its earlier
        // state.
        collectionUserLayout.setVisibility(View.GONE);
        collectionUserLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for other screens: the photo list goes into ImageViewSPUtil storage, while the
     * query map travels as a JSON string that loadIntentData parses back into a HashMap.
     * isFromSubjectDetailPage is always false from here.
     */
    public static void launch(Context context, List<Photo> photos, int currentPosition, String fromPage, Map<String, String> params) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        ImageViewSPUtil.saveImageData(context, photos);
        intent.putExtra("params", JsonConverter.toJsonString(params));
        intent.putExtra("current_position", currentPosition);
        intent.putExtra("isFromSubjectDetailPage", false);
        intent.putExtra("isfrom", fromPage);
        context.startActivity(intent);
    }

    /**
     * Binds the horizontal strip to likeUsers; tapping a user opens OtherCollectionActivity with
     * the id and name read from the tapped view's tags and the avatar URLs from likeUsers at the
     * same position.
     */
    private void initUserList(RelativeLayout collectionLayout) {
        userListView = (HorizontalListView) collectionLayout.findViewById(R.id.HListview);
        userAdapter = new LikeUserGridAdapter(this, likeUsers);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String useid = (String) view.getTag(R.id.tag_first);// user_id
                String username = (String) view.getTag(R.id.tag_second);// user_name
                Intent intent = new Intent(ImageViewActivity.this, OtherCollectionActivity.class);
                intent.putExtra("useid", useid);
                intent.putExtra("username", username);
                intent.putExtra("user_url_L", likeUsers.get(position).getUser_imgfile_l());
                intent.putExtra("user_url", likeUsers.get(position).getUser_imgfile());
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the first page of up to 24 users who favourited photoId, replacing likeUsers on
     * code "1000" and refreshing the strip; other codes show the server's description, and network
     * errors show a toast. Because requestParams is shared, a later call overwrites photo_id
     * before sending its own request.
     */
    private void loadLikeUsers(String photoId) {
        requestParams.put("action", "get_photo_user_list");
        requestParams.put("page", "1");
        requestParams.put("page_size", "24");
        requestParams.put("photo_id", photoId);
        new GalleryBiz(JApplication.appContext).getPhotoUserList(requestParams, new Observer<BaseResponse<BaseListResponseData<LikeUserList>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                ToastView.showNetWorkExceptionAutoDissmiss(JApplication.getInstance(), throwable);
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<LikeUserList>> response) {
                if ("1000".equals(response.getCode())) {
                    List<LikeUserList> userInfos = response.getData().getList();
                    likeUsers.clear();
                    likeUsers.addAll(userInfos);
                    showLikeCount(response.getData().getCount());
                } else {
                    ToastView.showAutoDismiss(ImageViewActivity.this, response.getDescription());
                }
            }
        });
    }

    /**
     * Looks up the pager, header and like-user views, wires the more button to the full list for
     * currentPhotoId, then binds the header buttons and the strip. Must run before
     * setupPhotoPager, which writes to titleText, shareImage and loveImage set up here.
     */
    private void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.image_turn_show_view_pager);
        headerLayout = (RelativeLayout) findViewById(R.id.image_turn_show_layout_header);
        collectionUserLayout = (RelativeLayout) findViewById(R.id.collection_user_ll);
        collectionUserText = (TextView) findViewById(R.id.collection_user_text);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "more_favorite_user_list");
                Intent intent = new Intent(ImageViewActivity.this, ShowFragmentActivity.class);
                intent.putExtra("picID", currentPhotoId);
                intent.putExtra("fragID", 0);
                startActivity(intent);
            }
        });
        bindHeaderActions(headerLayout);
        initUserList(collectionUserLayout);
    }

        /**
         * <p>描述: 此页停留时间<p>
         **/
    private void recordViewDuration(int currentPosition) {
        // Reports the photo at the given index with the time its viewing began, then restarts the
        // timer for the next photo. Callers pass the index being left, so onPageSelected calls it
        // before updating currentPosition. Any failure, such as an index out of range, is logged
        // and dropped.
        try {
            AnalyEventMap analyEventMap = new AnalyEventMap();
            analyEventMap.put("open_time", Long.toString(openTime));
            analyEventMap.put("id", photos.get(currentPosition).getPhoto_id());
            analyEventMap.put("title", photos.get(currentPosition).getLabel());
            AnalyzeAgent.getInstance().onCustomEvent("slide_gallery", getPageId(), analyEventMap);
            openTime = System.currentTimeMillis();
        } catch (Exception e) {
            com.android.jiajuol.commonlib.util.JLog.e(TAG, e.toString());
        }
    }

    /**
     * Finds the header buttons and attaches click handlers; it runs again from
     * onConfigurationChanged, replacing the handlers on the same views.
     */
    private void bindHeaderActions(RelativeLayout header) {
        ImageView backButton = (ImageView) header.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        freeApplyButton = header.findViewById(R.id.free_apply_btn);
        freeApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "free_design");
                UmengEventUtil.onEvent(getApplicationContext(), "GALLERY_FREE_DESIGN");
                // Opens the free design form only when the current photo has a non-null id.
                if (null != photos && photos.get(currentPosition) != null && photos.get(currentPosition).getPhoto_id() != null) {
                    NewFreeDesignApplyActivity.startActivity(ImageViewActivity.this, "1", photos.get(currentPosition).getPhoto_id());
                }
            }
        });
        shareImage = (ImageView) header.findViewById(R.id.share_image);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrentPhoto();
            }
        });

        titleText = (TextView) header.findViewById(R.id.img_title);

        loveImage = (ImageView) header.findViewById(R.id.img_love);
        loveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoveClick();
            }
        });
    }

    /**
     * Does nothing when photos is empty, leaving the pager without an adapter. Otherwise fills the
     * title and favourite icon for the start photo, then builds the adapter, whose tap callbacks
     * both toggle the header and strip.
     */
    private void setupPhotoPager() {
        if (null != photos && photos.size() != 0) {
            titleText.setText(photos.get(currentPosition).getPhoto_des());
            shareImage.setVisibility(View.VISIBLE);
            if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), photos.get(currentPosition).getPhoto_id())) {
                loveImage.setImageResource(R.drawable.like);
            } else {
                loveImage.setImageResource(R.drawable.unlike);
            }

            // A blank photo id cannot be favourited, so the button is disabled and shows the
            // unlike image even if the store reported the photo as loved.
            if (StringUtils.isBlank(photos.get(currentPosition).getPhoto_id())) {
                // ID为空, 禁用收藏功能
                loveImage.setEnabled(false);
                loveImage.setImageResource(R.drawable.unlike);
            } else {
                loveImage.setEnabled(true);
            }

            photoPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), this, photos, new ImageViewClickInterface() {

                @Override
                public void onClickExitFullScreen() {
                    toggleMenu();
                }

                @Override
                public void onGestureImageViewClick() {
                    toggleMenu();
                }
            });
            viewPager.setAdapter(photoPagerAdapter);
            // The pager starts at page 0, so it only needs moving for a later start.
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition);
            }

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    JLog.v(TAG, "position: " + i + ", positionOffset:" + v + ", positionOffsetPixels:" + i1);
                }

                @Override
                public void onPageSelected(int i) {
                    // Passes the outgoing index, since currentPosition is updated only further
                    // down.
                    recordViewDuration(currentPosition);
                    UmengEventUtil.onEvent(getApplicationContext(), "GALLERY_DRAGGING");
                    if ("case".equals(fromSource)) {
                        UmengEventUtil.onEvent(getApplicationContext(), "slideCasePicture");
                    } else {
                        UmengEventUtil.onEvent(getApplicationContext(), "slideInspirationPicture");
                    }
                    // Resets zoom on the fragment the adapter reports as current before the title
                    // and state switch to the new page i.
                    PhotoPagerAdapter handleAdapter = (PhotoPagerAdapter) viewPager.getAdapter();
                    if (handleAdapter.getCurrentFragment() != null) {
                        handleAdapter.getCurrentFragment().resetPhotoView();
                    }
                    titleText.setText(photos.get(i).getPhoto_des());
                    currentPosition = i;

                    if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), photos.get(currentPosition).getPhoto_id())) {
                        loveImage.setImageResource(R.drawable.like);
                    } else {
                        loveImage.setImageResource(R.drawable.unlike);
                    }

                    if (StringUtils.isBlank(photos.get(currentPosition).getPhoto_id())) {
                        // ID为空, 禁用收藏功能
                        loveImage.setEnabled(false);
                        loveImage.setImageResource(R.drawable.unlike);
                    } else {
                        loveImage.setEnabled(true);
                    }
                    // Switches the like-user strip to the new photo, which also moves
                    // currentPhotoId for the more button.
                    currentPhotoId = photos.get(i).getPhoto_id();
                    loadLikeUsers(photos.get(currentPosition).getPhoto_id());
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // A drag that goes straight to idle means the pager did not settle on another
                    // page; on the first page, with more than one page, that closes the screen.
                    if (viewPager.getAdapter().getCount() != 1 && pageScrollState == ViewPager.SCROLL_STATE_DRAGGING && i == ViewPager.SCROLL_STATE_IDLE && currentPosition == 0) {
                        finish();
                    }

                    // 到最后一页继续滑, 自动加载更多
                    if (viewPager.getAdapter().getCount() != 1 && pageScrollState == ViewPager.SCROLL_STATE_DRAGGING && i == ViewPager.SCROLL_STATE_IDLE && currentPosition == photos.size() - 1) {
                        // The same test on the last page triggers load more: the "page" entry goes
                        // up by one, e.g. "2" becomes "3", before the request; a missing or
                        // non-numeric page throws and is only logged.
                        try {
                            int page = Integer.parseInt(params.get("page"));
                            params.put("page", String.valueOf(page + 1));
                            ProgressDialogUtil.showLoadingDialog(ImageViewActivity.this, R.string.loading_more);
                            galleryBiz.getGalleryLibraryPhotos(params, loadPhotosCallback);
                        } catch (Exception e) {
                            JLog.e(TAG, e.toString());
                        }
                    }

                    // Saved last so the tests above compare against the previous state.
                    pageScrollState = i;
                }
            });
        }
    }

    /**
     * Handles load-more results: on error it undoes the page increment so the next attempt asks
     * for the same page again, and it dismisses the loading dialog on both completion and error.
     */
    private Observer<BaseResponse<BaseListResponseData<Photo>>> loadPhotosCallback = new Observer<BaseResponse<BaseListResponseData<Photo>>>() {
        @Override
        public void onCompleted() {
            ProgressDialogUtil.dismissLoadingDialog();
        }

        @Override
        public void onError(Throwable throwable) {
            params.put("page", String.valueOf(Integer.parseInt(params.get("page")) - 1));
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), throwable);
            ProgressDialogUtil.dismissLoadingDialog();
        }

        @Override
        public void onNext(final BaseResponse<BaseListResponseData<Photo>> response) {
            if (response.getCode().equals("1000")) {
                // A server count equal to the number of photos held is taken as meaning there are
                // no further pages.
                if (response.getData().getCount() == photos.size()) {
                    ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_more_data));
                } else {
                    // A null list is treated as empty; ads are dropped before appending, without
                    // touching currentPosition since all new items follow it.
                    List<Photo> addPhotos = response.getData().getList() != null ? response.getData().getList() : new ArrayList<Photo>();
                    for (int i = 0; i < addPhotos.size(); i++) {
                        if ("1".equals(addPhotos.get(i).getIs_ad())) {
                            addPhotos.remove(i);
                            // the next item has moved into index i
                            i--;
                        }
                    }
                    photos.addAll(addPhotos);
                    photoPagerAdapter.notifyDataSetChanged();
                }
            } else {
                ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
            }
        }
    };

    /**
     * Favouriting needs a login; otherwise the login screen opens and no request is sent.
     */
    private void onLoveClick() {
        if (LoginUtil.isUserLogin(getApplicationContext())) {
            toggleFavourite();
        } else {
            LoginActivity.startActivity(ImageViewActivity.this);
        }
    }

    /**
     * Chooses remove or add from the locally stored loved state of the current photo. In both
     * paths the button is disabled from subscription start until completion or error, to block
     * repeat taps. On success the local store is updated and a count change of -1 or +1 is posted
     * on EventBus, then refreshLoveState redraws the icon. photoId is captured up front so the
     * store update uses the photo that was tapped.
     */
    private void toggleFavourite() {
        final String photoId = photos.get(currentPosition).getPhoto_id();
        if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), photos.get(currentPosition).getPhoto_id())) {

            final AnalyEventMap analyEventMap = new AnalyEventMap();
            analyEventMap.put("id", photos.get(currentPosition).getPhoto_id());
            analyEventMap.put("title", photos.get(currentPosition).getLabel());
            analyEventMap.put("type", "remove");

            new MineBiz(getApplicationContext()).removeFavouritePhoto(photos.get(currentPosition).getPhoto_id(), new Subscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    loveImage.setEnabled(true);
                }

                @Override
                public void onError(Throwable throwable) {
                    loveImage.setEnabled(true);
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), throwable);
                }

                @Override
                public void onNext(BaseResponse response) {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    if ("1000".equals(response.getCode())) {
                        AnalyzeAgent.getInstance().onCustomEvent("collection_photo", getPageId(), analyEventMap);
                        PhotoLoveSPUtil.removeOnePhoto(getApplicationContext(), photoId);
                        EventBus.getDefault().post(new AddFavNumGalleryEvent(photoId, -1));
                    } else if (response.getCode().equals("1002")) {
                        ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                        LoginActivity.startActivityWithForceExit(ImageViewActivity.this);
                    }
                    refreshLoveState();
                }

                @Override
                public void onStart() {
                    loveImage.setEnabled(false);
                }
            });
        } else {
            UmengEventUtil.onEvent(getApplicationContext(), "Collection");
            final AnalyEventMap analyEventMap = new AnalyEventMap();
            analyEventMap.put("id", photos.get(currentPosition).getPhoto_id());
            analyEventMap.put("title", photos.get(currentPosition).getLabel());
            analyEventMap.put("type", "add");
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "favorite");

            new MineBiz(getApplicationContext()).addFavouritePhoto(photos.get(currentPosition).getPhoto_id(), new Subscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    loveImage.setEnabled(true);
                }

                @Override
                public void onError(Throwable throwable) {
                    loveImage.setEnabled(true);
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), throwable);
                }

                @Override
                public void onNext(BaseResponse response) {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    if ("1000".equals(response.getCode())) {
                        AnalyzeAgent.getInstance().onCustomEvent("collection_photo", getPageId(), analyEventMap);
                        PhotoLoveSPUtil.putOnePhoto(getApplicationContext(), photoId);
                        EventBus.getDefault().post(new AddFavNumGalleryEvent(photoId, 1));
                    }
                    refreshLoveState();
                }

                @Override
                public void onStart() {
                    loveImage.setEnabled(false);
                }
            });
        }
    }

    /**
     * Passes the large image URL and the id of the current photo to ShareActivity; subject_id is
     * added only when launched from a subject detail page and the photo has one.
     */
    private void shareCurrentPhoto() {
        AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "share");
        UmengEventUtil.onEvent(getApplicationContext(), "share");
        UmengEventUtil.onEvent(getApplicationContext(), "GALLERY_SHARE_CLICKED");
        Intent intent = new Intent(ImageViewActivity.this, ShareActivity.class);
        intent.putExtra("photo_url", photos.get(currentPosition).getPhoto_img_l());
        intent.putExtra("photo_id", photos.get(currentPosition).getPhoto_id());
        if (fromSubjectDetail && !TextUtils.isEmpty(photos.get(currentPosition).getSubject_id())) {
            intent.putExtra("subject_id", photos.get(currentPosition).getSubject_id());
        }
        intent.putExtra("subject_url", "");
        intent.putExtra("share_type", "img");

        startActivity(intent);
    }

    /**
     * Builds four slide animations sized by each view's own height and plays two of them depending
     * on menuVisible. When true, the header slides up from its place by its height and the
     * like-user layout slides down by its height; otherwise the header drops in from above and the
     * layout rises from below. Fill-after keeps each view at its animation's end position.
     */
    private void toggleMenu() {
        TranslateAnimation showUpHeaderAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        showUpHeaderAnim.setInterpolator(new DecelerateInterpolator(1));
        showUpHeaderAnim.setDuration(250);
        showUpHeaderAnim.setFillAfter(true);

        TranslateAnimation showUplook = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F);
        showUpHeaderAnim.setInterpolator(new AccelerateInterpolator(1));
        showUplook.setDuration(200);
        showUplook.setFillAfter(true);

        TranslateAnimation hideDownHeaderAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        showUpHeaderAnim.setInterpolator(new AccelerateInterpolator(1));
        hideDownHeaderAnim.setDuration(200);
        hideDownHeaderAnim.setFillAfter(true);

        TranslateAnimation hideDownlook = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F);
        showUpHeaderAnim.setInterpolator(new DecelerateInterpolator(1));
        hideDownlook.setDuration(250);
        hideDownlook.setFillAfter(true);


        if (menuVisible) {
            UmengEventUtil.onEvent(getApplicationContext(), "GALLERY_SHOW_MENU_CLICKED");
            headerLayout.startAnimation(hideDownlook);
            collectionUserLayout.startAnimation(showUplook);
            headerLayout.setVisibility(View.VISIBLE);
            collectionUserLayout.setVisibility(View.VISIBLE);
        } else {
            UmengEventUtil.onEvent(getApplicationContext(), "GALLERY_HIDE_MENU_CLICKED");
            headerLayout.startAnimation(hideDownHeaderAnim);
            collectionUserLayout.startAnimation(showUpHeaderAnim);
            headerLayout.setVisibility(View.GONE);
            collectionUserLayout.setVisibility(View.GONE);
        }
        menuVisible = !menuVisible;
    }

    /**
     * Redraws the heart from the store for the photo now on screen; when loved it also reloads the
     * like users for currentPhotoId.
     */
    private void refreshLoveState() {
        if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), photos.get(currentPosition).getPhoto_id())) {
            loveImage.setImageResource(R.drawable.like);
            loadLikeUsers(currentPhotoId);
        } else {
            loveImage.setImageResource(R.drawable.unlike);
        }
    }

    /**
     * Called through EventBus while registered, routing the dialog's collect action through the
     * same login check as the heart button.
     */
    @Subscribe
    public void dialogCollectClick(AddCollectEvent event) {
        onLoveClick();
    }

    /**
     * Routes the dialog's share action to the same handler as the header share button.
     */
    @Subscribe
    public void dialogShareClick(AddShareEvent event) {
        shareCurrentPhoto();
    }

    /**
     * Page id attached to every analytics call on this screen.
     */
    @Override
    protected String getPageId() {
        return "details_gallery";
    }

    /**
     * After a configuration change the header and like-user layouts are removed and added back to
     * the header's parent, which puts them last among its children so they draw over the pager;
     * the header handlers are then bound again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (headerLayout != null) {
            RelativeLayout vg = (RelativeLayout) headerLayout.getParent();
            vg.removeView(headerLayout);
            vg.removeView(collectionUserLayout);
            vg.addView(headerLayout);
            vg.addView(collectionUserLayout);
            bindHeaderActions(headerLayout);
        }
    }

    /**
     * Order matters: loadIntentData fills photos and currentPosition, initViews creates the views
     * setupPhotoPager writes to, and EventBus registration comes last. The feature guide opens
     * only while isLongClickSaveShowed returns false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_zxtk);
        setStatusBar(R.color.color_black);
        loadIntentData();
        initViews();
        setupPhotoPager();

        if (!NewFeatureGuideSPUtil.isLongClickSaveShowed(getApplicationContext())) {
            ShowNewFeatureGuideActivity.startActivity(ImageViewActivity.this, false);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Reports the last photo viewed before unregistering from EventBus.
        recordViewDuration(currentPosition);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
