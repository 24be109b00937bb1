// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): events are only logged in debug mode.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void onEvent(Context context, String eventId) {
        if (debug) {
            Log.d("MobclickAgent", "event " + eventId);
        }
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    /**
     * Empty here; Umeng's onResume and onPause time the user's session.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
