/*
 * Shows one web page in a WebView under a header bar, with a progress bar and a retry text, and
 * routes taps on links away from it. onCreate reads the url and a flag from the intent extras,
 * builds the header, configures the WebView and loads lastUrl. The web client records load errors
 * in isLoadError, so onPageFinished only reveals the page when no error came in since the last
 * onPageStarted. The chrome client drives the progress bar and title and sends file picks to the
 * system chooser, whose result comes back through onActivityResult to the stored upload callback.
 * Analytics page start and end are reported in onResume and onPause.
 */
package com.android.jiajuol.commonlib.pages.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.MyWebView;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.AppUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

@SuppressLint("SetJavaScriptEnabled")
public class ServiceWebViewActivity extends BaseActivity {

    private ProgressBar bar;
    private MyWebView webView;
    private HeadView headView;
    private TextView tv_rerfesh;

    /**
     * Set by the error callbacks and reset on each page start; it decides whether onPageFinished
     * shows the page or leaves the retry text visible.
     */
    private boolean isLoadError;
    /**
     * Read once from the extras and passed only to the JavaScript bridge object.
     */
    private boolean isFirstWebView;

    /**
     * The url this screen was opened with; it is reloaded on retry, compared against in
     * shouldOverrideUrlLoading and sent with the page-end event.
     */
    private String lastUrl = "";
    private static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending single-Uri upload callback from the openFileChooser overloads; it is answered and
     * cleared in uploadImgFromSysPhotos.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array upload callback from onShowFileChooser; it is answered and cleared the
     * same way.
     */
    private ValueCallback<Uri[]> mValueCallback;
    private int selectImgMax = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_web_view);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // Params must be read before the views, because initViews loads lastUrl straight away.
        this.initParams();
        this.initViews();
    }

    private void initParams() {
        // Assumes the launching intent carries extras with a "url" entry.
        Bundle bundle = getIntent().getExtras();
        lastUrl = bundle.getString("url");
        JLog.e(TAG, "url:" + lastUrl);
        isFirstWebView = bundle.getBoolean("isFirstWebView", false);
    }

    /**
     * Gives an empty string until the WebView has been found, then the WebView's current url,
     * which can differ from lastUrl.
     */
    public String getWebViewUrl() {
        String url = "";
        if (webView != null) {
            return webView.getUrl();
        }
        return url;
    }

    private void initViews() {
        initHead();
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) this.findViewById(R.id.myWebView);
        tv_rerfesh = (TextView)findViewById(R.id.tv_rerfesh);
        tv_rerfesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always reloads the starting url, not the page that failed.
                webView.loadUrl(lastUrl);
            }
        });
        // Settings and clients are installed before the first load so the first page already runs
        // with them.
        initWebSetting();

        webView.loadUrl(lastUrl);
    }

    /**
     * maxCount is not read, and the chooser offers any openable image type.
     */
    private void goToPhotos(int maxCount) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        headView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        int back_icon = R.drawable.back_white;
        // Only the app name "zxtk" swaps the white back icon for the gray one.
        if (RunTimeConstant.APP_NAME.equals("zxtk")) {
            back_icon = R.drawable.back_gray;
        }
        headView.setLeftBtn(back_icon, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View btn) {
                ServiceWebViewActivity.this.finish();
            }
        });

        headView.setRightOneBtn(R.drawable.phone, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View btn) {
                AnalyEventMap map = new AnalyEventMap();
                map.put("type", "service");
                AnalyzeAgent.getInstance().onCustomEvent("service_call_phone", getPageId(), map);
                UmengEventUtil.onEvent(ServiceWebViewActivity.this, "Z0301");
                // Logs the call to both analytics services first, then dials the number stored in
                // the saved app info.
                AppUtil.dialPhoneNumber(getApplicationContext(), AppInfoSPUtil.getAppInfo(ServiceWebViewActivity.this).getApp_tel());
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void initWebSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        //关闭webview中缓存
        //设置webview缓存的使用模式;
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 屏幕自适应网页,如果网页page设置了meta标签的话，页面被放大缩小时就依据加载的页面而定
        webView.addJavascriptInterface(new JavascriptInterface1(this, isFirstWebView), "wjkjNative");

        // The web client handles errors and link routing; the chrome client handles progress,
        // title and file choosing.
        webView.setWebViewClient(new WebViewClientCustom());
        webView.setWebChromeClient(new MyWebChromeClient());

    }

    private class WebViewClientCustom extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A main-frame error after onPageStarted keeps the WebView hidden and the retry text
            // shown, while the progress bar is still removed.
            if (!isLoadError) {
                webView.setVisibility(View.VISIBLE);
                tv_rerfesh.setVisibility(View.GONE);
            }
            bar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoadError = false;
            // Runs a script that sets isapp=1 in the page that is starting.
            webView.loadUrl("javascript:isapp=1");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isLoadError = true;
            webView.setVisibility(View.INVISIBLE);
            tv_rerfesh.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors for subresources such as images are ignored, so only a failed main document
            // triggers the retry view.
            if (!request.isForMainFrame()) {
                return;
            }
            isLoadError = true;
            webView.setVisibility(View.INVISIBLE);
            tv_rerfesh.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                AppUtil.dialPhoneNumber(getApplicationContext(), url.replace("tel:", ""));
            } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(lastUrl).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                // Same host but a different url gets its own screen, so the back button returns to
                // this page.
                if (!url.equals(lastUrl)) {
                    Intent webIntent = new Intent(ServiceWebViewActivity.this, ServiceWebViewActivity.class);
                    webIntent.putExtra("url", url);
                    startActivity(webIntent);
                }
            }
            return true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams
                fileChooserParams) {
            // The callback is kept until the chooser result arrives in onActivityResult.
            mValueCallback = filePath;
            // Keeps selectImgMax at least 1 before the chooser is launched.
            selectImgMax = selectImgMax > 1 ? selectImgMax : 1;
            goToPhotos(selectImgMax);

            return true;
        }

        /**
         * These overloads are not overrides; all of them store the single-Uri callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            selectImgMax = 1;
            goToPhotos(selectImgMax);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden as INVISIBLE; a lower value shows it again only from
            // INVISIBLE, and then updates the progress.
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

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            JLog.d("ANDROID_LAB", "TITLE=" + title);
            // The header title follows the title of each loaded page.
            headView.setTitle(title);
        }
    }

    private void uploadImgFromSysPhotos(int resultCode, Intent data) {
        // The single-Uri callback takes precedence; it receives null when the pick was cancelled
        // or had no data.
        if (mUploadMessage != null) {
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (mValueCallback != null) {
            // The array callback gets the picked Uri, or an empty array instead of a null entry
            // when nothing was picked.
            Uri[] result = {null};
            if (data != null && resultCode == RESULT_OK) {
                result[0] = data.getData();
            }
            if (result[0] != null) {
                mValueCallback.onReceiveValue(result);
            } else {
                mValueCallback.onReceiveValue(new Uri[]{});
            }
            // Clearing after answering means each callback gets exactly one value, and a later
            // result finds no stale receiver.
            mValueCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with other request codes are dropped without calling super.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            uploadImgFromSysPhotos(resultCode, intent);
        }
    }

    @Override
    protected String getPageId() {
        return "webview_detail";
    }

    @Override
    protected void onPause() {
        // The page-end event is sent before super.onPause and carries the starting url, not the
        // url currently shown.
        AnalyEventMap map = new AnalyEventMap();
        map.put("url", lastUrl);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), map);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }
}
