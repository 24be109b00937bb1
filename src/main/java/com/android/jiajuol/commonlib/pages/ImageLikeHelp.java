/*
 * Toggles the liked state of a photo for the logged-in user. likePhoto sends a user who is not
 * logged in to the login screen; otherwise the locally stored liked set decides whether the add or
 * the remove request of MineBiz is sent. Both requests follow the same pattern: the like view
 * becomes unclickable when the subscription starts and clickable again on completion or error. On
 * a success code the local liked set is updated, an AddFavNumGalleryEvent carrying +1 or -1 is
 * posted, an analytics event is logged and a toast is shown.
 */
package com.android.jiajuol.commonlib.pages;

import android.content.Context;
import android.view.View;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * 图片喜欢 功能通用 辅助类
 * <p>
 * 步骤：
 * （1）使用new ImageLikeHelp(context, img_love, pageId)
 * （2）调用 likePhoto()  方法
 * <p>
 * 简单说：就调用一个方法
 */
public class ImageLikeHelp {

    private Context mContext;
    /**
     * View whose clickability is switched off while a request is in flight, so repeated taps are
     * ignored.
     */
    private View img_love;
    /**
     * Page id passed with every analytics event.
     */
    private String pageId;

    public ImageLikeHelp(Context mContext, View img_love, String pageId) {
        this.mContext = mContext;
        this.img_love = img_love;
        this.pageId = pageId;
    }


    /**
     * 喜欢图片操作
     *
     * @param photoId
     * @param title
     */
    private void addFavouritePhoto(final String photoId, final String title) {
        // The analytics payload is built before the request so the callback can send it; type is
        // "add" here and "remove" in the removal path.
        final AnalyEventMap eventData = new AnalyEventMap();
        eventData.put("id", photoId);
        eventData.put("type", "add");
        eventData.put("title", title);
        new MineBiz(mContext.getApplicationContext()).addFavouritePhoto(photoId, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                img_love.setClickable(true);
            }

            @Override
            public void onError(Throwable e) {
                img_love.setClickable(true);
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // Only code "1000" changes local state; the stored liked set must change together
                // with the +1 event so that the next tap takes the remove path.
                if ("1000".equals(baseResponse.getCode())) {
                    AnalyzeAgent.getInstance().onCustomEvent("collection_photo", pageId, eventData);
                    PhotoLoveSPUtil.putOnePhoto(mContext.getApplicationContext(), photoId);
                    EventBus.getDefault().post(new AddFavNumGalleryEvent(photoId, 1));
                    ToastView.showAutoDismiss(mContext, mContext.getResources().getString(R.string.add_love_photo_success));
                } else if (baseResponse.getCode().equals("1002")) {
                    LoginActivity.startActivityWithForceExit(mContext);
                    String message = baseResponse.getDescription();
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), "" + message);
                }
            }

            @Override
            public void onStart() {
                // Runs before the request is sent, so taps on the view are ignored until
                // onCompleted or onError restores it.
                img_love.setClickable(false);
            }
        });
    }

    /**
     * 处理喜欢
     *
     * @param photoId
     * @param title
     */
    private void doLikePhoto(String photoId, String title) {
        // The choice depends only on the local liked set, not on the server, so each tap flips
        // whatever state is stored there.
        if (PhotoLoveSPUtil.isPhotoLoved(mContext.getApplicationContext(), photoId)) {
            removeFavouritePhoto(photoId, title);
        } else {
            addFavouritePhoto(photoId, title);
        }
    }

    /**
     * 取消喜欢操作
     *
     * @param photoId
     * @param title
     */
    private void removeFavouritePhoto(final String photoId, final String title) {
        final AnalyEventMap eventData = new AnalyEventMap();
        eventData.put("id", photoId);
        eventData.put("type", "remove");
        eventData.put("title", title);
        new MineBiz(mContext.getApplicationContext()).removeFavouritePhoto(photoId, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                img_love.setClickable(true);
            }

            @Override
            public void onError(Throwable e) {
                img_love.setClickable(true);
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                if ("1000".equals(baseResponse.getCode())) {
                    AnalyzeAgent.getInstance().onCustomEvent("collection_photo", pageId, eventData);
                    PhotoLoveSPUtil.removeOnePhoto(mContext.getApplicationContext(), photoId);
                    // Posts -1 as the opposite of the +1 sent on add, so listeners receive the
                    // matching change in count.
                    EventBus.getDefault().post(new AddFavNumGalleryEvent(photoId, -1));
                    ToastView.showAutoDismiss(mContext, mContext.getResources().getString(R.string.remove_love_photo_success));
                } else if (baseResponse.getCode().equals("1002")) {
                    LoginActivity.startActivityWithForceExit(mContext);
                    String message = baseResponse.getDescription();
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), "" + message);
                }
            }

            @Override
            public void onStart() {
                img_love.setClickable(false);
            }
        });
    }

    /**
     * 对于photo图片的喜欢的事件处理
     */
    public void likePhoto(String photoId, String title) {
        // Login is checked before any request; a guest is only sent to login, and the tap is not
        // repeated after logging in.
        if (LoginUtil.isUserLogin(mContext.getApplicationContext())) {
            doLikePhoto(photoId, title);
        } else {
            LoginActivity.startActivity(mContext);
        }
    }

}
