/*
 * Encrypts a password with a fixed RSA public key. A static initializer decodes the Base64
 * constant into an X.509 public key once per class load, and it logs and continues if that fails.
 * encode appends the current date and the literal "android" to the password, separated by
 * semicolons. It then encrypts the UTF-8 bytes with RSA/ECB/PKCS1Padding and returns the result as
 * unwrapped Base64, or null if any exception is thrown.
 */
package com.solnorel.android.nightclub.webapi.form;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSAPassword extends Password implements Serializable {
	private static final long serialVersionUID = -876031333811716219L;

	private static Logger logger = LoggerFactory.getLogger(RSAPassword.class);
	private static final String KEY_ALGORITHM = "RSA";
	/**
	 * Separator placed between the password, the timestamp and the platform tag inside the
	 * plaintext.
	 */
	private static final String SPACE = ";";

	private static final String CHARSET_NAME = "UTF-8";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Parsed as an X.509 encoded public key by initKey; NO_WRAP decoding expects it on a single
	 * line.
	 */
	private static final String BASE64_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCmE5zPgffO3G0Zqg1ikgSCgx2bVxk585Xj6mxaV1cQbDGbjVV5r35llCVQoZpCoBbVkE5PjS5U916MMf9SzC+1icfKu0nxflpMJFDna9G7lLMLOOIGvE/nGNsco3LS+7OO+jZJpQz1Vl0GEe3T3ImpmAcxPFnfwKAfFavGTmhvDQIDAQAB";
	private static PublicKey public_key;

	static {
		try {
			initKey();
		} catch (Exception e) {
			logger.error("",e);
		}
	}

	private static void initKey() throws NoSuchAlgorithmException,
			InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

		byte[] publicKeyByte = Base64.decode(BASE64_PUBLIC_KEY, Base64.NO_WRAP);
		X509EncodedKeySpec x509PublicKeySpec = new X509EncodedKeySpec(
				publicKeyByte);
		public_key = keyFactory.generatePublic(x509PublicKeySpec);
	}

	public RSAPassword(String originalPassword) {
		super(originalPassword);
	}

	@Override
	public String encode(String originalPassword) {
		try {
			StringBuilder builder = new StringBuilder(originalPassword);
			// Date.toString gives the local time in its default text form, so two encodings of the
			// same password differ.
			builder.append(SPACE).append((new Date()).toString());
			builder.append(SPACE).append("android");

			// PKCS#1 v1.5 padding limits the plaintext to the modulus length in bytes minus 11. A
			// password long enough to exceed that with the suffix makes doFinal throw, and encode
			// then returns null.
			byte[] originalBuffer = builder.toString().getBytes(CHARSET_NAME);
			byte[] encodeBuffer = encryptByPublicKey(originalBuffer);
			
			// The argument is replaced only on success. Any exception makes this method return
			// null instead.
			originalPassword = Base64.encodeToString(encodeBuffer, Base64.NO_WRAP);
			logger.debug("encryptByPublicKey Base64 encode :[{}]", originalPassword);
		} catch (UnsupportedEncodingException e) {
			logger.error("",e);
			return null;
		} catch (Exception e) {
			logger.error("",e);
			return null;
		} 
		return originalPassword;
	}

	@SuppressLint("TrulyRandom")
	private byte[] encryptByPublicKey(byte[] data) throws Exception {

		// A new Cipher is built per call, so concurrent encode calls share no cipher state.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, public_key);

		return cipher.doFinal(data);
	}

}
