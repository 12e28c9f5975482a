package com.solnorel.legolas.response;

import com.solnorel.legolas.LegolasException;

/**
 * Called on the main thread when a call fails.
 */
public interface OnErrorListener {

	public void onError(LegolasException e);
}
