/*
 * WebView that applies one fixed set of settings in its only constructor and can stop its parent
 * from intercepting touches. The settings turn on JavaScript, DOM storage, geolocation and zoom,
 * bypass the cache, and on API 21 or later block cross-origin access from file URLs and accept
 * third-party cookies for this view.
 */
package com.android.jiajuol.commonlib.pages.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 自定义WebView;
 */

public class MyWebView extends WebView {
    /**
     * Read on every touch dispatch; set through setHorizontalScroll.
     */
    boolean isScroll = false;

    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();

    }

    private void initWebViewSettings() {
        WebSettings mWebSettings = getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置js可以直接打开窗口，如window.open()，默认为false
        mWebSettings.setAllowFileAccess(true);                       // 设置是否允许webview使用File协议,
        mWebSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);          //支持内容重新布局,一共有四种方式
        mWebSettings.setSupportZoom(true);                           // 支持缩放，默认为true,是setBuiltInZoomControls的前提
        mWebSettings.setBuiltInZoomControls(true);                   // 设置内置的缩放控件。若为false，则该WebView不可缩放,这个不影响webview中button的事件，就是不能缩放页面
        mWebSettings.setUseWideViewPort(true);                       // 设置此属性，可任意比例缩放。大视图模式
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        // 不使用缓存:
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 5.0以上禁止file URL跨域访问并接受第三方Cookie
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            // Third-party cookie acceptance is set per WebView instance, so passing this affects
            // only this view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The request is repeated on each dispatched event while the flag is true; with it false
        // the parent may intercept as usual.
        if (isScroll) {
            // 告诉父View我的事件你不用处理
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setHorizontalScroll(final Boolean isScroll) {
        this.isScroll = isScroll;
    }
}
