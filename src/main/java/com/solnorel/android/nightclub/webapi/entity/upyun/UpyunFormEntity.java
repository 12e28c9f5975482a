package com.solnorel.android.nightclub.webapi.entity.upyun;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Upyun's reply to a form upload; url is the path the file was stored under.
 */
public class UpyunFormEntity implements Serializable {
	private static final long serialVersionUID = -7843520963417758713L;

	public static final int CODE_SUCCESS = 200;

	@SerializedName("code")
	private int code;

	@SerializedName("message")
	private String message;

	@SerializedName("url")
	private String url;

	@SerializedName("time")
	private long time;

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public String getUrl() {
		return url;
	}
}
