package com.solnorel.legolas.exception;

import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.Response;

/**
 * A successful response carried no data (an empty or null body).
 */
public class ServiceException extends LegolasException {
	private static final long serialVersionUID = 1L;

	public ServiceException(Response response) {
		super("No data in response " + response.getUrl(), null, response);
	}
}
