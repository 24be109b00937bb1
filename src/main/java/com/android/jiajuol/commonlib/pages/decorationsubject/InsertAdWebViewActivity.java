/*
 * Shows a web page inside the app, taking its url and title from the launching Intent's extras,
 * under a header whose back arrow steps back through page history and whose right-hand text closes
 * the screen. onCreate reads the extras, then builds the views, which sets up the WebView and
 * loads the url. The WebView client sends tel: links to the dialer and opens links on other hosts
 * outside the app. For same-host links it ends the current analytics page record and stores the
 * new url, and it appends flash=yes to links containing "jm8". A chrome client drives the progress
 * bar.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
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

public class InsertAdWebViewActivity extends BaseActivity{

	private MyWebView webView;
	private String url;
	private String title;
	private ProgressBar bar;
	/**
	 * Holds the url of the page being viewed; it is sent to AnalyzeAgent on page end in onPause
	 * and before each same-host navigation.
	 */
	private AnalyEventMap pageTurnData = new AnalyEventMap();
	private void initHead() {
		JLog.v(TAG, "initHead");
		View headLayout = findViewById(R.id.head_view);
		headLayout.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
		ImageView left = (ImageView) findViewById(R.id.head_left_img);
		left.setImageResource(R.drawable.back_gray);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				skipToMain();
			}
		});
		TextView right = (TextView) findViewById(R.id.head_right_text);
		right.setTextColor(getResources().getColor(RunTimeConstant.HEADTEXTCOLOR));
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setTextColor(getResources().getColor(RunTimeConstant.HEADTEXTCOLOR));
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
	}

	private void initParams() {
		// The launching Intent must carry extras; title may be absent, because initHead skips an
		// empty title.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		title = bundle.getString("title");
	}

	private void initViews() {
		initHead();
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (MyWebView) findViewById(R.id.myWebView);
		// Settings, the script bridge and both clients are applied before loadUrl so the first
		// page already uses them.
		initWebSetting();
		webView.loadUrl(url);

//******************下载************************//
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// Downloads are not fetched by the WebView; the file url is handed to whichever
				// app handles ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				startActivity(intent);

			}
		});

	}

	private void initWebSetting() {
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setDefaultTextEncodingName("utf-8");
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setTextSize(WebSettings.TextSize.NORMAL);
		setting.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
		setting.setLoadWithOverviewMode(true);//页面适配
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(true);//设置出现缩放工具
		// Page scripts reach JavascriptInterface1 under the name wjkjNative.
		webView.addJavascriptInterface(new JavascriptInterface1(this), "wjkjNative");
		webView.setWebViewClient(new WebViewClientCustom());
		webView.setWebChromeClient(new MyWebChromeClient());
	}
	/**
	 * With history, the back arrow goes back one page; otherwise it blanks the page and closes the
	 * screen.
	 */
	private void skipToMain() {
		if (webView.canGoBack()) {
			webView.goBack();
		}else {
			webView.loadUrl("about:blank");
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setStatusBar(RunTimeConstant.HEADBGCOLOR);
		// initParams must run first, because initHead reads title and initViews loads url.
		initParams();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.loadUrl("about:blank");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyzeAgent.getInstance().onPageStart();
		// Puts back the current url so the next onPageEnd reports it.
		pageTurnData.put("url", url);
	}

	@Override
	protected void onPause() {
		webView.reload();
		super.onPause();
		AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);
	}

	@Override
	protected String getPageId() {
		return "webview_detail";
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
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any url containing "tel:" goes to the dialer with every "tel:" removed, so "tel:123"
			// dials "123".
			if(url.contains("tel:")){
				AppUtil.dialPhoneNumber(getApplicationContext(),url.replace("tel:", ""));
				return true;
			}else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(InsertAdWebViewActivity.this.url).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}else {
				if(url.contains("jm8")&&!url.contains("flash=yes")){
					url = url + (url.contains("?") ? "&" : "?") + "flash=yes";
					AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);
					pageTurnData.put("url", url);
					view.loadUrl(url);
					return true;
				}
				// Closes the record for the previous url, then stores the new one. Returning
				// super's result lets the WebView load the link itself.
				AnalyzeAgent.getInstance().onPageEnd(getPageId(), pageTurnData);
				pageTurnData.put("url", url);
				return super.shouldOverrideUrlLoading(view, url);
			}

		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(newProgress == 100){
				bar.setVisibility(View.INVISIBLE);
			}else {
				// Only a bar left INVISIBLE at 100 is shown again; one set GONE by onPageFinished
				// stays hidden.
				if(View.INVISIBLE == bar.getVisibility()){
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
