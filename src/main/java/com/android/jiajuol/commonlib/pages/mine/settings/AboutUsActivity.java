/*
 * Shows the about page in a WebView. JavaScript is enabled and the page is one of two bundled HTML
 * assets, chosen by RunTimeConstant.isZyb. After each page load, the client calls the page's
 * writeAppVersion script with the display name and version. The header has a back button that
 * closes the activity and a right-hand text button that opens a privacy policy URL in
 * CommonWebViewActivity. Analytics page start and end are reported from onResume and onPause under
 * this page's id.
 */
package com.android.jiajuol.commonlib.pages.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.CommonWebViewActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.util.AlertDialogUtil;
import com.android.jiajuol.commonlib.util.ChannelUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;

public class AboutUsActivity extends BaseActivity {
    private HeadView mHeadView;
    private WebView webview_about_us;

    @Override
    protected String getPageId() {
        // Id passed to AnalyzeAgent when onPause reports the page end.
        return "setting_about";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        initViews();
    }

    /**
     * Static entry point that logs the PERSONAL_SETTING_ABOUTUS event before starting the
     * activity, so each launch through here is counted once.
     */
    public static void startActivity(Context context) {
        UmengEventUtil.onEvent(context, "PERSONAL_SETTING_ABOUTUS");

        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    private void initViews() {
        initHead();

        webview_about_us = (WebView) findViewById(R.id.webview_about_us);
        // The JavaScript setting and the custom client must be in place before loadUrl. Otherwise
        // the first load would not reach WebViewClientCustom.onPageFinished and the version would
        // not be written into the page.
        initWebviewSettings();
        if (!RunTimeConstant.isZyb) {
            webview_about_us.loadUrl("file:///android_asset/aboutus.html");
        } else {
            webview_about_us.loadUrl("file:///android_asset/aboutus_zyb.html");
        }
    }

    private void initHead() {
        JLog.v(TAG, "initHead");

        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle(getString(R.string.about_us));
        // The back icon defaults to white; apps whose APP_NAME is "zxtk" or "zxsj" get the gray
        // one instead.
        int res = R.drawable.back_white;
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            res = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(res, new HeadView.OnButtonClickListener() {

            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });

        mHeadView.setRightText("隐私政策", new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                String privacy_agreement_url;
                if (RunTimeConstant.APP_IDENTIFIER.contains("wjkj")) {
                    privacy_agreement_url = getResources().getString(R.string.privacy_agreement_ftmd);
                }else{
                    privacy_agreement_url = getResources().getString(R.string.privacy_agreement_wjkj);
                }
                CommonWebViewActivity.startActivity(AboutUsActivity.this,privacy_agreement_url,"隐私政策");
            }
        });
    }

    /**
     * Keeps link navigation inside this WebView and writes the app version into each page once it
     * has loaded.
     */
    private class WebViewClientCustom extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this view and returning true marks the link as handled, so the
            // navigation stays here instead of leaving the WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished load, including pages reached through links. For example,
            // it produces writeAppVersion('<show name> <version>'). The call only runs because
            // initWebviewSettings enabled JavaScript.
            view.loadUrl("javascript:writeAppVersion('" + RunTimeConstant.APP_SHOW_NAME + " " + RunTimeConstant.V + "')");
        }
    }

    private void initWebviewSettings() {
        webview_about_us.getSettings().setJavaScriptEnabled(true);
        webview_about_us.setWebViewClient(new WebViewClientCustom());

    }

    private void showAppInfo() {

        AlertDialogUtil.showLoadingDialog(this, "App Info", "[是否DEBUG包？: false]" + "\n"
                + "[Channel: " + ChannelUtil.getChannel(this) + "]" + "\n"
                + "[Version: " + RunTimeConstant.V + "]" + "\n"
                + "[WECHAT_APP_ID: " + RunTimeConstant.WECHAT_APP_ID + "]" + "\n"
                + "[QQ_APP_ID : " + RunTimeConstant.QQ_APP_ID + "]" + "\n"
                + "[SINA_APP_KEY : " + RunTimeConstant.SINA_APP_KEY + "]" + "\n"
                + "[UMENG_APPID : " + RunTimeConstant.UMENG_APPID + "]" + "\n"
                + "[BaseURL : " + RunTimeConstant.HOST + "app/index.php]", new AlertDialogUtil.OnClickListener() {

            @Override
            public void onRightButtonClickListener() {
            }

            @Override
            public void onLeftButtonClickListener() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visible period of the page is reported as one
        // analytics visit.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }
}
