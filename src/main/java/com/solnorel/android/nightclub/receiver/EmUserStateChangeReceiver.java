/*
 * Keeps the chat SDK session in step with the app's signed-in user whenever a broadcast reaches
 * the main process. A logout action, or no app user, ends the chat session. Otherwise the session
 * user is compared with the app user's chat username, ignoring case, and a login runs when they
 * differ or no session token exists. After a successful login the shared callback sets the chat
 * nickname from the app user's name.
 */
package com.solnorel.android.nightclub.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.solnorel.android.nightclub.base.BaseBroadcastReceiver;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmUserStateChangeReceiver extends BaseBroadcastReceiver {

	private static Logger logger = LoggerFactory.getLogger(EmUserStateChangeReceiver.class);

	private AppManager app = AppManager.getInstance();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		if (!AndroidHelper.isMainProcess(context)) {
			logger.info("is not MainProcess, so quit");
			return;
		}

		// The logout action ends the chat session without any of the user checks below.
		if (intent.getAction().equals("com.solnorel.android.nightclub.appuser.logout")) {
			Log.d("d","登录登出广播接收执行了退出1");
			EMChatManager.getInstance().logout();
			return;
		}

		EMChatManager chat = EMChatManager.getInstance();
		Log.d("d","登录登出广播接收"+ app.hasLoginedUser());
		// Returns here only when both checks agree that there is no user; logout runs only if a
		// session token exists.
		if (!app.hasLoginedUser() && app.getCurrentUser() == null) {
			Log.d("d","登录登出广播接收没登录");
			if (!TextUtils.isEmpty(chat.getAccessToken())) {
				Log.d("d","登录登出广播接收执行了退出");
				chat.logout(); // 退出
			}
			return;
		}

		AppUser user = app.getCurrentUser();
		String emChatUsername = "";
		String emChatPassword = "";
		if (user != null) {
			emChatUsername = user.getEmChatUsername();
			emChatPassword = user.getEmChatPassword();
			Log.d("d","登录登出用户广播"+ emChatUsername);
		}

		// A null or empty name becomes ""; otherwise lowercasing lets "Bob" match a session user
		// "bob" below, so no relogin happens. If user was null, an empty name and password reach
		// login.
		emChatUsername = TextUtils.isEmpty(emChatUsername) ? "" : emChatUsername.toLowerCase();

		if (!TextUtils.isEmpty(chat.getAccessToken())) {
			logger.debug("EMChat CurrentUser : {} .", chat.getCurrentUser());

			String emChatNowUsername = chat.getCurrentUser();
			emChatNowUsername = TextUtils.isEmpty(emChatNowUsername) ? "" : emChatNowUsername.toLowerCase();
			// The old session is closed before logging in as the new user; when the names match,
			// nothing is done.
			if (!TextUtils.equals(emChatUsername, emChatNowUsername)) { // 重新登录
				logger.debug("EMChat logout and login, username : {} .", emChatUsername);
				Log.d("d","登录登出广播接收3"+ emChatUsername);
				chat.logout();
				chat.login(emChatUsername, emChatPassword, loginCallBack);
				Log.d("d","登录登出广播接收3" );
			}
			Log.d("d","登录登出广播接收2");
		} else {
			logger.debug("EMChat login, username : {} .", emChatUsername);
			Log.d("d","登录登出广播接收1"+emChatUsername);
			chat.login(emChatUsername, emChatPassword, loginCallBack);
		}

		Log.d("d","登录登出广播接收执行了登录");
	}

	/**
	 * Shared by both login calls; errors and progress are only logged.
	 */
	private EMCallBack loginCallBack = new EMCallBack() {

		@Override
		public void onError(int errCode, String message) {
			Log.d("d", "login EMChat IM error, code:{}, message:{}"+ errCode + ":" + message);
			logger.error("login EMChat IM error, code:{}, message:{}", errCode, message);
		}

		@Override
		public void onProgress(int progress, String status) {
			Log.d("d", "login EMChat IM progress : {}, status : {}"+ progress  + ":" + status);
			logger.info("login EMChat IM progress : {}, status : {}", progress, status);
		}

		@Override
		public void onSuccess() {
			EMChatManager chat = EMChatManager.getInstance();
			Log.d("d","登录登出广播接收用户" + chat.getCurrentUser());
			logger.debug("login EMChat IM Success, User:{}", chat.getCurrentUser());

			AppManager app = AppManager.getInstance();
			// The nickname is set only if the app still reports a logged-in user when the callback
			// runs.
			if (app.hasLoginedUser()) {
				chat.updateCurrentUserNick(app.getCurrentUser().getName()); // 登录成功后，设置名字
			}
			
		}
	};
}
