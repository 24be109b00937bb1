/*
 * Provides a process-wide singleton that sends push-notification requests through a Retrofit
 * service built from NotificationCommonApi. Each public request method stamps an "action" value
 * into its parameter map, calls the inherited unsubscribe(), and stores the new Rx subscription in
 * the shared subscription field. Because of this, only the most recent request is held in that
 * field. Work runs on the io scheduler and results are delivered on the Android main thread.
 * sendNotifyPushClick also logs a custom analytics event before it sends its request.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.PushMessage;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

public class NotificationCommonBiz extends BaseBiz
{
    /**
     * Created lazily by getInstance and never reset, so the Context passed on the first call is
     * the one the instance keeps.
     */
    private static NotificationCommonBiz singleton = null;
    private NotificationCommonApi notificationCommonApi;

    private NotificationCommonBiz(Context context)
    {
        super(context);

        // The field is always null at this point in a fresh instance, so the Retrofit proxy is
        // created exactly once per singleton.
        if (notificationCommonApi == null)
            notificationCommonApi = retrofit.create(NotificationCommonApi.class);
    }

    /**
     * Double-checked locking means construction happens at most once under the class lock. Later
     * callers get the same instance whatever Context they pass.
     */
    public static NotificationCommonBiz getInstance(Context context)
    {
        if (singleton == null) {
            synchronized (NotificationCommonBiz.class) {
                if (singleton == null) {
                    singleton = new NotificationCommonBiz(context);
                }
            }
        }
        return singleton;
    }

    public void getPushMessageList(Map<String, String> params, Observer<BaseResponse<BaseListResponseData<PushMessage>>> subscriber)
    {
        // The caller's map is modified in place, and any "action" key it already held is
        // overwritten.
        params.put("action", "get_push_message_list");
        // Clears the previous shared subscription before reassigning it. Starting this request
        // therefore supersedes whichever request this object started before.
        unsubscribe();
        subscription = notificationCommonApi.getPushMessageList(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Records the click in analytics and sends it to the server. Only the extra string is sent,
     * under the action notify_push_click.
     */
    public void sendNotifyPushClick(String extra)
    {
        Map<String, String> params = new HashMap<>();
        params.put("action", "notify_push_click");
        params.put("extra", extra);

        AnalyEventMap analyEventMap = new AnalyEventMap();
        analyEventMap.put("extra", extra);
        // The analytics event is logged before the network call, so it is recorded even if the
        // request later fails.
        AnalyzeAgent.getInstance().onCustomEvent("__sys_push_msg", "", analyEventMap);

        unsubscribe();
        subscription = notificationCommonApi.sendNotifyPushClick(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {

                    }
                });
    }

    public void updatePushMsg(Map<String, String> params, Observer<BaseResponse> subscriber)
    {
        // As in the other request methods, the action value replaces any caller-supplied action in
        // the same map.
        params.put("action", "update_push_message");
        unsubscribe();
        subscription = notificationCommonApi.updatePushMsg(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void userPushMsg(Map<String, String> params, Observer<BaseResponse<BaseListResponseData<Photo>>> subscriber)
    {
        // The action string here differs from the method name, so look for user_push_msg_item_view
        // when matching server logs.
        params.put("action", "user_push_msg_item_view");
        unsubscribe();
        subscription = notificationCommonApi.userPushMsg(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    public void getUserPushPhotoList(Map<String, String> params, Observer<BaseResponse<BaseListResponseData<Photo>>> subscriber)
    {
        params.put("action", "get_user_push_photo_list");
        unsubscribe();
        subscription = notificationCommonApi.getUserPushPhotoList(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getUserPushSubjectList(Map<String, String> params, Observer<BaseResponse<BaseListResponseData<DecorationCase>>> subscriber)
    {
        params.put("action", "get_user_push_subject_list");
        unsubscribe();
        subscription = notificationCommonApi.getUserPushSubjectList(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
