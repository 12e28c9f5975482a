/*
 * Shows a web page in a WebView screen, with the app's link-handling client and a script bridge
 * exposed to page scripts as "_app_", and loads the start URL after appending the user token.
 * Results from the login, push, gift and gift-selection screens are passed back to the page
 * through the bridge, using the callback name carried in the result Intent. uploadFile sends
 * several files at once and shares a request list and a finished-file set between the per-file
 * listeners and the dialog's cancel listener, so the loading dialog closes once every file has
 * reported. The action-bar switch titles depend on initActionBarCustom having run first; until
 * then the add, remove, show and hide methods do nothing.
 */
package com.solnorel.android.nightclub.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.GiftActivity;
import com.solnorel.android.nightclub.base.webview.BaseWebViewActivity;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebView 页面
 */
@SuppressLint("JavascriptInterface")
@EActivity
public class AppWebViewActivity extends BaseWebViewActivity {

	private static Logger logger = LoggerFactory.getLogger(AppWebViewActivity.class);
	
	/**
	 * Each pair of keys names the Intent extras that hold the page callback string for success and
	 * for cancel; that string is passed unchanged to javaInterface.callback.
	 */
	public static final String LOGIN_SUCCESS="loginSuccessCallback";
	public static final String LOGIN_CANCLE="loginCancelCallback";
	
	public static final String PUSH_SUCCESS = "pushSuccessCallback";
	public static final String PUSH_CANCLE = "pushCancelCallback";
	
	public static final String GIFTS_SUCCESS = "giftsSuccessCallback";
	public static final String GIFTS_CANCLE = "giftsCancelCallback";
	
	public static final String SELECT_GIFTS_SUCCESS = "selectGiftsSuccessCallback";
	public static final String SELECT_GIFTS_CANCLE = "selectGiftsCancelCallback";
	public static final String SELECT_GIFTS_TASKID = "selectGiftsTaskId";
	
	public static final int REQUESTCODE_LOGIN = 111;
	public static final int REQUESTCODE_PUSH = 112;
	public static final int REQUESTCODE_GIFTS = 113;
	public static final int REQUESTCODE_SELECT_GIFTS = 114;
	
	/**
	 * Filled from the "URL" extra, the same key AppWebViewClient uses when it opens a page in a
	 * new screen.
	 */
	@Extra("URL")
	protected String url;
	
	private AppWebViewClient webViewClient;
	private AppJavascriptInterface javaInterface;
	
	private UpyunFormApi formApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before uploadFile runs, because uploadFile calls formApi.upload without a
		// null check.
		formApi = getApi(UpyunFormApi.class);
		
		logger.debug("WebViewActivity onCreate");
		webViewClient = new AppWebViewClient(this);
		javaInterface = new AppJavascriptInterface(this);
		// The client and the bridge are attached before the first load so that the first page
		// already has the token handling and the "_app_" object.
		setWebViewClient(webViewClient);
		
		addJavascriptInterface(javaInterface,"_app_");
		
