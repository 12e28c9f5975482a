/*
 * Carries the three Profiler events (before, after and cancel) for a wrapped request, with the
 * response or exception on completion.
 */
package com.solnorel.legolas;

import com.solnorel.legolas.request.RequestWrapper;
import com.solnorel.legolas.response.Response;

public interface ProfilerDelivery {

	public void postBeforeCall(RequestWrapper request);

	public void postAfterCall(RequestWrapper request, Response response, LegolasException e);

	public void postCancelCall(RequestWrapper request);
}
