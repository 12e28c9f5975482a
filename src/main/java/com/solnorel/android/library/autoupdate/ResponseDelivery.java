package com.solnorel.android.library.autoupdate;

import java.io.IOException;

/**
 * How the app asks its server for the latest version. Both methods run on the checker's worker
 * thread, never on the main thread, so submitRequest may block.
 *
 * @param <T> the server's answer
 */
public interface ResponseDelivery<T> {

	/**
	 * Sends the check request and returns the server's answer, or null when there is none.
	 */
	T submitRequest(RequestInfo requestInfo) throws IOException;

	/**
	 * Turns the answer of submitRequest into a Version; null means no version is offered.
	 */
	Version parserResponse(T response) throws Exception;
}
