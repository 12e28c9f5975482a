package com.solnorel.android.nightclub.webapi.form.upyun;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * The signature part of an Upyun form upload: md5(policy + "&" + form API secret) in lower-case
 * hex, given by toString.
 */
public class SignaturePart {

	private final String signature;

	public SignaturePart(PolicyPart policy, String formApiSecret) {
		signature = md5(policy.toString() + "&" + formApiSecret);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return signature;
	}
}
