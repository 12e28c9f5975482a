/*
 * Holds one response's URL, status code, reason phrase and body. Each is set once in the
 * constructor, with no checks on any value, and read back through getters.
 */
package com.solnorel.legolas.response;

import com.solnorel.legolas.mime.ResponseBody;

/**
 * An HTTP response: status line and body.
 */
public class Response {
	private final String url;
	private final int status;
	private final String reason;
	private final ResponseBody body;

	public Response(String url, int status, String reason, ResponseBody body) {
		this.url = url;
		this.status = status;
		this.reason = reason;
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}

	public ResponseBody getBody() {
		return body;
	}
}
