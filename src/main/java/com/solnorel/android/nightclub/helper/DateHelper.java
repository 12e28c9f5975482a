/*
 * Turns a millisecond timestamp into a Chinese "how long ago" phrase, measured against the current
 * time or a given base time. It also parses date strings into java.sql.Date. getDiffString picks
 * the largest whole unit that fits. Days come first, with named phrases for one and two days, then
 * day counts, then 30-day months, then a single one-year phrase. Hours, minutes and seconds
 * follow, and a negative gap gets the future phrase.
 */
package com.solnorel.android.nightclub.helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateHelper {
	
	private static Logger logger = LoggerFactory.getLogger(DateHelper.class);
	
	
	/**
	 * 获取两个时间差转换成字符串
	 * 
	 * @param targetTime
	 * @return
	 */
	public static String getDiffString(long targetTime) {
		// Passing null makes the other overload use the current time as the base.
		return getDiffString(targetTime, null);
	}
	
	
	/**
	 * 获取两个时间差转换成字符串
	 * @param targetTime	目标时间 毫秒
	 * @param nowTime	基点时间
	 * @return
	 */
	public static String getDiffString(long targetTime, Date nowTime) {
		logger.debug("timestamp:{}, standard:{}", targetTime, nowTime);
		
		if(nowTime == null) {
			nowTime = new Date();
			logger.trace("standard is null, use default : {}", nowTime);
		}
		final long now = nowTime.getTime();
		
		// 相差秒
		long diffSeconds = (now - targetTime)/1000l;
		
		String show = "";
		if(diffSeconds < 0) {
			//未来的时间
			show = "未来的时空";
		}else if(diffSeconds == 0) {
			show = "此刻";
		}else{
			long diffMinutes = diffSeconds / 60l;
			long diffHours = diffSeconds / 3600l;
			// Days are fixed 86,400-second blocks, not calendar days. A gap of 23 hours 59 minutes
			// is 0 days and shows hours, even if it crosses midnight.
			long diffDay = diffSeconds / (3600l*24);
			
			if(diffDay > 0) {
				if(diffDay == 1){
					show = "昨天";
				}else if(diffDay == 2) {
					show = "前天";
				}else if(diffDay >=3 && diffDay < 30){
					show = diffDay + "天前";
				}else if(diffDay >=30 && diffDay < 60){
					show = "1个月前";
				}else if(diffDay >=60 && diffDay < 90){
					show = "2个月前";
				}else if(diffDay >=90 && diffDay < 120){
					show = "3个月前";
				}else if(diffDay >=120 && diffDay < 150){
					show = "4个月前";
				}else if(diffDay >=150 && diffDay < 180){
					show = "5个月前";
				}else if(diffDay >=180 && diffDay < 210){
					show = "6个月前";
				}else if(diffDay >=210 && diffDay < 240){
					show = "7个月前";
				}else if(diffDay >=240 && diffDay < 270){
					show = "8个月前";
				}else if(diffDay >=270 && diffDay < 300){
					show = "9个月前";
				}else if(diffDay >=300 && diffDay < 330){
					show = "10个月前";
				}else if(diffDay >=330 && diffDay < 365){
					show = "11个月前";
				}else if(diffDay >= 365){
					show = "1年前";
				}else{
					Date targetDate = new Date(targetTime);
					show = String.format("%1$tY-%1$tm-%1$td", targetDate);
				}
			}else if(diffHours > 0) {
				// Example: a gap of 7,300 seconds gives diffHours 2, so the phrase shows 2 hours;
				// the leftover minutes are dropped.
				show = String.format("%s小时前", diffHours);
			}else if(diffMinutes > 0) {
				show = String.format("%s分钟前", diffMinutes);					
			}else{
				show = String.format("%s秒钟前", diffSeconds);
			}
		}
		return show;
	}
	
	
	/**
	 * 字符串转成sql date格式
	 * @param date 字符串日期
	 * @return
	 */
	public static Date stringToDate(String date) {

		// Any hyphen sends the string to java.sql.Date.valueOf, which expects year-month-day. A
		// null input throws NullPointerException here.
		if (date.indexOf('-') >= 0) {
			return java.sql.Date.valueOf(date);
		}

		// Created for each call because SimpleDateFormat instances are not thread-safe. It is
		// lenient by default, so an out-of-range month or day rolls over instead of failing.
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		try {
			// The result is midnight of that day in the default time zone.
			return new java.sql.Date(sdf.parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace(); 
		}
 
		// Input is accepted in yyyy-mm-dd or yyyyMMdd form; anything else ends in
		// java.sql.Date.valueOf, which throws IllegalArgumentException. A ParseException from
		// the yyyyMMdd parse above is only printed.
		return java.sql.Date.valueOf(date);
	}
}
