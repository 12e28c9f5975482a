package com.solnorel.legolas.httpsender;

import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.Response;

import java.io.IOException;

/**
 * Sends a request and returns the response whatever its status; I/O failures are thrown.
 */
public interface HttpSender {

	public Response send(Request request) throws IOException;
}
