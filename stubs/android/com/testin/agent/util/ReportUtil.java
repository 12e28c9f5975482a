// Stand-in for the crash-reporting SDK: turns a crash into report data and keeps it on the device.
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.data.CrashCache;
import com.testin.agent.data.CrashInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtil {

	public static void saveCrash(Context context, CrashInfo crashInfo) {
		JSONObject data = crashInfo.getType() == CrashInfo.TYPE_EXCEPTION ? buildExceptionData(crashInfo)
				: buildCrashData(crashInfo);
		new CrashCache(context).save(data);
	}

	public static JSONObject buildCrashData(CrashInfo crashInfo) {
		return build("crash", crashInfo);
	}

	public static JSONObject buildExceptionData(CrashInfo crashInfo) {
		return build("exception", crashInfo);
	}

	private static JSONObject build(String kind, CrashInfo crashInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("kind", kind);
			json.put("code", crashInfo.getCode());
			json.put("title", crashInfo.getTitle());
			json.put("trace", crashInfo.getStackTrace());
			json.put("time", crashInfo.getTime());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
