/*
 * Holds a password change request: a telephone number plus the old and the new password. Both
 * passwords are RSAPassword objects, so each can be RSA-encrypted through that class. The setters
 * store values as given.
 */
package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

public class ResetPasswordForm implements Serializable {
	private static final long serialVersionUID = 3576968990137635103L;

	private String telephone;
	
	private RSAPassword oldPassword;
	private RSAPassword newPassword;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public RSAPassword getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(RSAPassword oldPassword) {
		this.oldPassword = oldPassword;
	}

	public RSAPassword getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(RSAPassword newPassword) {
		this.newPassword = newPassword;
	}

}
