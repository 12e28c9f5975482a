// Stand-in for the crash-reporting SDK: network state and upload address (base URL from the system property "testin.crash.url"; none means nothing is uploaded).
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getUrl(String path) {
		String base = System.getProperty("testin.crash.url");
		return base == null || base.isEmpty() ? null : base + path;
	}
}
