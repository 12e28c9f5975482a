package com.solnorel.legolas.request;

/**
 * A request with the token its profiler returned and the time the call started.
 */
public class RequestWrapper {
	private final Request request;
	private final Object token;
	private final long startTime;

	public RequestWrapper(Request request, Object token, long startTime) {
		this.request = request;
		this.token = token;
		this.startTime = startTime;
	}

	public Request getRequest() {
		return request;
	}

	public Object getToken() {
		return token;
	}

	public long getStartTime() {
		return startTime;
	}
}
