package com.solnorel.legolas;

import com.solnorel.legolas.response.Response;

/**
 * Failure of a call. Thrown as this exact class for failures that none of the subclasses in
 * com.solnorel.legolas.exception describe.
 */
public class LegolasException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Response response;

	public LegolasException(String message, Throwable cause, Response response) {
		super(message, cause);
		this.response = response;
	}

	/**
	 * The HTTP response, or null when none was received.
	 */
	public Response getResponse() {
		return response;
	}
}
