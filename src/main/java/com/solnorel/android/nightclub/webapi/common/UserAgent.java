/*
 * Builds a user agent string once per construction, as VERSION followed by client details in
 * parentheses, and toString returns it. getClientInfo collects the package name and version, the
 * device maker and model, the display size and density, the Android release and SDK level, and the
 * default locale. Each of these is written as a segment ending in a semicolon.
 */
package com.solnorel.android.nightclub.webapi.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAgent {
	private static final String VERSION = "Legolas_2.0.10-SNAPSHOT";
	private static Logger logger = LoggerFactory.getLogger(UserAgent.class);

	private String userAgent = "";

	/**
	 * A null context throws inside getClientInfo's try block, so the result there is VERSION
	 * followed by "(Android client)".
	 */
	public UserAgent(Context context) {
		userAgent = String
				.format("%s(%s)", VERSION, getClientInfo(context));
		logger.info("UserAgent:{}", userAgent);
	}

	@Override
	public String toString() {
		return userAgent;
	}

	public String getClientInfo(Context context) {
		StringBuilder builder = new StringBuilder();

		// Any exception, such as the package not being found, is caught below. Segments appended
		// before it are kept, so the text can be partial info followed by "Android client".
		try {
			PackageManager pm = context.getPackageManager();

			// Flags 0 asks for the basic package info, which carries the name and version fields
			// read here.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			builder.append(String.format("App %s;", info.packageName));
			builder.append(String.format("Version %s_%s;", info.versionName,
					info.versionCode));
			builder.append(String.format("Phone %s_%s;", Build.MANUFACTURER,
					Build.MODEL));
			// Sizes are in pixels for the current orientation, so the same device can report
			// 1080x1920 or 1920x1080.
			int dispaySizeW = context.getResources().getDisplayMetrics().widthPixels;
			int dispaySizeH = context.getResources().getDisplayMetrics().heightPixels;

			float density = context.getResources().getDisplayMetrics().density;
			int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

			builder.append(String.format("Display %dx%d;", dispaySizeW,
					dispaySizeH));

			builder.append(String.format("Density %.1f;", density));
			builder.append(String.format("DensityDpi %d;", densityDpi));

			builder.append(String.format("Android %s;", Build.VERSION.RELEASE));
			builder.append(String.format("SDK %s;", Build.VERSION.SDK_INT));

			builder.append(String.format("Country %s;", Locale.getDefault()
					.getCountry()));
			builder.append(String.format("Language %s;", Locale.getDefault()
					.getLanguage()));

			// Repeats the locale as language_country, for example "en_US;".
			builder.append(String.format("%s_%s;", Locale.getDefault()
					.getLanguage(), Locale.getDefault().getCountry()));
		} catch (Exception e) {
			logger.error("", e);
			builder.append("Android client");
		}

		logger.trace("getClientInfo:{}", builder.toString());
		return builder.toString();
	}
}
