// Stand-in for the crash-reporting SDK: app settings of the reporter (upload timeout).
package com.testin.agent.util;

import android.content.Context;

public class AppInfo {

	private static final int UPLOAD_TIMEOUT_MS = 30000;

	public static int getTimeout(Context context) {
		return UPLOAD_TIMEOUT_MS;
	}
}
