package com.solnorel.legolas.exception;

import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.Response;

/**
 * The body of a successful response could not be converted to the expected type.
 */
public class ConversionException extends LegolasException {
	private static final long serialVersionUID = 1L;

	public ConversionException(Response response, Throwable cause) {
		super(cause.toString() + " " + response.getUrl(), cause, response);
	}
}
