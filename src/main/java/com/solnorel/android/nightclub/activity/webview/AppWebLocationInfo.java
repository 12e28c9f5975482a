/*
 * Exposes the current location from AppManager to page JavaScript through getters marked
 * @JavascriptInterface. Each getter reads the location again on every call, so nothing is cached.
 * With no location, the string getters return "" and the coordinate getters return 0.
 */
package com.solnorel.android.nightclub.activity.webview;

import android.webkit.JavascriptInterface;

import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppWebLocationInfo implements Serializable {
	private static final long serialVersionUID = -908412998564402836L;

	private Logger logger = LoggerFactory.getLogger(AppWebLocationInfo.class);

	private AppManager manager = AppManager.getInstance();

	@JavascriptInterface
	public String getCitycode() {
		AppLocation loc = manager.getAppLocation();
		// With no location this gives an empty string rather than null, unlike getUserLocation on
		// the bridge.
		String result = "";
		if (loc != null) {
			logger.debug("getCitycode:{}", loc.getCitycode());
			result = loc.getCitycode();
		}
		return result;
	}

	@JavascriptInterface
	public String getCityname() {
		AppLocation loc = manager.getAppLocation();
		String result = "";
		if (loc != null) {
			logger.debug("getCityname:{}", loc.getCityname());
			result = loc.getCityname();
		}
		return result;
	}

	@JavascriptInterface
	public double getLatitude() {
		AppLocation loc = manager.getAppLocation();
		// With no location this returns 0, which is also a real latitude, so 0 alone does not show
		// that the location is missing.
		double result = 0d;
		if (loc != null) {
			logger.debug("getLatitude:{}", loc.getLatitude());
			result = loc.getLatitude();
		}
		return result;
	}

	@JavascriptInterface
	public double getLontitude() {
		AppLocation loc = manager.getAppLocation();
		double result = 0d;
		if (loc != null) {
			logger.debug("getLontitude:{}", loc.getLontitude());
			result = loc.getLontitude();
		}
		return result;
	}

}
