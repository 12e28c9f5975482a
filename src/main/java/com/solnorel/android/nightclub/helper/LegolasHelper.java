/*
 * Maps a request-library exception to a short Chinese message for display. It logs the error at
 * warn level first, and the request URL too when one is given. Matching uses exact class equality,
 * so subclasses of the listed exception types fall through to the unknown-error text.
 */
package com.solnorel.android.nightclub.helper;

import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.exception.ConversionException;
import com.solnorel.legolas.exception.HttpException;
import com.solnorel.legolas.exception.NetworkException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegolasHelper {
	
	private static Logger logger = LoggerFactory.getLogger(LegolasHelper.class);

	public static String getErrorReason(LegolasException error) {
		return getErrorReason(error, null);
	}
	
	public static String getErrorReason(LegolasException error, Request request) {
		if(request != null) {
			// When a request is given the error is logged twice: once with the URL and once below
			// with an empty message.
			logger.warn("request : " + request.getUrl(), error);
		}
		logger.warn("", error);
		
		String reason = "未知错误";
		if(error == null) {
			reason = "未知错误";
		}
		else if(HttpException.class.equals(error.getClass())) {
			reason = "接口出错了";
			// 网络连接部分错误
			HttpException httpError = (HttpException)error;
			Response response = httpError.getResponse();
			if(response != null) {
				// Example: a response with status 500 appends ",HttpStatus=500" to the
				// interface-error text.
				reason = reason + ",HttpStatus=" + response.getStatus();
			}
		}
		else if(NetworkException.class.equals(error.getClass())) {
			reason = "网络错误";
		}
		else if(ConversionException.class.equals(error.getClass())) {
			reason = "接口返回数据无法转换成对象";
		}
		else { 
			reason = "未知错误";
		}
		
		return reason;
	}
}
