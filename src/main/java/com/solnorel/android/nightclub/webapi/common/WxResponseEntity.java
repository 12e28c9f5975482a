/*
 * Holds the fields of WeChat's token reply as Gson reads them, each keyed by its JSON name and
 * readable through getters only.
 */
package com.solnorel.android.nightclub.webapi.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * WeChat's OAuth access_token reply; it comes without the app's ResponseEntity envelope.
 */
public class WxResponseEntity implements Serializable {

	private static final long serialVersionUID = 7019862213657930614L;

	@SerializedName("access_token")
	private String access_token;

	/**
	 * Kept as a String; Gson also reads a JSON number into it as text, so callers must parse it
	 * before using it as a number.
	 */
	@SerializedName("expires_in")
	private String expires_in;

	@SerializedName("refresh_token")
	private String refresh_token;

	@SerializedName("openid")
	private String openid;

	@SerializedName("scope")
	private String scope;

	public String getAccess_token() {
		return access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getScope() {
		return scope;
	}
}
