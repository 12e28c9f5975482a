/*
 * Holds a forgotten-password request: a telephone number, a verification key and the new password.
 * The new password is held as an RSAPassword, whose encode method RSA-encrypts it. Each setter
 * stores its value as given.
 */
package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

public class ForgetPasswordForm implements Serializable {
	private static final long serialVersionUID = 3576968990137635103L;

	private String telephone;
	
	private String verifyKey;
	private RSAPassword newPassword;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getVerifyKey() {
		return verifyKey;
	}

	public void setVerifyKey(String verifyKey) {
		this.verifyKey = verifyKey;
	}

	public RSAPassword getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(RSAPassword newPassword) {
		this.newPassword = newPassword;
	}
}
