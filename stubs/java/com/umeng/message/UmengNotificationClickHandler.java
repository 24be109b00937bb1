// Stand-in for the Umeng push click handler (com.umeng.message.UmengNotificationClickHandler):
// a plain base that the app overrides.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** A tapped notification; only custom messages are used by this app. */
    public void handleMessage(Context context, UMessage msg) {
        // Unlike the SDK, any other after_open value does nothing here.
        if ("go_custom".equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    public void dismissNotification(Context context, UMessage msg) {
    }
}