		String loadUrl = webViewClient.addUserToken(url);
		logger.debug("url={}", url);
		loadSafetyUrl(loadUrl);
	}
	
	@Override
	protected void addDefaultHostToWhiteList() {
		super.addDefaultHostToWhiteList();
		// The base hosts are added first, and these two are added on top of them.
		hostWhiteList.add("http://dev.app.example:8080/");
		hostWhiteList.add("http://www.app.example/");
	}

	private FrameLayout actionBarCustomLayout;
	private View mHSvSwitchRoot;
	private LinearLayout mLayoutSwitch;
	
	@Override
	protected void initActionBarCustom(FrameLayout layout) {
		super.initActionBarCustom(layout);
		showActionBarLeftAsUp();
		actionBarCustomLayout = layout;
		
		int layoutResId = R.layout.layout_actionbar_custom_switchtitle;
		// The view is inflated with no parent and attached to the action-bar layout by hand; it
		// stays GONE until showActionBarSwitchTitles is called.
		mHSvSwitchRoot = getLayoutInflater().inflate(layoutResId, null);
		mLayoutSwitch = (LinearLayout) mHSvSwitchRoot.findViewById(R.id.layout_actionbar_switch_title);
		// Clears the template's own children so the row holds only titles added through
		// addActionBarSwitchTitle.
		mLayoutSwitch.removeAllViews();
		actionBarCustomLayout.addView(mHSvSwitchRoot);
		mHSvSwitchRoot.setVisibility(View.GONE);
	}
	
	/**
	 * Returns null if initActionBarCustom has not run yet; otherwise returns the new button,
	 * appended after the existing ones.
	 */
	@SuppressLint("InflateParams")
	protected View addActionBarSwitchTitle(String title,View.OnClickListener listener) {
		Button view = null;
		if(mLayoutSwitch != null){
			view = (Button) getLayoutInflater().inflate(R.layout.layout_actionbar_custom_switchtitle_item, null);
			mLayoutSwitch.addView(view);
			view.setText(title);
			view.setOnClickListener(listener);
		}
		return view;
	}
	
	protected void removeActionBarSwitchTitle(View view) {
		if(mLayoutSwitch != null && view != null){
			// Any error from the removal is swallowed, so removing a view that is not in the row
			// has no effect.
			try{
				mLayoutSwitch.removeView(view);
			}catch(Throwable e){}
		}
	}
	
	protected void hideActionBarSwitchTitles() {
		if (mHSvSwitchRoot != null) {
			mHSvSwitchRoot.setVisibility(View.GONE);
		}
	}
	
	protected void showActionBarSwitchTitles() {
		if (mHSvSwitchRoot != null) {
			mHSvSwitchRoot.setVisibility(View.VISIBLE);
		}
	}
	
	@OnActivityResult(REQUESTCODE_LOGIN)
	protected void resultForLogin(int resultCode , final Intent data){
		// With no result data, no callback is made, not even for cancel; result codes other than
		// OK and CANCELED are also ignored.
		if(data == null)
			return;
		
		if (Activity.RESULT_OK == resultCode) {
			String callBack = data.getStringExtra(AppWebViewActivity_.LOGIN_SUCCESS);
			javaInterface.callback(callBack);
		} else if (Activity.RESULT_CANCELED == resultCode) {
			String callBack = data.getStringExtra(AppWebViewActivity_.LOGIN_CANCLE);
			javaInterface.callback(callBack);
		}
	}
	
	@OnActivityResult(REQUESTCODE_PUSH)
	protected void resultForPush(int resultCode , final Intent data){
		// Same pattern as the login result: no data means no callback.
		if(data == null)
			return;
		
		if (Activity.RESULT_OK == resultCode) {
			String callBack = data.getStringExtra(AppWebViewActivity_.PUSH_SUCCESS);
			javaInterface.callback(callBack);
		} else if (Activity.RESULT_CANCELED == resultCode) {
			String callBack = data.getStringExtra(AppWebViewActivity_.PUSH_CANCLE);
			javaInterface.callback(callBack);
		}
	}
	
	@OnActivityResult(REQUESTCODE_GIFTS)
	protected void resultForGifts(int resultCode , final Intent data){
		// Same pattern as the login result: no data means no callback.
		if(data == null)
			return;
		
		if (Activity.RESULT_OK == resultCode) {
			String callBack = data.getStringExtra(AppWebViewActivity_.GIFTS_SUCCESS);
			javaInterface.callback(callBack);
		} else if (Activity.RESULT_CANCELED == resultCode) {
			String callBack = data.getStringExtra(AppWebViewActivity_.GIFTS_CANCLE);
			javaInterface.callback(callBack);
		}
	}
	
	@OnActivityResult(REQUESTCODE_SELECT_GIFTS)
	protected void resultForSelectGifts(int resultCode , final Intent data){
		if(data == null)
			return;
		
		if (Activity.RESULT_OK == resultCode) {
			
			// 保存返回的数据
			String giftId = data.getStringExtra(AppWebViewActivity_.SELECT_GIFTS_TASKID);
			// Falls back to -1 when the gift screen returns no id, so the page receives the string
			// "-1".
			int saveData = data.getIntExtra(GiftActivity.RESULT_KEY_GIFTID, -1);
			
			// The value is saved under the task id before the success callback runs, so the page
			// can read it when the callback fires.
			javaInterface.saveData(giftId, String.valueOf(saveData));
			
			String callBack = data.getStringExtra(AppWebViewActivity_.SELECT_GIFTS_SUCCESS);
			javaInterface.callback(callBack);
		} else if (Activity.RESULT_CANCELED == resultCode) {
			String callBack = data.getStringExtra(AppWebViewActivity_.SELECT_GIFTS_CANCLE);
			javaInterface.callback(callBack);
		}
	}
	
	/**
	 * Reports a file's outcome: on success it gets the uploaded URL, on failure a null URL.
	 */
	public static interface UploadListener {
		public void onUpload(File file,boolean success, String url);
	}
	
	/**
	 * A null or empty list returns at once, with no dialog and no listener call.
	 */
	protected void uploadFile(final List<File> files, final UploadListener listener) {
		if(files == null || files.isEmpty())
			return;
		
		// One policy and one signature are built here and shared by every file in this batch.
		final String bucket = UrlManager.getInstance().getUpyunImageBucket();
		final String secret = UrlManager.getInstance().getUpyunImageSecret();
		final PolicyPart policy = new PolicyPart(bucket);
		final SignaturePart signature = new SignaturePart(policy, secret);
		
		// requests stays index-aligned with files because a null is added for each skipped file;
		// onCancel relies on this to pair requests.get(i) with files.get(i). callbacks holds the
		// files that have finished, and the dialog is hidden once its size reaches files.size().
		final List<Request> requests = new ArrayList<Request>();
		final Set<File> callbacks = new HashSet<File>();
		
		DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels every request started so far and reports failure for each file that has
				// not finished yet.
				for(int i=0;i<requests.size();i++){
					Request req = requests.get(i);
					if(req!=null){
						req.cancel();
					}
					hideBaseLoadingDialog();
					File file = files.get(i); 
					if(!callbacks.contains(file)){
						listener.onUpload(file, false, null);
					}
				}
			}
		};
		
		String msg = getString(R.string.send_file, "");
		showBaseLoadingDialog(null, msg, cl);
		
		for(int i = 0; i< files.size();i++){
			final File file = files.get(i);
			
			// A null or missing file is marked finished and reported as failed straight away, so
			// the count can still reach the total.
			if (file == null || !file.exists()) {
				callbacks.add(file);
				requests.add(null);
				if(callbacks.size()>=files.size()){
					hideBaseLoadingDialog();
				}
				listener.onUpload(file, false, null);
				continue;
			}
			
			logger.debug("upload:{}", file.getAbsolutePath());
			OnErrorListener errorListener = new OnErrorListener() {

				@Override
				public void onError(LegolasException e) {
					// When canContinue() is false the error is dropped: the file is not counted
					// and the listener is not called.
					if (!canContinue()) 
						return;
					
					callbacks.add(file);
					if(callbacks.size()>=files.size()){
						hideBaseLoadingDialog();
					}
					
					if (listener != null) {
						listener.onUpload(file, false, null);
					}
				}
			};
			
			OnResponseListener<UpyunFormEntity> responseListener = new OnResponseListener<UpyunFormEntity>() {

				@Override
				public void onResponse(UpyunFormEntity entity) {
					if (!canContinue())
						return;
					
					callbacks.add(file);
					if(callbacks.size()>=files.size()){
						hideBaseLoadingDialog();
					}
					
					// Success needs both a non-null entity and isSuccess(); in every other case
					// the listener gets a null URL.
					boolean success = entity != null && entity.isSuccess();
					String url = success ? entity.getUrl() : null;
					
					if (listener != null) {
						listener.onUpload(file, success, url);
					}
				}
			};
			
			// The request handle is kept so that the cancel listener can abort it.
			Request request = formApi.upload(bucket, policy, signature, file, null, responseListener, errorListener);
			requests.add(request);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The bridge is destroyed before the base class tears the screen down.
		javaInterface.destroy();
		super.onDestroy();
	}
	
}
