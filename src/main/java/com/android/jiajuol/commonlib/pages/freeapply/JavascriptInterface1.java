/*
 * Exposes two methods to JavaScript in a WebView. Each takes a JSON object string and acts on its
 * keys. jumpTo only acts on the back-app key, which it turns into a local broadcast. logEvent
 * reports each key as an analytics event.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.UmengEventUtil;

import java.util.Map;

public class JavascriptInterface1 {

	private Activity activity;
	private static final int REQUEST_EXTERNAL_STORAGE_CODE = 136;

	public JavascriptInterface1(Activity activity) {
		this.activity = activity;
	}

	// 页面内跳转
	@JavascriptInterface
	public void jumpTo(String params) {
		// A null result or an empty map means nothing happens.
		Map map = JsonConverter.parseObjectFromJsonString(params, Map.class);
		if (map != null && !map.isEmpty()) {
			for (Object obj : map.entrySet()) {
				Map.Entry entry = (Map.Entry) obj;
				// Each key is tested as a substring of these literal names, in this order, and the
				// first branch that matches wins; only the back-app branch does anything.
				if ("service_customer".contains(entry.getKey().toString())) {
					// not handled
				} else if ("wjapp_download_image".contains(entry.getKey().toString())) {
					// not handled
				} else if ("wjapp_backapp".contains(entry.getKey().toString())) { // 退出跳转
					// The action is the package name followed directly by "wjapp_backapp", so a
					// receiver must register that exact string with LocalBroadcastManager to get
					// it.
					Intent intent = new Intent(activity.getPackageName() + "wjapp_backapp");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				} else if ("wjapp_open_urlstring".contains(entry.getKey().toString())) {
					// not handled
				}
			}
		}
	}

	@JavascriptInterface
	public void logEvent(String params) {
		Map map = JsonConverter.parseObjectFromJsonString(params, Map.class);
		if (map != null && !map.isEmpty()) {
			for (Object obj : map.entrySet()) {
				Map.Entry entry = (Map.Entry) obj;
				// Only the keys are used, each sent as one event id; values are ignored.
				UmengEventUtil.onEvent(activity, entry.getKey().toString());
			}
		}
	}
}
