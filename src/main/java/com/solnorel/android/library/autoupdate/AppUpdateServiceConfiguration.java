/*
 * Holds the update checker's settings, built once and read-only afterwards. Build collects the
 * URL, delivery, policy, extra parameters and flags that drop default parameters. create then
 * reads the app's package info and device data once, putting the defaults first and the extras
 * after them. A missing delivery fails in create, while a missing policy becomes a default
 * UpdatePolicy. Each check gets a fresh RequestInfo from the frozen map through newRequestInfo.
 */
package com.solnorel.android.library.autoupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of the update checker, made once with {@link Build} and handed to
 * {@link AppUpdateService#init}.
 */
public class AppUpdateServiceConfiguration {

	/**
	 * Keys of the default parameters, added by create in this order when not ignored.
	 */
	public static final String PARAM_VERSION_CODE = "versionCode";
	public static final String PARAM_VERSION_NAME = "versionName";
	public static final String PARAM_PACKAGE_NAME = "packageName";
	public static final String PARAM_SDK_INT = "sdkInt";
	public static final String PARAM_MODEL = "model";

	private final String checkUpdateUrl;
	private final Map<String, Object> requestParams;
	private final ResponseDelivery<?> responseDelivery;
	private final UpdatePolicy updatePolicy;

	private AppUpdateServiceConfiguration(String checkUpdateUrl, Map<String, Object> requestParams,
			ResponseDelivery<?> responseDelivery, UpdatePolicy updatePolicy) {
		this.checkUpdateUrl = checkUpdateUrl;
		// create passes a map it keeps no other reference to, so this read-only view cannot change
		// afterwards.
		this.requestParams = Collections.unmodifiableMap(requestParams);
		this.responseDelivery = responseDelivery;
		this.updatePolicy = updatePolicy;
	}

	public String getCheckUpdateUrl() {
		return checkUpdateUrl;
	}

	public ResponseDelivery<?> getResponseDelivery() {
		return responseDelivery;
	}

	public UpdatePolicy getUpdatePolicy() {
		return updatePolicy;
	}

	/** A fresh request carrying every configured parameter. */
	RequestInfo newRequestInfo() {
		return new RequestInfo(requestParams);
	}

	public static class Build {
		private static Logger logger = LoggerFactory.getLogger(AppUpdateServiceConfiguration.class);

		private String checkUpdateUrl;
		/**
		 * All false by default, so every default parameter is sent unless
		 * setDefaultRequestParamsIgnore turns it off.
		 */
		private boolean ignoreVersionCode;
		private boolean ignoreVersionName;
		private boolean ignorePackageName;
		private boolean ignoreSdkInt;
		private boolean ignoreModel;
		/**
		 * Insertion order is kept. Adding a key again keeps its first position and takes the last
		 * value.
		 */
		private final Map<String, Object> extraParams = new LinkedHashMap<String, Object>();
		private ResponseDelivery<?> responseDelivery;
		private UpdatePolicy updatePolicy;

		public Build() {
		}

		public Build setCheckUpdateUrl(String checkUpdateUrl) {
			this.checkUpdateUrl = checkUpdateUrl;
			return this;
		}

		/**
		 * Leaves default parameters out of the request; false sends the parameter.
		 */
		public Build setDefaultRequestParamsIgnore(boolean versionCode, boolean versionName, boolean packageName,
				boolean sdkInt, boolean model) {
			this.ignoreVersionCode = versionCode;
			this.ignoreVersionName = versionName;
			this.ignorePackageName = packageName;
			this.ignoreSdkInt = sdkInt;
			this.ignoreModel = model;
			return this;
		}

		public Build addRequestParams(String key, Object value) {
			extraParams.put(key, value);
			return this;
		}

		public Build setResponseDelivery(ResponseDelivery<?> responseDelivery) {
			this.responseDelivery = responseDelivery;
			return this;
		}

		public Build setUpdatePolicy(UpdatePolicy updatePolicy) {
			this.updatePolicy = updatePolicy;
			return this;
		}

		public AppUpdateServiceConfiguration create(Context context) {
			// The only required setting. The URL is not checked; it is only logged.
			if (responseDelivery == null) {
				throw new IllegalStateException("ResponseDelivery is not set");
			}
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			PackageInfo info = null;
			try {
				info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// A failed lookup leaves info null, which sends versionCode 0 and an empty
				// versionName.
				logger.warn("own package info not found", e);
			}
			if (!ignoreVersionCode) {
				params.put(PARAM_VERSION_CODE, info == null ? 0 : info.versionCode);
			}
			if (!ignoreVersionName) {
				params.put(PARAM_VERSION_NAME, info == null || info.versionName == null ? "" : info.versionName);
			}
			if (!ignorePackageName) {
				params.put(PARAM_PACKAGE_NAME, context.getPackageName());
			}
			if (!ignoreSdkInt) {
				params.put(PARAM_SDK_INT, VERSION.SDK_INT);
			}
			if (!ignoreModel) {
				params.put(PARAM_MODEL, android.os.Build.MODEL);
			}
			// Extras come last. An extra named "versionCode" replaces the default's value but
			// keeps the default's first position.
			params.putAll(extraParams);
			return new AppUpdateServiceConfiguration(checkUpdateUrl, params, responseDelivery,
					updatePolicy == null ? new UpdatePolicy() : updatePolicy);
		}
	}
}
