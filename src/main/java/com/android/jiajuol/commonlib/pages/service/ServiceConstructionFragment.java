/*
 * Shows the web page named by a ServiceInfo argument in a WebView, with a progress bar while
 * loading and a tap-to-refresh text when loading fails. onViewCreated reads the argument first and
 * then builds the views, and initViews wires the WebView only when that argument exists. The page
 * clients share the isLoadError flag: onPageStarted clears it, onReceivedError sets it, and
 * onPageFinished reads it to choose between the page and the refresh text. Clicked links never
 * navigate this WebView; they are dialed, opened externally, or opened in ServiceWebViewActivity.
 * Visibility changes report page start and end to the analytics agent.
 */
package com.android.jiajuol.commonlib.pages.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.ServiceInfo;
import com.android.jiajuol.commonlib.pages.views.MyWebView;
import com.android.jiajuol.commonlib.util.AppUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

public class ServiceConstructionFragment extends BaseFragment {

    private static final String TAG = ServiceConstructionFragment.class.getSimpleName();

    private View rootView;

    private MyWebView webView;

    private TextView tv_rerfesh;

    private ProgressBar progressBar;

    private ServiceInfo serviceInfo;

    /**
     * Set by an error during the current load and cleared when the next load starts, so
     * onPageFinished keeps the refresh text showing after a failure.
     */
    private boolean isLoadError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_construction, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs serviceInfo, so the argument must be read first.
        initParams();
        initViews(view);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPaused) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPaused);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            // On hide, the end event carries the page URL when one is known, under the fixed page
            // name "main_tab_service".
            AnalyEventMap pageProperties = new AnalyEventMap();
            if (serviceInfo != null) {
                pageProperties.put("url", serviceInfo.getH5url());
            }
            AnalyzeAgent.getInstance().onPageEnd("main_tab_service", pageProperties);
        }
    }

    private void initParams() {
        serviceInfo = (ServiceInfo) getArguments().getSerializable("serviceInfoBean");
    }

    private void initViews(View rootView) {
        // With no ServiceInfo, nothing is found or wired, so the WebView loads nothing and the
        // fields stay null.
        if (rootView == null || serviceInfo == null) {
            return;
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.myProgressBar);

        webView = (MyWebView) rootView.findViewById(R.id.myWebView);
        webView.setHorizontalScroll(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        //设置默认文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置WebView辅助特性
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Together with overview mode, the page is laid out at its viewport width and zoomed out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置支持网页缩放以及缩放功能时显示的控制条
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        //添加wjkjNative接口
        webView.addJavascriptInterface(new JavascriptInterface1(getActivity()), "wjkjNative");

        webView.setWebViewClient(new WebViewClientCustom());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(serviceInfo.getH5url());

        tv_rerfesh = (TextView) rootView.findViewById(R.id.tv_rerfesh);
        tv_rerfesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the same starting URL; onPageStarted then clears the error flag for the
                // new attempt.
                webView.loadUrl(serviceInfo.getH5url());
            }
        });
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again if hidden and updates its
            // progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class WebViewClientCustom extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An error during this load leaves the WebView hidden and the refresh text visible;
            // the bar is hidden either way.
            if (!isLoadError) {
                webView.setVisibility(View.VISIBLE);
                tv_rerfesh.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs a script that sets a global isapp to 1 in the page, and resets the error flag
            // because a new load has begun.
            webView.loadUrl("javascript:isapp=1");
            isLoadError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isLoadError = true;
            webView.setVisibility(View.INVISIBLE);
            tv_rerfesh.setVisibility(View.VISIBLE);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A dial link is handed to the dialer with the prefix removed, so "tel:12345" dials
            // "12345".
            if (url.startsWith("tel:")) {
                AppUtil.dialPhoneNumber(getContext(), url.replace("tel:", ""));
                return true;
            }
            // Hosts are compared against the starting URL: with a start on host a.com, a link to
            // b.com opens in an external viewer, while a link to a.com falls through to the detail
            // screen.
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(serviceInfo.getH5url()).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            goDetailWebView(url);
            // Returning true in every case keeps this WebView on its starting page.
            return true;
        }
    }

    private void goDetailWebView(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ServiceWebViewActivity.class);
        intent.putExtra("url", url);
        // Each link opened from here is marked as the first page of the detail screen.
        intent.putExtra("isFirstWebView", true);
        startActivity(intent);
    }
}
