package com.solnorel.legolas.request;

/**
 * Called on the main thread when an asynchronous call starts, before any response or error.
 */
public interface OnRequestListener {

	public void onRequest(Request request);
}
