package com.solnorel.android.nightclub.webapi.form.upyun;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The policy part of an Upyun form upload: the Base64 of the JSON {bucket, save-key, expiration},
 * given by toString.
 */
public class PolicyPart {
	private static final long DEFAULT_EXPIRATION_SECONDS = 30 * 60;
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private final String policy;

	/**
	 * An image upload, stored under a fresh random key.
	 */
	public PolicyPart(String bucket) {
		this(bucket, randomSaveKey("images", "jpg"), defaultExpiration());
	}

	/**
	 * @param expiration the UNIX time, in seconds, after which Upyun refuses the upload
	 */
	public PolicyPart(String bucket, String saveKey, long expiration) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("bucket", bucket);
		json.put("save-key", saveKey);
		json.put("expiration", expiration);
		try {
			policy = Base64.encodeToString(gson.toJson(json).getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A unique path such as /voices/20240101/0f3c...e1.3gp.
	 */
	public static String randomSaveKey(String dir, String ext) {
		String day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
		String name = UUID.randomUUID().toString().replace("-", "");
		return "/" + dir + "/" + day + "/" + name + "." + ext;
	}

	public static long defaultExpiration() {
		return System.currentTimeMillis() / 1000 + DEFAULT_EXPIRATION_SECONDS;
	}

	@Override
	public String toString() {
		return policy;
	}
}
