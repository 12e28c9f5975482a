// Stand-in for the QQ connect SDK: the app's QQ handle (kept by the app, never used further).
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}
}
