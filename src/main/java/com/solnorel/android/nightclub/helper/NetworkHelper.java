/*
 * Reads network state from Android's ConnectivityManager. It reports whether any active network
 * exists and whether any Wi-Fi network says it is available.
 */
package com.solnorel.android.nightclub.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
	
	public static boolean hasNetwork(Context context) {
		// Checks only that an active network exists, not that it is actually connected.
		return getActiveNetworkInfo(context) != null;
	}
	
	public static boolean hasWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworkInfo = manager.getAllNetworkInfo();
		if(allNetworkInfo != null) {
			for (NetworkInfo networkInfo : allNetworkInfo) {
				if(networkInfo != null) {
					// isAvailable is checked rather than isConnected, so a Wi-Fi entry counts even
					// before it connects.
					if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isAvailable()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
