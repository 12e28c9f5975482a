/*
 * beforeCall yields a token, which afterCall (given the elapsed time) or cancelCall receives back.
 */
package com.solnorel.legolas;

import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.Response;

public interface Profiler<T> {

	public T beforeCall(Request request);

	public void afterCall(Response response, LegolasException e, long time, T token);

	public void cancelCall(T token);
}
