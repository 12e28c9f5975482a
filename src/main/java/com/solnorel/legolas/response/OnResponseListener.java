package com.solnorel.legolas.response;

/**
 * Called on the main thread with the converted body. T is taken from the API method's declared
 * parameter type.
 */
public interface OnResponseListener<T> {

	public void onResponse(T response);
}
