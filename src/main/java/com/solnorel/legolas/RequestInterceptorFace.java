package com.solnorel.legolas;

/**
 * The request under construction, as an interceptor sees it.
 */
public interface RequestInterceptorFace {

	/**
	 * Appended after the method's own parameters; a null value is left out, an empty one is sent.
	 */
	public void addQueryParam(String name, Object value);
}
