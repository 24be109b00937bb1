/*
 * Shows a web page in a WebView under a header bar, taking the page address and title from the
 * launch intent extras that startActivity sets. onCreate runs initParams and then initViews, which
 * builds the header, configures the WebView and loads the url. The custom client filters
 * navigation: phone links go to the dialer, links to another host open outside, and same-host
 * links stay in the WebView, some with a query flag added. A chrome client drives the progress
 * bar. Page visits are reported to the analytics agent on resume, pause and in-page navigation
 * through the shared pageTurnData map.
 */
package com.android.jiajuol.commonlib.pages;

import android.content.Context;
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

public class CommonWebViewActivity extends BaseActivity {

    private  MyWebView webView;
    private ProgressBar bar;

    private String url;
    private String title;

    /**
     * Event data passed to each onPageEnd report; its "url" entry is reset on resume and replaced
     * on each in-page navigation, so a report carries the last address seen.
     */
    private AnalyEventMap pageTurnData = new AnalyEventMap();

    @Override
    protected String getPageId() {
        return "webview_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // initParams must run before initViews, because initViews loads the url field that
        // initParams fills.
        initParams();
        initViews();
    }


    /**
     * The extra keys "url" and "title" must match the ones initParams reads.
     */
    public static void startActivity(Context cxt, String url, String title) {
        Intent i = new Intent(cxt, CommonWebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        cxt.startActivity(i);

    }

    private void initHead() {
        JLog.v(TAG, "initHead");

        int leftBtnRes = R.drawable.back_white;
        // Two app name values switch the back icon to the gray variant; every other value keeps
        // the white one.
        if(RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj"))
            leftBtnRes = R.drawable.back_gray;

        View headView = findViewById(R.id.head_view);
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);

        ImageView headLeftImg = (ImageView)findViewById(R.id.head_left_img);
        headLeftImg.setImageResource(leftBtnRes);
        headLeftImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        TextView headRightText = (TextView)findViewById(R.id.head_right_text);
        headRightText.setVisibility(View.GONE);

    }

    private void initParams() {
        // Expects the extras put by startActivity; an intent with no extras gives a null bundle
        // here.
        Bundle bundle = this.getIntent().getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");
    }
    private void initViews() {
        initHead();
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        initWebSetting();
        webView.loadUrl(url);
    }

    private void initWebSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置文本编码
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 支持缩放，默认为true。是下面那个的前提。
        webSettings.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);

        // Page scripts can reach a JavascriptInterface1 instance under the name "wjkjNative".
        webView.addJavascriptInterface(new JavascriptInterface1(this), "wjkjNative");

        webView.setWebViewClient(new WebViewClientCustom());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    private class WebViewClientCustom extends WebViewClient {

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
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Any URL containing "tel:" goes to the dialer with that text removed, so "tel:12345"
            // dials "12345"; returning true stops the WebView from loading it.
            if(url.contains("tel:")){
                AppUtil.dialPhoneNumber(getApplicationContext(), url.replace("tel:", ""));
                return true;
            }
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(CommonWebViewActivity.this.url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            if(url.contains("jm8")){
                if(!url.contains("flash=yes")){
                    url += (url.contains("?") ? "&" : "?") + "flash=yes";
                }
            }

            // Closes the analytics record for the page being left before the map's url is replaced
            // with the new target.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);


            pageTurnData.put("url", url);
            // The rewritten URL is loaded here, since falling through would let the WebView load
            // the request without the added flag.
            if(url.contains("jm8")){
                view.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Below 100 it is shown again only if it is INVISIBLE, so
            // after onPageFinished sets it GONE, later updates change its value while it stays
            // hidden.
            if (100 == newProgress) {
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


    @Override
    protected void onPause() {
        // The page is reloaded each time the activity pauses, before the page-end report is sent.
        webView.reload();
        super.onPause();

        AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Starts a new analytics page record and sets its url back to the address first loaded.
        AnalyzeAgent.getInstance().onPageStart();

        pageTurnData.put("url", url);
    }
}
