/*
 * Gives page JavaScript access to app features through bridge methods marked @JavascriptInterface.
 * Some return an answer at once: login state, the user and location objects, voice playback state
 * and a location string. Most post work to the inherited handler, which then starts another
 * activity or changes the action bar of the hosting AppWebViewActivity. Results go back to the
 * page as callback script strings: some travel as intent extras to activities started for a
 * result, and others are passed to callback from listeners. Two maps keep state between calls, one
 * for action-bar views keyed by generated ids and one for MediaPlayers keyed by voice source.
 * destroy releases every player, clears both maps and sets activity to null, so any later call
 * that uses activity would fail.
 */
package com.solnorel.android.nightclub.activity.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.GiftActivity_;
import com.solnorel.android.nightclub.activity.PushImageTopicActivity_;
import com.solnorel.android.nightclub.activity.PushImageVoiceActivity_;
import com.solnorel.android.nightclub.activity.ShowImagesActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.base.BaseActivity;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.base.webview.BaseJavascriptInterface;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppJavascriptInterface extends BaseJavascriptInterface {
	private static final String APP_JS_VERSION = "1.11";
	private static Logger logger = LoggerFactory.getLogger(AppJavascriptInterface.class);

	private static final String PAY_THREAD_NAME = "webview_pay_thead-";
	/**
	 * The payment types pay accepts; the static block adds only "alipay", and any other type gets
	 * the failed callback.
	 */
	private static final Set<String> PAY_TYPES = new HashSet<String>();
	static {
		PAY_TYPES.add("alipay");
	}
	/**
	 * Both manager fields hold the same AppManager singleton: manager is used for location and
	 * userManager for login state.
	 */
	private AppManager manager = AppManager.getInstance();
	private AppManager userManager = AppManager.getInstance();
	/**
	 * Single instances returned by getUserInfo and getLocationInfo; their getters query AppManager
	 * on each call, so the page always reads current values.
	 */
	private AppWebUserInfo userInfo = new AppWebUserInfo();
	private AppWebLocationInfo locInfo = new AppWebLocationInfo();

	private AppWebViewActivity activity;

	public AppJavascriptInterface(AppWebViewActivity activity) {
		super(activity, APP_JS_VERSION);
		this.activity = activity;
	}

	@JavascriptInterface
	public void openWebView(String url) {
		logger.debug("openWebView , url:{}", url);
		// Each call opens a new AppWebViewActivity with the URL as its "URL" extra, started
		// directly rather than posted to handler.
		Intent intent = new Intent(activity, AppWebViewActivity_.class);
		intent.putExtra("URL", url);
		activity.startActivity(intent);
	}

	/**
	 * Maps each id returned by addActionBarSwitchTitle to the view the activity created, so
	 * removeActionBarSwitchTitle can find that view later.
	 */
	private Map<String, View> actionBarSwitchs = new HashMap<String, View>();

	@JavascriptInterface
	public void showActionBarSwitchTitles() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.showActionBarSwitchTitles();
			}
		});
	}

	@JavascriptInterface
	public void hideActionBarSwitchTitles() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.hideActionBarSwitchTitles();
			}
		});
	}

	@JavascriptInterface
	public String addActionBarSwitchTitle(final String text, final String clickCallback) {
		// The id is returned before the posted runnable adds the view. Add and remove post to the
		// same handler, so a remove issued after the add runs after it and finds the id mapped.
		final String id = UUID.randomUUID().toString();
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback(clickCallback);
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				View view = activity.addActionBarSwitchTitle(text, listener);
				// If the activity returns no view, the id is never mapped, and a later remove for
				// it does nothing.
				if (actionBarSwitchs != null && view != null) {
					actionBarSwitchs.put(id, view);
				}
			}
		});
		return id;
	}

	@JavascriptInterface
	public void removeActionBarSwitchTitle(final String titleId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null or empty id removes every title and clears the map. Any other id removes
				// only its view, and its entry is dropped even when no view was stored.
				if (!TextUtils.isEmpty(titleId)) {
					View view = actionBarSwitchs.get(titleId);
					if (view != null) {
						activity.removeActionBarSwitchTitle(view);
					}
					actionBarSwitchs.remove(titleId);
				} else {
					for (String key : actionBarSwitchs.keySet()) {
						activity.removeActionBarSwitchTitle(actionBarSwitchs.get(key));
					}
					actionBarSwitchs.clear();
				}
			}
		});
	}

	@JavascriptInterface
	public boolean isLogined() {
		return userManager.hasLoginedUser();
	}

	@JavascriptInterface
	public AppWebUserInfo getUserInfo() {
		logger.debug("getUserInfo:{}", userInfo);
		return userInfo;
	}

	@JavascriptInterface
	public AppWebLocationInfo getLocationInfo() {
		logger.debug("getUserInfo:{}", locInfo);
		return locInfo;
	}

	@Override
	protected void callback(String callbackScript) {
		super.callback(callbackScript);
	}

	@JavascriptInterface
	public void goLogin(final String cancelCallback, final String successCallback) {
		logger.debug("goLogin:startActivityForResult, SigninActivity_");
		// A user who is already logged in gets the success callback at once. Otherwise both
		// callbacks go as extras to the sign-in screen, and the host activity receives the result
		// under REQUESTCODE_LOGIN.
		if (userManager.hasLoginedUser()) {
			callback(successCallback);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent signInIntent = new Intent(activity, SigninActivity_.class);
					signInIntent.putExtra("loginCancelCallback", cancelCallback);
					signInIntent.putExtra("loginSuccessCallback", successCallback);
					activity.startActivityForResult(signInIntent, AppWebViewActivity.REQUESTCODE_LOGIN);
				}
			});
		}
	}

	@JavascriptInterface
	public void goPushImageAndVoice(final int scopeId, final String cancelCallback, final String successCallback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, PushImageVoiceActivity_.class);
				intent.putExtra("pushCancelCallback", cancelCallback);
				intent.putExtra("pushSuccessCallback", successCallback);
				intent.putExtra("scopeId", scopeId);
				activity.startActivityForResult(intent, AppWebViewActivity.REQUESTCODE_PUSH);
			}
		});
	}

	@JavascriptInterface
	public void goPushTopic(final int scopeId, final String cancelCallback, final String successCallback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, PushImageTopicActivity_.class);
				intent.putExtra("pushCancelCallback", cancelCallback);
				intent.putExtra("pushSuccessCallback", successCallback);
				intent.putExtra("scopeId", scopeId);
				activity.startActivityForResult(intent, AppWebViewActivity.REQUESTCODE_PUSH);
			}
		});
	}

	@JavascriptInterface
	public void goChat(final String EMUsername) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, ChatActivity_.class);
				intent.putExtra("toEMUsername", EMUsername);
				activity.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void callmobile(final String mobile) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The number is appended to a tel: URI, and ACTION_DIAL opens the dialer with that
				// number filled in without placing the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
				activity.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	@Deprecated
	public void goContactList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Deprecated: this only shows a short toast and does not navigate.
				BaseActivity.showBaseToast(AppApplication.getInstance(), "跳转到好友列表已废弃", Toast.LENGTH_SHORT);
			}
		});
	}

	@JavascriptInterface
	public void showImage(final String imageUrl) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, ShowImagesActivity_.class);
				intent.putExtra("imageUrl", imageUrl);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Holds at most one player per voice source; an entry is removed on completion or by
	 * stopVoice, and destroy releases any that remain.
	 */
	private Map<String, MediaPlayer> mediaPlayers = new HashMap<String, MediaPlayer>();

	/**
	 * @param voiceSrc 语音资源
	 */
	@JavascriptInterface
	public void playVoice(final String voiceSrc, final String failedCallback, final String startCallback,
			final String finishCallback) {
		// An empty source, or MediaPlayer.create returning null for a source it cannot open, gives
		// the failed callback and stores no player.
		if (TextUtils.isEmpty(voiceSrc)) {
			callback(failedCallback);
		} else {
			MediaPlayer player = MediaPlayer.create(activity, Uri.parse(voiceSrc));
			if (player == null) {
				callback(failedCallback);
				return;
			}
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					logger.warn("MediaPlayer.OnErrorListener @ {}, what:{}, extra:{}", voiceSrc, what, extra);
					callback(failedCallback);
					// Returning false makes MediaPlayer call the completion listener after the
					// error. A failed playback therefore fires failedCallback, then
					// finishCallback, and the player is released.
					return false;
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					logger.warn("MediaPlayer.OnPreparedListener @ {}", voiceSrc);
					callback(startCallback);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					logger.warn("MediaPlayer.OnCompletionListener @ {}", voiceSrc);
					// The entry is removed only if it still maps to this player. If the same
					// source was started again, the map holds the newer player, and that entry
					// must stay.
					if (mediaPlayers.get(voiceSrc) == mp) {
						mediaPlayers.remove(voiceSrc);
					}
					mp.release();
					callback(finishCallback);
				}
			});
			// Playing a source that already has a player releases the old one, so a repeated
			// voiceSrc keeps only one live player.
			MediaPlayer old = mediaPlayers.put(voiceSrc, player);
			if (old != null) {
				old.release();
			}
			player.start();
		}
	}

	@JavascriptInterface
	public boolean isVoicePlaying(String voiceSrc) {
		MediaPlayer player = mediaPlayers.get(voiceSrc);
		// An unknown source counts as not playing.
		return player == null ? false : player.isPlaying();
	}

	@JavascriptInterface
	public String getPlayingVoice() {
		// Returns the first playing source in HashMap iteration order, or "" when none is playing.
		for (String voiceSrc : mediaPlayers.keySet()) {
			if (isVoicePlaying(voiceSrc)) {
				return voiceSrc;
			}
		}
		return "";
	}

	@JavascriptInterface
	public void stopVoice(String voiceSrc) {
		// The entry is removed before stopping, and an unknown source does nothing.
		MediaPlayer player = mediaPlayers.remove(voiceSrc);
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	@JavascriptInterface
	public void pay(String payType, String subject, String body, double price, String failedCallback,
			String successCallback) {
		// An unsupported payType gets failedCallback.
		if (!PAY_TYPES.contains(payType)) {
			callback(failedCallback);
		}
	}

	/**
	 * @param userId 接受者
	 * @param msg 发送消息
	 * @param failedCallback 发送失败的回调方法
	 * @param successCallback 发送成功的回调方法
	 */
	@JavascriptInterface
	public void presentGift(final long userId, final String msg, final String failedCallback,
			final String successCallback) {
		// The callbacks, message and recipient go as extras, and the host activity receives the
		// result under REQUESTCODE_GIFTS.
		handler.post(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent(activity, GiftActivity_.class);
				intent.putExtra("giftsCancelCallback", failedCallback);
				intent.putExtra("giftsSuccessCallback", successCallback);
				intent.putExtra("msg", msg);
				intent.putExtra("userId", userId);
				activity.startActivityForResult(intent, AppWebViewActivity.REQUESTCODE_GIFTS);
			}
		});
	}

	@JavascriptInterface
	public String selectGift(final String failedCallback, final String successCallback) {
		// The task id goes back to the page at once and is also passed to the gift activity as an
		// extra, which ties the later result to this call.
		final String taskId = String.format("task_selectGift_%s", UUID.randomUUID().toString());
		handler.post(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent(activity, GiftActivity_.class);
				intent.putExtra("selectGiftsCancelCallback", failedCallback);
				intent.putExtra("selectGiftsSuccessCallback", successCallback);
				intent.putExtra("selectGiftsTaskId", taskId);
				activity.startActivityForResult(intent, AppWebViewActivity.REQUESTCODE_SELECT_GIFTS);
			}
		});
		return taskId;
	}

	@JavascriptInterface
	public String uploadImage(final String failedCallback, final String successCallback) {
		// Flow: the posted runnable asks the activity to select an image. A missing file gives
		// failedCallback; otherwise that one file is uploaded. On success the URL is saved under
		// taskId before successCallback runs, so the data is in place when the page reacts.
		final String taskId = String.format("task_uploadImage_%s", UUID.randomUUID().toString());

		final AppWebViewActivity.UploadListener uploadListener = new AppWebViewActivity.UploadListener() {
			@Override
			public void onUpload(File file, boolean isSuccess, String url) {
				if (isSuccess) {
					saveData(taskId, url);
					callback(successCallback);
				} else {
					callback(failedCallback);
				}
			}
		};
		final BaseAppActivity.OnSelectImageListener listener = new BaseAppActivity.OnSelectImageListener() {
			@Override
			public void onSelect(File file, Bitmap bitmap) {
				if (file == null || !file.exists()) {
					callback(failedCallback);
				} else {
					List<File> files = new ArrayList<File>();
					files.add(file);
					activity.uploadFile(files, uploadListener);
				}
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.selectImage(listener);
			}
		});
		return taskId;
	}

	@JavascriptInterface
	public String uploadImageNoCrop(final String failedCallback, final String successCallback) {
		// Same flow as uploadImage but through selectImageNoCrop; task ids from both methods share
		// the "task_uploadImage_" prefix.
		final String taskId = String.format("task_uploadImage_%s", UUID.randomUUID().toString());

		final AppWebViewActivity.UploadListener uploadListener = new AppWebViewActivity.UploadListener() {
			@Override
			public void onUpload(File file, boolean isSuccess, String url) {
				if (isSuccess) {
					saveData(taskId, url);
					callback(successCallback);
				} else {
					callback(failedCallback);
				}
			}
		};
		final BaseAppActivity.OnSelectImageListener listener = new BaseAppActivity.OnSelectImageListener() {
			@Override
			public void onSelect(File file, Bitmap bitmap) {
				if (file == null || !file.exists()) {
					callback(failedCallback);
				} else {
					List<File> files = new ArrayList<File>();
					files.add(file);
					activity.uploadFile(files, uploadListener);
				}
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.selectImageNoCrop(listener);
			}
		});
		return taskId;
	}

	@Override
	protected void destroy() {
		logger.info("destroy");
		// Players are stopped only if they are playing, then released. The map is cleared after
		// the loop rather than changed inside it, which would throw
		// ConcurrentModificationException.
		if (mediaPlayers != null) {
			for (String key : mediaPlayers.keySet()) {
				MediaPlayer player = mediaPlayers.get(key);
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
				}
			}
			mediaPlayers.clear();
		}
		if (actionBarSwitchs != null) {
			actionBarSwitchs.clear();
		}
		this.activity = null;
		super.destroy();
	}

	@JavascriptInterface
	public String getUserLocation() {
		AppLocation loc = manager.getAppLocation();
		// Returns "latitude,longitude" joined by a comma, for example 31.2 and 121.4 give
		// "31.2,121.4". With no location it returns null, whereas AppWebLocationInfo returns 0 or
		// "".
		String result = null;
		if (loc != null) {
			logger.debug("getLontitude:{},{}", loc.getLatitude(), loc.getLontitude());
			result = loc.getLatitude() + "," + loc.getLontitude();
		}
		return result;
	}

}
