/*
 * A generic envelope for web API responses, mapped through Gson annotations to the JSON keys code,
 * msg, other and result. The create factories build one, and isSuccess and getErrorTip read it.
 */
package com.solnorel.android.nightclub.webapi.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseEntity<T> implements Serializable {
	
	private static final long serialVersionUID = 3815727263525531075L;
	
	@SerializedName("code")
	private int resultCode;

	@SerializedName("msg")
	private String message;

	/**
	 * It has no setter, so only Gson's reflective deserialization or a subclass can fill it.
	 */
	@SerializedName("other")
	private String other;

	@SerializedName("result")
	private T result;

	public static final int CODE_ERROR = -1;
	public static final int CODE_SUCCESS = 200;

	public static <T> ResponseEntity<T> create(int code, String message, T result) {
		ResponseEntity<T> entity = new ResponseEntity<T>();
		entity.setResult(result);
		entity.setMessage(message);
		entity.setResultCode(code);
		return entity;
	}

	/**
	 * Defaults to CODE_SUCCESS and an empty message; create(null) still gives isSuccess false.
	 */
	public static <T> ResponseEntity<T> create(T result) {
		ResponseEntity<T> entity = new ResponseEntity<T>();
		entity.setResult(result);
		entity.setMessage("");
		entity.setResultCode(CODE_SUCCESS);
		return entity;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	/**
	 * Requires both the 200 code and a non-null result, so a 200 response without a result counts
	 * as a failure.
	 */
	public boolean isSuccess() {
		return (CODE_SUCCESS == getResultCode()) && (getResult() != null);
	}

	/**
	 * Returns the message only on failure, and it may itself be empty or null, for example "" for
	 * create(null).
	 */
	public String getErrorTip() {
		return isSuccess() ? "" : message;
	}

	public String getOther() {
		return other;
	}

}
