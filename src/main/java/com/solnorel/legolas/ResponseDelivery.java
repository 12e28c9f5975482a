/*
 * Hands request events to listeners. submitRequest reports that a request was issued, postResponse
 * delivers a result (optionally with a Runnable), and postError delivers a LegolasException.
 */
package com.solnorel.legolas;

import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

public interface ResponseDelivery {

	public void submitRequest(OnRequestListener listener, Request request);

	public void postResponse(OnResponseListener<?> listener, Request request, Object result);

	public void postResponse(OnResponseListener<?> listener, Request request, Object result, Runnable tag);

	public void postError(OnErrorListener listener, Request request, LegolasException e);
}
