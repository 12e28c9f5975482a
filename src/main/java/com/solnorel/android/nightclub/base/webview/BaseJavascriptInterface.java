/*
 * Exposes app, OS and UI controls to page JavaScript through the WebView bridge. Read-only queries
 * return directly on the calling thread. Most methods that touch the activity's views post a
 * Runnable to a main-looper Handler instead of acting at once. Page callbacks from action-bar
 * buttons and the loading dialog's cancel are sent back by passing the callback string to loadUrl,
 * so they go through the activity's loadSafetyUrl checks. A concurrent string map lets the page
 * store and read values while this object lives, and destroy() drops the activity, handler, toast
 * and map, so no bridge call should run after it.
 */
package com.solnorel.android.nightclub.base.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseJavascriptInterface {
	private static Logger logger = LoggerFactory
			.getLogger(BaseJavascriptInterface.class);

	private static final String OS_NAME = "android";
	/** 网页加载的JS的版本 **/
	private static final String BASE_JS_VERSION = "1.0";

	/**
	 * Set once in the constructor and cleared by destroy(); every UI method dereferences it.
	 */
	protected BaseWebViewActivity activity;
	/**
	 * Static, so one toast is shared by all instances. It is created lazily from the application
	 * context and then reused, so a new message replaces the text instead of queuing another
	 * toast.
	 */
	private static Toast toast = null;
	/**
	 * Bridge methods are invoked on a WebView background thread, hence a concurrent map.
	 * ConcurrentHashMap rejects null values, which is why saveData stores "" in place of an empty
	 * value.
	 */
	protected Map<String, String> dataMap = new ConcurrentHashMap<String, String>();
	/**
	 * Bound to the main looper so that work posted from the bridge thread runs on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	private final String jsVersion;

	public BaseJavascriptInterface(final BaseWebViewActivity activity) {
		this(activity, "1.0");
	}

	public BaseJavascriptInterface(final BaseWebViewActivity activity,
			final String jsVersion) {
		// The assert only runs when assertions are enabled, so a null activity is not otherwise
		// rejected here.
		assert activity != null;
		this.activity = activity;
		this.jsVersion = jsVersion;
	}

	@JavascriptInterface
	public String getApp() {
		return activity.getPackageName();
	}

	@JavascriptInterface
	public String getJsVersion() {
		return jsVersion;
	}

	/**
	 * @see #getAppVersion()
	 */
	@Deprecated
	@JavascriptInterface
	public int getVersion() {
		return getAppVersion();
	}

	@JavascriptInterface
	public int getAppVersion() {
		final PackageManager pm = activity.getPackageManager();
		int versionCode;
		try {
			final PackageInfo info = pm.getPackageInfo(
					activity.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("", e);
			// -1 tells the page that the package lookup failed; a real versionCode is never
			// negative.
			versionCode = -1;
		}
		return versionCode;
	}

	@JavascriptInterface
	public int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 获取系统版本
	 */
	@JavascriptInterface
	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	@JavascriptInterface
	public String getOsName() {
		return OS_NAME;
	}

	@JavascriptInterface
	public void hideActiobar() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.hideActiobar();
			}
		});
	}

	@JavascriptInterface
	public void showActiobar() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.showActiobar();
			}
		});
	}

	@JavascriptInterface
	public boolean isActiobarShowing() {
		// Unlike its neighbours this reads activity state directly on the bridge thread, so the
		// page gets the answer synchronously.
		return activity.isActiobarShowing();
	}

	@JavascriptInterface
	public void showActionBarTitle(final String title) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.setTitle(title);
			}
		});
	}

	@JavascriptInterface
	public void showActionBarRight(final String text, final String callback) {
		// The listener is built now but runs only on click, when it sends the callback string to
		// loadSafetyUrl. The string must be a URL or a "javascript:" snippet that passes the
		// whitelist or same-host check.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback(callback);
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.showActionBarRightText(text, listener);
			}
		});
	}

	@JavascriptInterface
	public void showActionBarRightImage(final String callback) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback(callback);
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.showActionBarRightImage(R.drawable.icon_menu, listener);
			}
		});
	}

	@JavascriptInterface
	public void hideActionBarRight() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.hideActionBarRight();
			}
		});
	}
	
	@JavascriptInterface
	public void goback() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				activity.goback();
			}
		});
	}

	@JavascriptInterface
	public void showLoadingDialog(final String title, final String message, final String cancelCallback) {
		// Cancelling the dialog reports back to the page through the given callback string.
		final DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback(cancelCallback);
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.showBaseLoadingDialog(title, message, listener);
			}
		});
	}

	@JavascriptInterface
	public void closeLoadingDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.hideBaseLoadingDialog();
			}
		});
	}

	@JavascriptInterface
	public void openActivity(final String activityClassName, final String action, final String data) {
		// The Intent is assembled on the bridge thread from up to three optional parts, and each
		// empty part is skipped. For example, an empty class name with an action and a data URI
		// gives an implicit intent that the system resolves.
		final Intent intent = new Intent();
		if (!TextUtils.isEmpty(activityClassName)) {
			intent.setClassName(activity, activityClassName);
		}
		if (!TextUtils.isEmpty(action)) {
			intent.setAction(action);
		}
		if (!TextUtils.isEmpty(data)) {
			intent.setData(Uri.parse(data));
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					logger.warn("can not find Activity", e);
					String text = String.format("出错了：activity:%s，action:%s，data:%s", activityClassName, action, data);
					showToast(text, Toast.LENGTH_SHORT, false);
				}
			}
		});
	}

	/**
	 * The toast is shown only when releaseShow is true; with false the call returns without any
	 * effect.
	 */
	protected void showToast(final String text, final int duration, final boolean releaseShow) {
		if (releaseShow) {
			if (toast == null) {
				toast = Toast.makeText(activity.getApplicationContext(), text, duration);
			}
			toast.setText(text);
			toast.setDuration(duration);
			toast.show();
		}
	}

	@JavascriptInterface
	public void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page-requested toasts use the long duration and pass releaseShow as true, so
				// they are always shown.
				showToast(text, Toast.LENGTH_LONG, true);
			}
		});
	}

	@JavascriptInterface
	public void loadUrl(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Goes through the whitelist and same-host rules instead of loading the URL
				// directly.
				activity.loadSafetyUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void refresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.refresh();
			}
		});
	}

	protected void callback(final String callback) {
		// Callbacks are URLs or "javascript:" strings; an empty callback is ignored by
		// loadSafetyUrl.
		loadUrl(callback);
	}

	@JavascriptInterface
	public void saveData(final String key, final String value) {
		if (!TextUtils.isEmpty(key)) {
			// An empty key is silently dropped. An empty or null value is stored as "", so getData
			// later returns "" rather than null for it.
			dataMap.put(key, TextUtils.isEmpty(value) ? "" : value);
		}
	}

	@JavascriptInterface
	public String getData(final String key) {
		// Returns "" for an empty key but null for a key that was never saved.
		return TextUtils.isEmpty(key) ? "" : dataMap.get(key);
	}
	
	@JavascriptInterface
	public void close() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	protected void destroy() {
		// Clearing the static toast affects every instance. Nulling the handler means any later
		// posting method would fail, so destroy() must be the last call.
		toast = null;
		activity = null;
		handler = null;
		if (dataMap != null) {
			dataMap.clear();
		}
		dataMap = null;
	}

}
