package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * A password as it goes on the wire: encode turns the typed text into the sent value once, and
 * toString gives that value, so that a query parameter or a form field carries it.
 */
public abstract class Password implements Serializable {
	private static final long serialVersionUID = 5170632950454000385L;

	private String password;

	public Password(String originalPassword) {
		this.password = encode(originalPassword);
	}

	public abstract String encode(String originalPassword);

	@Override
	public String toString() {
		return password;
	}
}
