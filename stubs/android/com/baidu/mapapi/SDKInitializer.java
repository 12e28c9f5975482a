// Stand-in for the Baidu map SDK initializer: the stand-ins need no native libraries or key, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
