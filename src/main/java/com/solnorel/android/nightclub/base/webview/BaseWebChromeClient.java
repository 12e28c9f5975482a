/*
 * Sends web console output to the logger and handles file uploads for page file inputs. The legacy
 * openFileChooser overloads and onShowFileChooser all end in the three-argument openFileChooser.
 * That method stores the pending callback and starts a system chooser with request code
 * RESULTCODE_FILECHOOSER. The activity forwards the result to onActivityResultForFileChooser,
 * which gives the picked Uri, or null, to the pending callback and clears both, so each request is
 * answered once.
 */
package com.solnorel.android.nightclub.base.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solnorel.android.nightclub.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseWebChromeClient extends WebChromeClient {
	private static Logger logger = LoggerFactory
			.getLogger(BaseWebChromeClient.class);

	protected final BaseWebViewActivity activity;
	private ValueCallback<Uri> uploadFile;
	private ValueCallback<Uri[]> filePathCallback;

	public BaseWebChromeClient(BaseWebViewActivity webViewActivity) {
		this.activity = webViewActivity;
		logger.debug("activity:{}", activity);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Console levels map onto logger levels, with TIP going to trace and LOG to info.
		if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
			logger.debug(consoleMessage.message());
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
			logger.info(consoleMessage.message());
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
			logger.trace(consoleMessage.message());
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
			logger.warn(consoleMessage.message());
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			logger.error(consoleMessage.message());
		}
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		logger.trace("onProgressChanged:{}", newProgress);
		super.onProgressChanged(view, newProgress);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		logger.debug("openFileChooser, uploadFile:{}", uploadFile);
		openFileChooser(uploadFile, "*/*");
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType) {
		logger.debug("openFileChooser, uploadFile:{}, acceptType:{}",
				uploadFile, acceptType);
		openFileChooser(uploadFile, acceptType, "");
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		String[] acceptTypes = fileChooserParams.getAcceptTypes();
		String acceptType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : null;
		if (this.filePathCallback != null) {
			// An earlier request that was never answered is completed with null before it is
			// replaced, so the page is not left waiting.
			this.filePathCallback.onReceiveValue(null);
		}
		this.filePathCallback = filePathCallback;
		// Passing null for uploadFile clears that field, so only filePathCallback receives this
		// result. Returning true tells WebView the chooser is handled here.
		openFileChooser(null, acceptType, "");
		return true;
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		acceptType = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
		logger.debug("openFileChooser, uploadFile:{}, acceptType:{}, capture:{}", uploadFile, acceptType, capture);

		this.uploadFile = uploadFile;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // 允许用户选择文件
		intent.addCategory(Intent.CATEGORY_OPENABLE); // 过滤条件
		intent.setType(acceptType);
		String title = activity.getString(R.string.label_file_chooser);
		activity.startActivityForResult(Intent.createChooser(intent, title), BaseWebViewActivity.RESULTCODE_FILECHOOSER);
	}

	public void onActivityResultForFileChooser(int requestCode, int resultCode,
			Intent intent) {
		Uri uri = null;
		// A Uri is read only for a successful result that carries an Intent. A cancel or an empty
		// result leaves uri null, and null is what the callbacks receive.
		if ((uploadFile != null || filePathCallback != null) && resultCode == Activity.RESULT_OK
				&& intent != null) {
			uri = intent.getData();
		}
		if (uploadFile != null) {
			uploadFile.onReceiveValue(uri);
		}
		uploadFile = null;
		if (filePathCallback != null) {
			// The newer callback takes an array, so one picked file becomes a one-element array
			// and nothing picked becomes null.
			filePathCallback.onReceiveValue(uri != null ? new Uri[] { uri } : null);
		}
		// Both callbacks are cleared so that a later result cannot reach a request that was
		// already answered.
		filePathCallback = null;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
	}

}
