package android.decorate.gallery.lorlaren.com.pages;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.adapter.PhotoPagerAdapter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.callbacks.AddCollectEvent;
import com.android.jiajuol.commonlib.callbacks.AddShareEvent;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.tagImage.TagImageActivity;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoView;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoViewAttacher;
import com.android.jiajuol.commonlib.util.AlertDialogUtil;
import com.android.jiajuol.commonlib.util.ImageFileUtil;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 单张图片显示器
 */
public class PhotoViewFragment extends BaseFragment {

    private PhotoView photoView;
    private Bitmap bitmap;

    /**
     * 图片Url
     */
    private String largeImageUrl;

    private String photoId;

    private String photoDescription;
    private String subjectId;
    private Photo photo;
    private String label;
    private String jiatuProcessed;
    /**
     * Set when the fragment is constructed; onMatrixChanged compares against it to limit its
     * logging.
     */
    private Long lastMatrixChangeTime = System.currentTimeMillis();

    private void initView() {

    }

    /**
     * Expects an "image_data" argument holding Photo JSON and copies out the fields that the menu,
     * save and analytics code read later. Runs on every onCreateView, so a recreated view reads
     * them again.
     */
    private void parseArguments() {
        String imageJsonStr = getArguments().getString("image_data");
        photo = JsonConverter.parseObjectFromJsonString(imageJsonStr,
                Photo.class);
        largeImageUrl = photo.getPhoto_img_l();
        photoId = photo.getPhoto_id();
        photoDescription = photo.getPhoto_des();
        subjectId = photo.getSubject_id();
        label = photo.getLabel();
        jiatuProcessed = photo.getIs_jiatu_processed();
    }

    /**
     * photoView is only assigned in onCreateView, so the adapter may call this only after the view
     * exists.
     */
    public void resetPhotoView() {
        photoView.reset();
    }

    /**
     * Receives tap callbacks; it stays null until setListener is called, which is why the tap
     * handlers check for null.
     */
    private PhotoPagerAdapter listener;

