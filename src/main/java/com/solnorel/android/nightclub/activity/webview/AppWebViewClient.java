/*
 * Adds the logged-in user's token and city code to page URLs and decides for each link whether it
 * opens a new AppWebViewActivity_ screen or loads in the current WebView.
 */
package com.solnorel.android.nightclub.activity.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solnorel.android.nightclub.base.webview.BaseWebViewActivity;
import com.solnorel.android.nightclub.base.webview.BaseWebViewClient;
import com.solnorel.android.nightclub.manager.AppManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppWebViewClient extends BaseWebViewClient {

	private static Logger logger = LoggerFactory.getLogger(AppWebViewClient.class);
	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final String PARAM_NAME_TOKEN = "token";
	private static final String PARAM_NAME_CITY = "citycode";
	/**
	 * Compared against the lower-cased result of getUrlSuffix.
	 */
	private static final String[] SUFFIXS = {".html",".aspx",".jsp"};
	
	private AppManager appManager;
	public AppWebViewClient(BaseWebViewActivity activity) {
		super(activity);
		appManager = AppManager.getInstance();
	}
	
	public String addUserToken(String url) {
		if ((url == null || !url.startsWith("file://")) 
				&& appManager.hasLoginedUser() && !TextUtils.isEmpty(url)) {
			
			StringBuilder sb = new StringBuilder(url);
			// Uses "&" if the URL already has a query string, otherwise "?".
			if (url.indexOf("?") > -1) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			
			try {
				sb.append(PARAM_NAME_TOKEN);
				sb.append("=");
				sb.append(URLEncoder.encode(appManager.getCurrentUser()
						.getOauthToken(), DEFAULT_CHARSET));
				sb.append("&");
				
				sb.append(PARAM_NAME_CITY);
				sb.append("=");
				sb.append(URLEncoder.encode(appManager.getAppLocation().getCitycode(), DEFAULT_CHARSET));
			} catch (UnsupportedEncodingException e) {
				logger.error("", e);
			}
			url = sb.toString();
		}
		return url;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		logger.debug("shouldOverrideUrlLoading:{}", url);
		
        String suffix = getUrlSuffix(url);
        if (!TextUtils.isEmpty(suffix)) {
        	for (String string : SUFFIXS) {
				// Only a page on a trusted or the same host opens in a new screen; others go to
				// loadSafetyUrl below, which refuses them.
				if (TextUtils.equals(string, suffix.toLowerCase()) && (activity.checkHostInWhiteList(url)
						|| TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost()))) {
					Intent intent = new Intent(activity,AppWebViewActivity_.class);
					intent.putExtra("URL", url);
					activity.startActivity(intent);
					return true;
				}
			}
		}
		
		String loadUrl = addUserToken(url);
		activity.loadSafetyUrl(loadUrl);
		return true;
	}
}
