/*
 * Tracks the state of one request through the request library's request, response and error
 * callbacks. onRequest must come first: it creates a one-count latch that onResponse or onError
 * later counts down. Those two record the success flag and the result or exception, then call the
 * overridable onFinish hook. The query methods read this state, and getErrorMsg maps the stored
 * exception class to a Chinese message.
 */
package com.solnorel.android.nightclub.listener;

import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.exception.ConversionException;
import com.solnorel.legolas.exception.HttpException;
import com.solnorel.legolas.exception.NetworkException;
import com.solnorel.legolas.exception.ServiceException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 返回的状态监听器
 */
public class StatusResponseListener<T, E> implements OnRequestListener, OnErrorListener, OnResponseListener<T> {

	// 是否请求
	private CountDownLatch countDown = null;
	// 是否成功
	private AtomicBoolean success = new AtomicBoolean(false);
	// 成功时的返回结果
	private T successResponse = null;
	// 失败时的返回结果
	private E failResponse = null;
	// 失败时的返回异常
	private LegolasException exception = null;
	
	@Override
	public void onError(LegolasException exception) {
		// If onRequest has not run, countDown is still null and the countDown call below throws
		// NullPointerException.
		success.set(false); 
		this.exception = exception;
		countDown.countDown();
		onFinish();
	}

	@Override
	public void onRequest(Request request) {
		// A new latch makes isRequesting true again. The success flag and stored results are not
		// reset, so values from an earlier call stay visible until this one finishes.
		countDown = new CountDownLatch(1);
	}
	
	/**
	 * Empty hook for subclasses. It runs after the latch is released, so isRequesting is already
	 * false inside it.
	 */
	public void onFinish() {};

	@Override
	public void onResponse(T response) {
		// 成功
		success.set(true); 
		successResponse = response;
		countDown.countDown();
		onFinish();
	}
	
	
	/**
	 * 是否请求中
	 * @return
	 */
	public boolean isRequesting(){
		// With no latch yet, the listener counts as not requesting.
		return countDown != null && countDown.getCount() > 0;
	}
	
	/**
	 * 调用是否成功
	 * @return
	 */
	public boolean isSuccess(){
		return success.get();
	}
	
	/**
	 * 调用是否失败
	 * @return
	 */
	public boolean isFailed(){
		// Before onRequest has run, this returns true, because the listener is neither requesting
		// nor successful.
		return !isRequesting() && !success.get();
	}
	
	/**
	 * 最后成功后的数据
	 * @return
	 */
	public T getSuccessResponse(){
		return successResponse;
	}
	
	public LegolasException getException() {
		return exception;
	}
	
	/**
	 * 最后失败后的错误信息
	 * @return
	 */
	public String getErrorMsg(){
		// Returns null while the request is in flight or after success. Returns an empty string
		// when there is no exception, such as before any request.
		if(isRequesting() || isSuccess()) {
			return null;
		}
		
		if(exception == null) {
			return "";
		}
		
		String errorMsg = "";
		
		// Exact class matching, so subclasses of these types fall through to
		// getErrorMsgForUnknown.
		if(HttpException.class.equals(exception.getClass())) {
			errorMsg = "接口出错了";
			
			// Example: an HttpException whose response status is 404 reports the missing-interface
			// text instead of the general interface error.
			if(exception.getResponse() != null && exception.getResponse().getStatus() == 404) {
				errorMsg = "接口不存在";
			}
		}
		else if(NetworkException.class.equals(exception.getClass())) {
			errorMsg = "网络错误";
		}
		else if(ServiceException.class.equals(exception.getClass())) {
			errorMsg = "接口返回的数据不正确";
		}
		else if(ConversionException.class.equals(exception.getClass())) {
			errorMsg = "接口返回数据无法转换成对象";
		}
		else { 
			errorMsg = getErrorMsgForUnknown();
		}
		
		return errorMsg;
	}
	
	/**
	 * Subclasses can override this to change the text for exception types not matched above.
	 */
	protected String getErrorMsgForUnknown() {
		return "未知错误";
	}
	
	public E getFailResponse() {
		return failResponse;
	}
}
