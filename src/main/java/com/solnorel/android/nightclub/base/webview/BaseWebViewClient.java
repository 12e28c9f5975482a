/*
 * Connects WebView page events to the activity's UI. The action-bar loading indicator appears when
 * a page starts, and when the page finishes it is hidden and the page title becomes the activity
 * title. A load error stops loading and shows a result view whose click reloads the failing URL
 * through loadSafetyUrl. The other callbacks only log and fall back to the default behaviour.
 */
package com.solnorel.android.nightclub.base.webview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnorel.android.nightclub.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseWebViewClient extends WebViewClient {
	private static Logger logger = LoggerFactory
			.getLogger(BaseWebViewClient.class);

	protected final BaseWebViewActivity activity;

	public BaseWebViewClient(final BaseWebViewActivity activity) {
		this.activity = activity;
	}

	protected String getUrlSuffix(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (url.indexOf("?") > -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (url.indexOf(".") > -1) {
			url = url.substring(url.lastIndexOf("."));
		}
		return url;
	}

	/**
	 * 调起第三方应用或继续加载当前页面 true: 调起第三方应用 false:继续加载当前页面
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		logger.debug("shouldOverrideUrlLoading:{}", url);
		// Returning the default result lets the WebView keep loading the URL itself.
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		logger.debug("onPageStarted:{}", url);
		super.onPageStarted(view, url, favicon);
		activity.showActiobarLoading();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		logger.debug("onPageFinished:{}", url);
		super.onPageFinished(view, url);
		activity.hideActiobarLoading();
		// 设置 WebView 的 title
		activity.setTitle(view.getTitle());
	}

	/**
	 * If a valid WebResourceResponse is returned, the WebView will be
	 * responsible for correctly handling that data. If null is returned,
	 * WebView will continue to load the resource as normal.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		logger.trace("shouldInterceptRequest:{}", url);
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Loading is stopped first so the WebView's own error page does not keep loading behind
		// the result view.
		view.stopLoading();
		logger.debug(
				"onReceivedError, errorCode:{}, description:{}, failingUrl:{}",
				errorCode, description, failingUrl);

		Drawable icon = activity.getResources().getDrawable(
				R.drawable.icon_kulian);
		String errorText = activity.getString(R.string.error_network);
		String clickText = activity.getString(R.string.click_retry);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.hideBaseResult();
				// The retry hides the result view and sends the failed URL through the same
				// whitelist and same-host rules as any other load.
				activity.loadSafetyUrl(failingUrl);
			}
		};
		// The error text and the retry prompt are joined with no separator into a single message.
		activity.showBaseResult(icon, errorText + clickText, listener);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		logger.trace("onLoadResource:{}", url);
		super.onLoadResource(view, url);
	}
}
