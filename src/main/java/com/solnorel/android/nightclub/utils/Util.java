package com.solnorel.android.nightclub.utils;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class Util {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isMobileNO(String mobile) {
		return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
	}

	public static boolean emailFormat(String email) {
		return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
	}

	/**
	 * The day of the week as a digit: "0" for Sunday through "6" for Saturday.
	 */
	public static String getWeekOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1);
	}
}
