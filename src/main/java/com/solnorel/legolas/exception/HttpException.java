/*
 * Exception thrown for a non-2xx status, keeping the response and having no cause; its message
 * reads e.g. "HTTP 404 Not Found" followed by the URL.
 */
package com.solnorel.legolas.exception;

import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.Response;

/**
 * The server answered with a status outside 2xx.
 */
public class HttpException extends LegolasException {
	private static final long serialVersionUID = 1L;

	public HttpException(Response response) {
		super("HTTP " + response.getStatus() + " " + response.getReason() + " " + response.getUrl(), null, response);
	}
}
