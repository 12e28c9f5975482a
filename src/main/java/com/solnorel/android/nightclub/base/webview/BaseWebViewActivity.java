/*
 * Hosts one WebView with a JavaScript bridge and connects it to the base activity's action bar,
 * dialogs and result view. onCreate fills the URL whitelist, inflates the layout and configures
 * WebView settings. It then installs the default view client, chrome client and "_app_" bridge,
 * each only if none was installed yet. URLs requested at runtime go through loadSafetyUrl, which
 * accepts a whitelisted prefix, the first load, or a URL on the current host. Back navigation,
 * file-chooser results and pause, resume and destroy are forwarded to the WebView and its chrome
 * client.
 */
package com.solnorel.android.nightclub.base.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.UrlManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 这是带有WebView、javascript bridge的Activity:支持扩展某些Activity的属性。实现比如文件选取(input file)、JS
 * Bridge等UI基本功能。
 */
@SuppressLint("SetJavaScriptEnabled")
public class BaseWebViewActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory
			.getLogger(BaseWebViewActivity.class);

	/**
	 * 文件选取的CODE码
	 */
	public static final int RESULTCODE_FILECHOOSER = 321;

	/**
	 * 注册到网站中的JavaScript Bridge 名称
	 */
	protected static final String JAVA_INTERFACE_NAME = "_app_";

	/**
	 * Entries are matched as lowercase prefixes of the whole URL, not just hosts, so they may
	 * include scheme, port and path.
	 */
	protected Set<String> hostWhiteList = new HashSet<String>();

	private WebView webView;
	private BaseWebViewClient webViewClient;
	private BaseWebChromeClient webChromeClient;

	/**
	 * 注册到网站中的JavaScript Bridge
	 */
	private Map<String, BaseJavascriptInterface> javascriptInterfaces = new HashMap<String, BaseJavascriptInterface>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.trace("onCreate");
		// 添加安全的域名/路径
		addDefaultHostToWhiteList();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview);

		// webView must be assigned before initWebSettings and the setters below, all of which
		// dereference it.
		webView = (WebView) findViewById(R.id.webview);

		// 显示返回按钮
		showActionBarLeftAsUp(backListener);
		// 初始化WebView的各项设置
		initWebSettings(webView.getSettings());
		// 初始化WebView Client对象
		if (webViewClient == null) {
			// The null check keeps a client that was already installed through setWebViewClient;
			// the same pattern applies to the chrome client and bridge below.
			setWebViewClient(new BaseWebViewClient(this));
		}
		// 初始化WebView ChromeClient对象
		if (webChromeClient == null) {
			setWebChromeClient(new BaseWebChromeClient(this));
		}
		// 初始化JavaScript Bridge对象
		if (javascriptInterfaces.get(JAVA_INTERFACE_NAME) == null) {
			addJavascriptInterface(new BaseJavascriptInterface(this),
					JAVA_INTERFACE_NAME);
		}
	}

	/**
	 * 初始化WebView的各项设置
	 */
	protected void initWebSettings(WebSettings setting) {

		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);

		// 关闭表单缓存
		setting.setSaveFormData(false);
		// 开启js
		setting.setJavaScriptEnabled(true);
		// 开启dom
		setting.setDomStorageEnabled(true);
		// 开启Database
		setting.setDatabaseEnabled(true);
		// 不需要手势就播放媒体文件
		setting.setMediaPlaybackRequiresUserGesture(false);
		// 设置模式：自动使用缓存
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 注意是WebSettings的 setAppCacheEnabled， 而不是WebView的 setCacheEnabled
		setting.setAppCacheEnabled(true);

		// 添加标识：App/包名/版本号
		StringBuilder ua = new StringBuilder("App");
		// 添加包名
		ua.append(" ").append(getPackageName());
		// 添加包版本号
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			// The result looks like "<default UA> App <packageName>/<versionName>". If the lookup
			// fails, the "/<versionName>" part is left out.
			ua.append("/").append(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			logger.warn("", e);
		}
		// 设置标识User-Agent
		setting.setUserAgentString(String.format("%s %s",
				setting.getUserAgentString(), ua.toString()));
	}

	protected void setWebViewClient(BaseWebViewClient webViewClient) {
		this.webViewClient = webViewClient;
		webView.setWebViewClient(webViewClient);
	}

	protected void setWebChromeClient(BaseWebChromeClient webChromeClient) {
		this.webChromeClient = webChromeClient;
		webView.setWebChromeClient(webChromeClient);
	}

	protected void addJavascriptInterface(
			BaseJavascriptInterface javascriptInterface, String javaIntefaceName) {
		// Keyed by bridge name, so adding another interface under an existing name replaces the
		// map entry.
		javascriptInterfaces.put(javaIntefaceName, javascriptInterface);
		webView.addJavascriptInterface(javascriptInterface, javaIntefaceName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the chooser's request code is forwarded, so other results go only to the
		// superclass.
		if (requestCode == RESULTCODE_FILECHOOSER && webChromeClient != null) {
			webChromeClient.onActivityResultForFileChooser(requestCode,
					resultCode, data);
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The up button steps back through WebView history while there is any, and closes the
			// activity otherwise.
			if (webView.canGoBack()) {
				if (UrlManager.isSpecialUrl(webView.getUrl())) {
					webView.goBack();
				} else {
					webView.goBack();
				}
			} else {
				finish();
			}

		}
	};

	/**
	 * 添加默认的域名，只有在域名的白名单内，才推荐加载
	 */
	protected void addDefaultHostToWhiteList() {
		hostWhiteList.add("file:///android_asset/");
		// "javascript:" admits every javascript: URL, which is how bridge callbacks get through
		// loadSafetyUrl.
		hostWhiteList.add("javascript:");
		hostWhiteList.add("www.webapp.example:3200/");
	}

	/**
	 * 检查这个URL是否有效。<br />
	 */
	public boolean checkHostInWhiteList(final String url) {
		boolean flag = false;
		if (!TextUtils.isEmpty(url)) {
			for (String host : hostWhiteList) {
				host = host.toLowerCase(Locale.ENGLISH);
				String destUrl = url.toLowerCase(Locale.ENGLISH);
				if (destUrl.startsWith(host)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 加载安全的URL。<br />
	 * 如果checkHostInWhiteList方法中不包含指定URL，则检查当前URL和要加载的URL是否是同一个域名下的，如果是，则说明URL是安全的，可以加载。
	 */
	public void loadSafetyUrl(final String url) {
		if (!TextUtils.isEmpty(url)) {
			// The lowercased copy is used for the checks and host parsing, but the original string
			// is what gets loaded.
			String destUrl = url.toLowerCase(Locale.ENGLISH);
			if (checkHostInWhiteList(destUrl)) {
				logger.debug("host in WhiteList, so load it:{}", destUrl);
				loadUrl(url);
			} else if (TextUtils.isEmpty(webView.getUrl())) {
				loadUrl(url);
			} else {
				logger.debug("new url:{}. \nold url:{}", url, webView.getUrl());
				try {
					URL urlObjOld = new URL(webView.getUrl());
					URL urlObjNew = new URL(destUrl);
					if (TextUtils.equals(urlObjOld.getHost(),
							urlObjNew.getHost())) {
						loadUrl(url);
					} else {
						logger.debug(
								"it is no same host, it is not SafetyUrl, so stop it. \nold url:{}. \nnew url:{}",
								urlObjOld.getHost(), urlObjNew.getHost());
						showBaseToast(R.string.webview_loading_error_no_safety);
					}
				} catch (MalformedURLException e) {
					logger.error("解析成 URL对象失败 : {}, {}", webView.getUrl(), destUrl);
				}
			}
		}
	}

	public void refresh() {
		webView.reload();
	}

	public void goback() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * 加载一般的URL，请不要使用此方法加载URL！
	 */
	private void loadUrl(final String url) {
		logger.info("url:{}", url);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		logger.debug("onBackPressed : {}", this);
		// The back key walks WebView history first and leaves the activity only when there is
		// none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// Pausing and resuming the WebView together with the activity suspends and restores its
		// page work.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		logger.trace("onDestroy");
		// The WebView is destroyed before the superclass tears the activity down.
		webView.destroy();
		super.onDestroy();
	}

}
