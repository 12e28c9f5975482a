package com.solnorel.legolas.request;

import com.solnorel.legolas.mime.RequestBody;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP call, complete (URL with its query, headers, body) from the moment the API method
 * returns it.
 */
public class Request {
	private final String method;
	private final String url;
	private final Map<String, String> headers;
	private final RequestBody body;

	private volatile boolean canceled;

	public Request(String method, String url, Map<String, String> headers, RequestBody body) {
		this.method = method;
		this.url = url;
		this.headers = Collections.unmodifiableMap(headers);
		this.body = body;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Null when the request has no body.
	 */
	public RequestBody getBody() {
		return body;
	}

	/**
	 * No listener is called for this request afterwards. A request not yet started is skipped.
	 * Safe to call more than once and after completion.
	 */
	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public String toString() {
		return method + " " + url;
	}
}