    public void setListener(PhotoPagerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.image_turn_show_gestureImageView);
        // A tap on the image asks the adapter to handle an image click, and onClickPhoto asks it
        // to leave full screen; both do nothing when no listener is set.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (listener != null) {
                    listener.notifyImageClick();
                }
            }

            @Override
            public void onClickPhoto(ImageView photo) {
                if (listener != null) {
                    listener.notifyExitFullScreen();
                }
            }
        });

        // Must run before the URL checks below, because they read the fields it fills.
        parseArguments();

        // With a blank URL no image is loaded and no long-press menu is attached; only the matrix
        // listener further down is set.
        if (StringUtils.isNotBlank(largeImageUrl)) {
            // Local files are shown centre-cropped at their decoded size, are not cached in
            // memory, can zoom up to 12 and get no long-press menu.
            if (largeImageUrl.startsWith("file://")) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.big_page_default)
                        .showImageOnFail(R.mipmap.big_page_error).imageScaleType(ImageScaleType.NONE)
                        .cacheInMemory(false).build();
                ImageLoader.getInstance().displayImage(largeImageUrl, photoView, options);
                if (photoView != null) {
                    photoView.setMaximumScale(12);
                }
            } else {
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // The menu is rebuilt on each long press, so the collect entry follows the
                        // current loved state and the tag entry appears only when jiatuProcessed
                        // is "1". For example, a processed photo that is not loved gives tag,
                        // collect, save, share, cancel; an unprocessed photo starts with collect.
                        final ArrayList<String> items = new ArrayList<String>();
                        if ("1".equals(jiatuProcessed)) {
                            items.add(getString(R.string.tag_image));
                        }
                        if (PhotoLoveSPUtil.isPhotoLoved(getContext().getApplicationContext(), photo.getPhoto_id())) {
                            items.add(getString(R.string.collect_cancel_image));
                        } else {
                            items.add(getString(R.string.collect_image));
                        }
                        items.add(getString(R.string.save_image));
                        items.add(getString(R.string.share_image));
                        items.add(getString(R.string.cancel));
                        AnalyzeAgent.getInstance().onCustomPageAction("details_gallery", "long_press");
                        AlertDialogUtil.showMultiItemDialog(getActivity(), null, null,
                                items, new AlertDialogUtil.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // Items are matched by their text rather than their
                                        // position, because positions shift when the optional tag
                                        // entry is present. Cancel matches no branch and only
                                        // dismisses the dialog.
                                        if (getString(R.string.save_image).equals(items.get(position))) {
                                            // A logged-out user is sent to login, and nothing is
                                            // saved or logged.
                                            if (!LoginUtil.isUserLogin(mContext.getApplicationContext())) {
                                                LoginActivity.startActivity(mContext);
                                            } else {
                                                AnalyEventMap eventMap = new AnalyEventMap();
                                                eventMap.put("id", photoId);
                                                // The save event is logged before the permission
                                                // check, so it is recorded even when the request is
                                                // later denied.
                                                AnalyzeAgent.getInstance().onCustomEvent("save_photo", getPageId(), eventMap);
                                                // From API 23, a missing write permission triggers a
                                                // request for write and read access with code 51 and
                                                // returns early; onRequestPermissionsResult performs
                                                // the save once both are granted.
                                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    int storagePermission = getActivity().getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getActivity().getPackageName());
                                                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 51);
                                                        return;
                                                    }
                                                }
                                                ImageFileUtil.saveImage(getActivity(), largeImageUrl);
                                            }
                                        } else if (getString(R.string.tag_image).equals(items.get(position))) {
                                            AnalyEventMap eventMap = new AnalyEventMap();
                                            eventMap.put("photo_id", photo.getPhoto_id());
                                            AnalyzeAgent.getInstance().onCustomEvent("event_click_image_ai", getPageId(), eventMap);
                                            TagImageActivity.startActivity(mContext, photo);
                                        } else if (getString(R.string.collect_image).equals(items.get(position)) ||
                                                getString(R.string.collect_cancel_image).equals(items.get(position))) {
                                            // Collect and uncollect both post the same
                                            // AddCollectEvent, which carries no photo data.
                                            EventBus.getDefault().post(new AddCollectEvent());
                                        } else if (getString(R.string.share_image).equals(items.get(position))) {
                                            EventBus.getDefault().post(new AddShareEvent());
                                        }
                                        AlertDialogUtil.dismissDialog();
                                    }
                                });

                        // Returning true consumes the long press.
                        return true;
                    }
                });
                // Remote images are scaled to fit exactly and cached in memory, unlike local
                // files.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.big_page_default)
                        .showImageOnFail(R.mipmap.big_page_error)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).build();
                ImageLoader.getInstance().displayImage(largeImageUrl, photoView, options);
            }
        }
        // Registered for every image, including those with a blank URL.
        photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                // Logs only after more than 1000 ms have passed since the last logged change, and
                // only then moves the timestamp, so a continuous pinch logs about once per second.
                if (System.currentTimeMillis() - lastMatrixChangeTime > 1000) {
                    Log.e("touch", "onMatrixChanged: " + (System.currentTimeMillis() - lastMatrixChangeTime));
                    lastMatrixChangeTime = System.currentTimeMillis();
                }

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the view each time the page pauses, the same call that resetPhotoView exposes to
        // the adapter.
        photoView.reset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 51 is the code used by the save action; results for any other code are ignored here.
        if (requestCode == 51) {
            // Write and read must both be granted, in the order they were requested. A denial, or
            // an interrupted request with an empty result array, shows a toast instead of saving.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ImageFileUtil.saveImage(getActivity(), largeImageUrl);
            } else {
                //提示用户
                ToastView.showAutoDismiss(getContext(), getString(R.string.no_storage_permission_to_share));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokedByOnResume) {
        super.onVisibleToUserChanged(isVisibleToUser, invokedByOnResume);
        // A visible page starts an analytics page view, and a hidden one ends it under
        // "details_gallery" with the photo id and label, so starts and ends alternate as
        // visibility flips.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyEventMap eventMap = new AnalyEventMap();
            eventMap.put("id", photoId);
            eventMap.put("title", label);
            AnalyzeAgent.getInstance().onPageEnd("details_gallery", label, eventMap);
        }
    }
}
