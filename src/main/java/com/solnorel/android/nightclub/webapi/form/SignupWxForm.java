package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * Sign-up of a WeChat user: the telephone with its SMS code, the plain password, the WeChat
 * openid and access token, and the current coordinates.
 */
public class SignupWxForm implements Serializable {
	private static final long serialVersionUID = 8251436629151790127L;

	private String telephone;
	private String password;
	private String regcode;
	private String openid;
	private String accessToken;
	private float latitude;
	private float longitude;
	private String invitecode;

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRegcode(String regcode) {
		this.regcode = regcode;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}
}
