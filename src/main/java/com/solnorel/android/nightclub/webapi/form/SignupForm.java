package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * Sign-up with a verified telephone. The password goes as typed, not as an RSAPassword.
 */
public class SignupForm implements Serializable {
	private static final long serialVersionUID = -2733526473493785431L;

	private String key;
	private String telephone;
	private String password;
	private String invitecode;

	public void setKey(String key) {
		this.key = key;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}
}
