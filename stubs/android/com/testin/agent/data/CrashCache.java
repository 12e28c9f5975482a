// Stand-in for the crash-reporting SDK: crash reports kept on the device (shared preferences) until an upload succeeds.
package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.json.JsonParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashCache {

	private static final String PREFS = "testin_crash_cache";
	private static final String KEY_PENDING = "pending";

	private final SharedPreferences prefs;

	public CrashCache(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized void save(JSONObject report) {
		JSONArray pending = pending();
		pending.put(report);
		prefs.edit().putString(KEY_PENDING, pending.toString()).commit();
	}

	/**
	 * The reports not yet sent, as one "cache" entry; null when there are none.
	 */
	public synchronized JsonParams getCached() {
		JSONArray pending = pending();
		if (pending.length() == 0) {
			return null;
		}
		JsonParams params = new JsonParams();
		params.setType("cache");
		params.setData(pending);
		return params;
	}

	/**
	 * Drops the first count pending reports; -1 drops them all.
	 */
	public synchronized void markSent(int count) {
		JSONArray pending = pending();
		JSONArray rest = new JSONArray();
		if (count >= 0) {
			for (int i = count; i < pending.length(); i++) {
				rest.put(pending.opt(i));
			}
		}
		prefs.edit().putString(KEY_PENDING, rest.toString()).commit();
	}

	/**
	 * The pending reports stay for a later upload.
	 */
	public void markFailed(int count) {
	}

	private JSONArray pending() {
		try {
			return new JSONArray(prefs.getString(KEY_PENDING, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
