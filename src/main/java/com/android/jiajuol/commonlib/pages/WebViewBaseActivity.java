/*
 * Shows one web page in an activity. The url comes from the launching intent's extras; the WebView
 * is set up with JavaScript, a "wjkjNative" bridge and two callback classes, then loads that url.
 * Loading progress drives the progress bar. Tapped links go to the dialer, to an outside viewer
 * for another host, or stay in this view. Page-view analytics start in onResume and end in onPause
 * and on each same-host navigation, reusing pageTurnData for the current url. Subclasses supply
 * goMain.
 */
package com.android.jiajuol.commonlib.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.freeapply.JavascriptInterface1;
import com.android.jiajuol.commonlib.pages.views.MyWebView;
import com.android.jiajuol.commonlib.util.AppUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

public abstract class WebViewBaseActivity extends BaseActivity {

    private ProgressBar bar;
    private MyWebView webView;
    private String url;
    private String title;

    /**
     * Shared by onResume, onPause and shouldOverrideUrlLoading; its "url" entry names the page
     * whose end is reported next.
     */
    private AnalyEventMap pageTurnData = new AnalyEventMap();

    @Override
    protected String getPageId() {
        return "webview_detail";
    }

    /**
     * Called after the view is cleared to about:blank, from the header text or when back history
     * is empty.
     */
    public abstract void goMain();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // initParams must run first, because initViews loads the url field; the launching intent
        // is expected to carry extras with a "url" string.
        initParams();
        initViews();
    }

    /**
     * 初始化传递过来的参数
     */
    private void initParams() {
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");
    }

    /**
     * 初始化所有的View
     */
    private void initViews() {
        initHead();
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        // Settings, bridge and clients are installed before loadUrl, so the first page already
        // gets them.
        initWebSetting();
        webView.loadUrl(url);
    }

    /**
     * 初始化头部View
     */
    private void initHead() {
        JLog.v(TAG, "initHead");
        View view_head = findViewById(R.id.head_view);
        view_head.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        ImageView img_left = (ImageView) findViewById(R.id.head_left_img);

        img_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });

        TextView tv_fixed = (TextView) findViewById(R.id.head_right_text);
        tv_fixed.setTextColor(getResources().getColor(RunTimeConstant.HEADTEXTCOLOR));
        tv_fixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blanks the page before leaving, whatever its history.
                webView.loadUrl("about:blank");
                goMain();
            }
        });

    }


    // 初始化web设置
    private void initWebSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        JavascriptInterface1 ji = new JavascriptInterface1(this);
        webView.addJavascriptInterface(ji, "wjkjNative");// js 中通过 wjkjNative 调用原生方法
        WebViewClientCustom webViewClientCustom = new WebViewClientCustom();
        webView.setWebViewClient(webViewClientCustom);
        MyWebChromeClient webChromeClientCustom = new MyWebChromeClient();
        webView.setWebChromeClient(webChromeClientCustom);

    }

    @Override
    protected void onPause() {
        webView.reload();
        super.onPause();
        // Ends the analytics page under whichever url pageTurnData last recorded.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
        // Records the starting url, not the page shown, so the next page end after a resume is
        // reported under the starting url.
        pageTurnData.put("url", this.url);
    }

    private class MyWebChromeClient extends WebChromeClient {

        public MyWebChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only an INVISIBLE bar is shown again; the GONE state set by onPageFinished is left
            // unchanged here.
            if (newProgress == 100) {
                bar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == bar.getVisibility()) {
                    bar.setVisibility(View.VISIBLE);
                }
                bar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class WebViewClientCustom extends WebViewClient {

        public WebViewClientCustom() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            bar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load when an SSL error occurs.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matches "tel:" anywhere in the url and strips every occurrence, e.g. "tel:10086"
            // dials "10086"; returning true keeps the WebView from loading it.
            if (url.contains("tel:")) {
                AppUtil.dialPhoneNumber(WebViewBaseActivity.this.getApplicationContext(), url.replace("tel:", ""));
                return true;
            } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewBaseActivity.this.url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else {
                if (url.contains("jm8") && !url.contains("flash=yes")) {
                    url = url + (url.contains("?") ? "&" : "?") + "flash=yes";
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);
                    pageTurnData.put("url", url);
                    view.loadUrl(url);
                    return true;
                }
                // Same-host link: closes the current analytics page and records the new url, then
                // lets the WebView load it through the default result.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);
                pageTurnData.put("url", url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * 网页可后退时后退，否则清空页面并跳转到主页面
     */
    private void skipToMain() {
        // The back arrow walks the page history first and leaves only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.loadUrl("about:blank");
            goMain();
        }
    }

}
