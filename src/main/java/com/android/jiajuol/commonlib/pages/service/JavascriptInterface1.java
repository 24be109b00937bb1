/*
 * Bridges a WebView's JavaScript to the host Activity: both methods parse a JSON object string
 * into a map and act on each entry. jumpTo opens a ServiceWebViewActivity or sends a local
 * broadcast, and logEvent reports analytics events.
 */
package com.android.jiajuol.commonlib.pages.service;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.UmengEventUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * web接口
 */

public class JavascriptInterface1 {

    private Activity activity;
    /**
     * When true, jumpTo finishes the host activity right after starting the new page; the
     * single-argument constructor leaves it false.
     */
    private Boolean isFinishPage = false;
    public JavascriptInterface1(Activity activity) {
        this.activity = activity;
    }

    public JavascriptInterface1(Activity activity, Boolean isFinishPage) {
        this.activity = activity;
        this.isFinishPage = isFinishPage;
    }

    @JavascriptInterface
    public void jumpTo(String jumpInfo) {
        Map mapObject = JsonConverter.parseObjectFromJsonString(jumpInfo, Map.class);
        if (mapObject != null && !mapObject.isEmpty()) {
            Set<Map.Entry> set = mapObject.entrySet();
            for (Iterator<Map.Entry> it = set.iterator(); it.hasNext(); ) {
                Map.Entry entry = it.next();
                // A key matches when it is a substring of this literal, so a key "wjapp_open_url"
                // is accepted, and its value becomes the page URL.
                if ("wjapp_open_urlstring".contains(entry.getKey().toString())) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ServiceWebViewActivity.class);
                    intent.putExtra("url", entry.getValue().toString());
                    intent.putExtra("isFirstWebView", true);
                    activity.startActivity(intent);
                    if (isFinishPage) {
                        activity.finish();
                    }
                } else if ("wjapp_backapp".contains(entry.getKey().toString())) {
                    // The action is the package name with this suffix appended;
                    // LocalBroadcastManager delivers it only to receivers registered in this
                    // process.
                    Intent intent = new Intent(activity.getPackageName() + "wjapp_backapp");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
        }
    }

    @JavascriptInterface
    public void logEvent(String eventInfo) {
        Map mapObject = JsonConverter.parseObjectFromJsonString(eventInfo, Map.class);
        if (mapObject != null && !mapObject.isEmpty()) {
            Set<Map.Entry> set = mapObject.entrySet();
            for (Map.Entry entry : set) {
                // Only keys are used, as event ids; the values in the JSON are ignored.
                UmengEventUtil.onEvent(activity, entry.getKey().toString());
            }
        }
    }
}
