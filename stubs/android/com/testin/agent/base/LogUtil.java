// Stand-in for the crash-reporting SDK's logger: writes to the Android log.
package com.testin.agent.base;

import android.util.Log;

public class LogUtil {

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}
}
