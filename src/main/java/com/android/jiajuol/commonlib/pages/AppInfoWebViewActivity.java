/*
 * Shows either the registration note or the user policy page in a WebView, chosen by the isRegNote
 * intent extra. The URL and title come from cached AppUrlInfo held by AppInfoSPUtil. When the
 * cache has nothing, IntegratedServiceBiz fetches the data and a callback reads the cache again.
 * That callback then sets the title and loads the page. A progress bar follows page loading and is
 * hidden once loading finishes.
 */
package com.android.jiajuol.commonlib.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.AppUrlInfo;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.MyWebView;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

public class AppInfoWebViewActivity extends BaseActivity {

    private  MyWebView webView;
    private ProgressBar bar;
    private HeadView headView;

    private String url;
    private String title;
    private boolean isRegNote;

    @Override
    protected String getPageId() {
        // Returns null, so no page id is given to whatever BaseActivity does with page ids.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_note_web_view);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        initParams();
        initViews();
    }


    /**
     * Launch helper that sets the extra initParams reads. Pass true for the registration note and
     * false for the user policy.
     */
    public static void startActivity(Activity activity, boolean isRegNote)
    {
        Intent intent = new Intent(activity, AppInfoWebViewActivity.class);
        intent.putExtra("isRegNote", isRegNote);
        activity.startActivity(intent);
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setRightTextGone();
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        headView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        int leftBtnRes = R.drawable.back_white;
        // Only the app named zxtk gets the gray back icon here.
        if(RunTimeConstant.APP_NAME.equals("zxtk"))
            leftBtnRes = R.drawable.back_gray;
        headView.setLeftBtn(leftBtnRes, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initParams() {
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra defaults to true, so the registration note is shown.
            isRegNote = intent.getBooleanExtra("isRegNote",true);
        }

    }
    private void initViews() {
        initHead();
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        initWebSetting();

        // Both branches follow the same pattern: use the cached info if present, otherwise fetch
        // it and finish in the callback.
        if(isRegNote){
            AppUrlInfo regInfo = AppInfoSPUtil.getRegInfo(getApplicationContext());
            if(regInfo == null){
                IntegratedServiceBiz biz = new IntegratedServiceBiz(getApplicationContext());
                // The callback does not use its own result. It re-reads the cache, which implies
                // fetchRegNote stores the info before running it. If the cache is still empty,
                // nothing is loaded and the title stays unset.
                biz.fetchRegNote(new Runnable() {
                    @Override
                    public void run() {
                        AppUrlInfo regInfo = AppInfoSPUtil.getRegInfo(getApplicationContext());
                        if(regInfo != null) {
                            url = regInfo.getUrl();
                            title = regInfo.getTitle();
                            headView.setTitle(title);
                            webView.loadUrl(url);
                        }
                    }
                });
                // Returns early so the shared title and load steps below never run with a null url
                // and title while the fetch is pending.
                return;
            }
            url = regInfo.getUrl();
            title = regInfo.getTitle();

        }else{
            AppUrlInfo policyInfo = AppInfoSPUtil.getPolicyInfo(getApplicationContext());
            if(policyInfo == null){
                IntegratedServiceBiz biz = new IntegratedServiceBiz(getApplicationContext());
                // Same re-read-from-cache pattern as the registration note, using the policy
                // entry.
                biz.fetchUserPolicy(new Runnable() {
                    @Override
                    public void run() {
                        AppUrlInfo policyInfo = AppInfoSPUtil.getPolicyInfo(getApplicationContext());
                        if(policyInfo != null) {
                            url = policyInfo.getUrl();
                            title = policyInfo.getTitle();
                            headView.setTitle(title);
                            webView.loadUrl(url);
                        }
                    }
                });
                return;
            }
            url = policyInfo.getUrl();
            title = policyInfo.getTitle();
        }
        // Reached only when cached info existed, so url and title were set synchronously above.
        headView.setTitle(title);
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

        webView.setWebViewClient(new WebViewClientCustom());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    private class WebViewClientCustom extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar completely once the page finishes, in addition to the progress
            // handler's own hiding.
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

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is made invisible at 100% and shown again below 100%.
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
        // Reloads the WebView each time the activity pauses.
        webView.reload();
        super.onPause();

    }


}
