// Stand-in for QQ sign-in: it grants every login, handing the listener the openid of the device's QQ user and a fresh access token as the QQ app would.
// The device has one QQ user, made on its first sign-in and kept with the app's data (a new install, as each test is, has a new one).
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QQAuth {

	private static Logger logger = LoggerFactory.getLogger(QQAuth.class);

	private final String appId;
	private String openId;
	private String accessToken;

	private QQAuth(String appId) {
		this.appId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	/**
	 * The answer comes on the main looper after this call returns, as it would on return from the
	 * QQ app.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences device = activity.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
		if (!device.contains("openid")) {
			device.edit().putString("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase()).commit();
		}
		openId = device.getString("openid", null);
		accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		final JSONObject response = new JSONObject();
		try {
			response.put("openid", openId);
			response.put("access_token", accessToken);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		logger.info("QQ stand-in grants login for app {}, scope {}, openid {}", appId, scope, openId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}
}
