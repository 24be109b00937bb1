/*
 * Toggles whether the signed-in user has favourited a decoration case, and keeps the local record
 * and any listeners in step with the server. likeSubject is the entry point: it sends users who
 * are not signed in to the login screen, and otherwise doLikeSubject picks the add or remove path
 * from the locally stored state. Both paths send a MineBiz request whose subscriber locks the
 * tapped view while the request runs. On success each path logs an analytics event, updates the
 * local store, posts an AddFavNumCaseEvent and shows a toast. The context and pageId given to the
 * constructor are shared by every call.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.content.Context;
import android.view.View;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class AddOrRemoveCaseFavourite {

    private Context context;
    /**
     * Page id attached to the "collection_case" analytics event, so each event is tied to the
     * screen that created this helper.
     */
    private String pageId;

    public AddOrRemoveCaseFavourite(Context context, String pageId) {
        this.context = context;
        this.pageId = pageId;
    }

    private void doLikeSubject(final String subjectId, String title, final View imgView) {
        // The direction depends only on the locally stored flag, so a case marked as loved in
        // SubjectLoveSPUtil always triggers a remove request.
        if (SubjectLoveSPUtil.isSubjectLoved(context.getApplicationContext(), subjectId)) {
            removeFavouriteSubject(subjectId, title, imgView);
        } else {
            addFavouriteSubject(subjectId, title, imgView);
        }
    }

    private void addFavouriteSubject(final String subjectId, String title, final View imgView) {
        // Built before the request and captured as final so the callback can send it; it is only
        // reported when the server answers "1000".
        final AnalyEventMap eventData = new AnalyEventMap();
        eventData.put("id", subjectId);
        eventData.put("type", "add");
        eventData.put("title", title);
        UmengEventUtil.onEvent(context, "CASE_LIST_FAV_CLICK");
        Map<String, String> params = new HashMap<>();
        params.put("action", "user_subject_add");
        params.put("subject_id", subjectId);
        params.put("user_base_id", LoginUtil.getUserId(context.getApplicationContext()));
        // The view is made unclickable in onStart and clickable again in onCompleted or onError,
        // so extra taps cannot start a second request while one is pending.
        new MineBiz(context.getApplicationContext()).addFavouriteSubject(params, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                imgView.setClickable(true);
            }

            @Override
            public void onError(Throwable e) {
                imgView.setClickable(true);
                ToastView.showNetWorkExceptionAutoDissmiss(context.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse baseBean) {
                // "1000" updates local state, posts a +1 event and shows a toast. "1002" starts
                // the login screen in force-exit mode and shows the server description. Any other
                // code changes nothing beyond unlocking the view.
                if ("1000".equals(baseBean.getCode())) {
                    AnalyzeAgent.getInstance().onCustomEvent("collection_case", pageId, eventData);
                    SubjectLoveSPUtil.putOneSubject(context.getApplicationContext(), subjectId);
                    // The +1 delta lets subscribers raise the displayed favourite count for this
                    // subject without refetching it.
                    EventBus.getDefault().post(new AddFavNumCaseEvent(subjectId,1));
                    ToastView.showAutoDismiss(context, context.getResources().getString(R.string.add_love_photo_success));
                } else if (baseBean.getCode().equals("1002")) {
                    LoginActivity.startActivityWithForceExit(context);
                    ToastView.showAutoDismiss(context.getApplicationContext(), "" + baseBean.getDescription());
                }
            }

            @Override
            public void onStart() {
                imgView.setClickable(false);
            }
        });
    }

    private void removeFavouriteSubject(final String subjectId, String title, final View imgView) {
        final AnalyEventMap eventData = new AnalyEventMap();
        eventData.put("id", subjectId);
        eventData.put("type", "remove");
        eventData.put("title", title);
        Map<String, String> params = new HashMap<>();
        params.put("action", "user_subject_del");
        params.put("subject_id", subjectId);
        params.put("user_base_id", LoginUtil.getUserId(context));
        new MineBiz(context.getApplicationContext()).removeFavouriteSubject(params, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                imgView.setClickable(true);
            }

            @Override
            public void onError(Throwable e) {
                imgView.setClickable(true);
                ToastView.showNetWorkExceptionAutoDissmiss(context.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse baseBean) {
                if ("1000".equals(baseBean.getCode())) {
                    AnalyzeAgent.getInstance().onCustomEvent("collection_case", pageId, eventData);
                    SubjectLoveSPUtil.removeOneSubject(context.getApplicationContext(), subjectId);
                    // Mirrors the add path with a -1 delta, so subscribers lower the count by one.
                    EventBus.getDefault().post(new AddFavNumCaseEvent(subjectId,-1));
                    ToastView.showAutoDismiss(context, context.getResources().getString(R.string.remove_love_photo_success));
                } else if (baseBean.getCode().equals("1002")) {
                    LoginActivity.startActivityWithForceExit(context);
                    ToastView.showAutoDismiss(context.getApplicationContext(), "" + baseBean.getDescription());
                }
            }

            @Override
            public void onStart() {
                imgView.setClickable(false);
            }
        });
    }

    /**
     * subjectName is used only as the "title" value in analytics, and view is the control that
     * gets locked during the request.
     */
    public void likeSubject(String subjectId, String subjectName, View view) {
        if (LoginUtil.isUserLogin(context.getApplicationContext())) {
            doLikeSubject(subjectId, subjectName, view);
        } else {
            LoginActivity.startActivity(context);
        }
    }

}
