package com.solnorel.legolas.exception;

import com.solnorel.legolas.LegolasException;

import java.io.IOException;

/**
 * No answer: connection, timeout or other I/O failure. There is no response.
 */
public class NetworkException extends LegolasException {
	private static final long serialVersionUID = 1L;

	public NetworkException(String url, IOException cause) {
		super(cause.toString() + " " + url, cause, null);
	}
}
