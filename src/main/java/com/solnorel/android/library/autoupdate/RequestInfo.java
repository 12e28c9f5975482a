package com.solnorel.android.library.autoupdate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One update check request: the parameters to send. Each check gets its own copy of the
 * configured parameters, so the delivery may change them freely.
 */
public class RequestInfo {

	private final Map<String, Object> requestParams;

	RequestInfo(Map<String, Object> params) {
		this.requestParams = new LinkedHashMap<String, Object>(params);
	}

	/**
	 * The library's default parameters (versionCode, versionName, packageName, sdkInt, model,
	 * less those the configuration ignores) followed by the ones the app added.
	 */
	public Map<String, Object> getRequestParams() {
		return requestParams;
	}
}
