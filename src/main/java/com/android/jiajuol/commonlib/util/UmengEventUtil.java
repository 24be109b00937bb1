/*
 * Forwards a custom event id, with its context, to the Umeng MobclickAgent analytics SDK.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟自定义事件统计
 */
public class UmengEventUtil {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
