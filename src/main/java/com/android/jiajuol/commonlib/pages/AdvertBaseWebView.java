/*
 * Runs a full-screen launch advertisement in a WebView, with a countdown that leaves for the main
 * screen on its own. onCreate reads the URL and the duration from the intent, then starts the page
 * load and a one-second Handler tick that decrements recLen. When the tick reaches zero and no
 * stop was requested, goMian is called and the activity finishes. Link taps, the skip button and
 * stopCountDown all share the isShutTime flag, so a user action cancels the automatic exit.
 * Subclasses supply the navigation targets, goDetailWebView and goMian.
 */
package com.android.jiajuol.commonlib.pages;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.MyWebView;
import com.android.jiajuol.commonlib.util.AppUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import org.apache.commons.lang3.StringUtils;

public abstract class AdvertBaseWebView extends BaseActivity{
    private  MyWebView webView;
    private ProgressBar bar;
    private TextView skip;
    private HeadView mHeadView;
    private String url;
    private String title;
    /**
     * Remaining countdown seconds; 5 unless the intent's durationTime overrides it.
     */
    private int recLen = 5;
    /**
     * Set once the user skips or opens a link, so the countdown ends without calling goMian a
     * second time.
     */
    private boolean isShutTime = false;
    /**
     * Analytics payload whose "url" entry tracks the page currently shown; it is sent on link
     * navigation and in onPause.
     */
    private AnalyEventMap pageTurnData = new AnalyEventMap();
    public abstract void goDetailWebView(String href);
    public abstract void goMian();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ad_web_view);
        initParams();

        // Must follow initParams so the payload records the resolved URL, including the fallback
        // one.
        pageTurnData.put("url", url);
        initViews();
    }

    @Override
    protected String getPageId() {
        return "launch_ad";
    }


    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle(title);
        int leftBtnRes = R.drawable.back_white;
        // Apps named zxtk or zxsj use a gray back icon; all other apps use the white one.
        if(RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj"))
            leftBtnRes = R.drawable.back_gray;
        mHeadView.setLeftBtn(leftBtnRes, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
    }

    /**
     * When extras exist, durationTime must be a numeric string. Integer.parseInt throws
     * NumberFormatException for a missing or non-numeric value.
     */
    private void initParams() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            String durationTime = bundle.getString("durationTime");
            recLen =Integer.parseInt(durationTime);
        }
        // A null or empty url falls back to a fixed promotional address.
        if(StringUtils.isEmpty(url)){
            url = "http://promo.example/zt/jt20160603/";
        }
    }
    private void initViews() {
        initHead();
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        skip =  (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "skip");
                stopCountDown();
                // Skipping only stops the countdown and calls goMian; unlike the timer path, it
                // does not call finish here.
                goMian();
            }
        });
        initWebSetting();
        webView.loadUrl(url);
        // The first tick comes one second after setup. With recLen 5, the fifth tick brings it to
        // 0 about five seconds in.
        handler.postDelayed(runnable, 1000);
        // Fades the WebView from 10% to full opacity over three seconds while the page loads.
        Animation animation=new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(3000);//设置动画持续时间
        webView.startAnimation(animation);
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

            // Links containing jm8 stay in this WebView with flash=yes added. For example, a/b
            // becomes a/b?flash=yes and a?x=1 becomes a?x=1&flash=yes.
            if(url.contains("jm8")){
                if(!url.contains("flash=yes")){
                    url += (url.contains("?") ? "&" : "?") + "flash=yes";
                }
                view.loadUrl(url);
                // Reports the previous page's data first, then records the new URL for the next
                // report.
                AnalyzeAgent.getInstance().onUpdataPageData(getPageId(), pageTurnData);
                pageTurnData.put("url", url);
            } else if(url.contains("tel:")){
                // tel: links dial the number with the prefix removed, and the countdown keeps
                // running.
                AppUtil.dialPhoneNumber(getApplicationContext(), url.replace("tel:", ""));
            }else{
                // Any other link stops the countdown first so the timer cannot also jump to the
                // main screen, then hands the URL to the subclass.
                stopCountDown();
                goDetailWebView(url);

                AnalyzeAgent.getInstance().onUpdataPageData(getPageId(), pageTurnData);
            }

            // Returning true for every URL means the WebView never loads a link by itself; each
            // branch above decides what happens.
            return true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100% the bar is hidden. Below that it is made visible again if hidden, so a new
            // load shows progress.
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


    Handler handler=new Handler();
    Runnable runnable=new Runnable() {
        @Override
        public void run()
        {
            // Decrements before checking. After stopCountDown sets recLen to 0, the next tick
            // gives -1, skips goMian because of isShutTime, and does not repost.
            recLen--;
            if (recLen > 0) {
                handler.postDelayed(this, 1000);
            } else {
                if (!isShutTime) {
                    goMian();
                    finish();
                }
            }
        }
    };

    /**
     * Setting isShutTime and zeroing recLen ends the tick chain on its next run.
     */
    public void stopCountDown(){
        isShutTime = true;
        recLen = 0;
    }


    @Override
    protected void onPause() {
        // Reloads the page when leaving, then closes the analytics page visit with the last
        // recorded URL.
        webView.reload();
        super.onPause();

        AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }


}
