/*
 * Exposes fields of the logged-in user to page JavaScript through getters marked
 * @JavascriptInterface. Each call checks AppManager.hasLoginedUser and reads the current user only
 * if that returns true. With no logged-in user, telephone, token and login time return null,
 * nickname and chat username return "", user id returns 0 and the market flag returns false. A
 * logged-in user's values are read afresh on every call.
 */
package com.solnorel.android.nightclub.activity.webview;

import android.webkit.JavascriptInterface;

import com.solnorel.android.nightclub.manager.AppManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppWebUserInfo implements Serializable {
	private static final long serialVersionUID = -5647390709977187136L;

	private Logger logger = LoggerFactory.getLogger(AppWebUserInfo.class);

	private AppManager manager = AppManager.getInstance();

	@JavascriptInterface
	public String getTelephone() {
		logger.debug("getTelephone");
		String result = null;
		if (manager.hasLoginedUser()) {
			result = manager.getCurrentUser().getMobile();
		}
		return result;
	}

	@JavascriptInterface
	public String getToken() {
		logger.debug("getToken");
		String result = null;
		if (manager.hasLoginedUser()) {
			result = manager.getCurrentUser().getOauthToken();
		}
		return result;
	}

	@JavascriptInterface
	public String getLoginTime() {
		logger.debug("getLoginTime");
		String result = null;
		if (manager.hasLoginedUser()) {
			// A new formatter is made for each call, because SimpleDateFormat is not thread-safe
			// and one shared instance could break under concurrent bridge calls.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
			Date loginTime = manager.getCurrentUser().getLoginTime();
			// A missing login time falls back to the current time, so a logged-in user always gets
			// a formatted string.
			result = sdf.format(loginTime == null ? new Date() : loginTime);
		}
		return result;
	}

	@JavascriptInterface
	public long getUserId() {
		// 0 stands for no logged-in user.
		long result = 0;
		if (manager.hasLoginedUser()) {
			logger.debug("getUserId, hasLoginedUser");
			result = manager.getCurrentUser().getUserId();
		} else {
			logger.debug("getUserId, has not user logined");
		}
		return result;
	}

	@JavascriptInterface
	public String getNickName() {
		String result = "";
		if (manager.hasLoginedUser()) {
			logger.debug("getNickName, hasLoginedUser");
			result = manager.getCurrentUser().getName();
		} else {
			logger.debug("getNickName, has not user logined");
		}
		return result;
	}

	@JavascriptInterface
	public boolean isMarketUser() {
		boolean result = false;
		if (manager.hasLoginedUser()) {
			logger.debug("getUserId, hasLoginedUser");
			result = manager.getCurrentUser().isMarketUser();
		}
		return result;
	}

	@JavascriptInterface
	public String getEMUsername() {
		// With no logged-in user this returns "" rather than null, matching getNickName.
		String result = "";
		if (manager.hasLoginedUser()) {
			logger.debug("getEmChatUsername, hasLoginedUser");
			result = manager.getCurrentUser().getEmChatUsername();
		} else {
			logger.debug("getEmChatUsername, has not user logined");
		}
		return result;
	}
}
