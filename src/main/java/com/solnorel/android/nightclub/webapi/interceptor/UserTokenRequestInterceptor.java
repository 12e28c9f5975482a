/*
 * Adds the logged-in user's OAuth token to each request as the oauth_token query parameter. With
 * no logged-in user it logs a warning and still adds the parameter.
 */
package com.solnorel.android.nightclub.webapi.interceptor;

import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.legolas.RequestInterceptor;
import com.solnorel.legolas.RequestInterceptorFace;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTokenRequestInterceptor implements RequestInterceptor {
	private static final String TOKEN_NAME = "oauth_token";
	private static Logger logger = LoggerFactory
			.getLogger(UserTokenRequestInterceptor.class);

	@Override
	public void interceptor(RequestInterceptorFace face) {
		AppManager app = AppManager.getInstance();
		if (app.hasLoginedUser()) {
			face.addQueryParam(TOKEN_NAME, app.getCurrentUser().getOauthToken());
		} else {// 没登录
			logger.warn("user is not login");
			// The parameter is sent with an empty value rather than omitted, so every request
			// carries it.
			face.addQueryParam(TOKEN_NAME, "");
		}

	}

}
