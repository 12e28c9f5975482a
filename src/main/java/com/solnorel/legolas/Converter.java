/*
 * Turns values into parameter strings and request bodies, and turns response bodies back into
 * objects of a given Type.
 */
package com.solnorel.legolas;

import com.solnorel.legolas.mime.RequestBody;
import com.solnorel.legolas.mime.ResponseBody;

import java.lang.reflect.Type;

public interface Converter {

	public String toParam(Object param, int direction);

	public Object fromBody(ResponseBody body, Type type) throws Exception;

	public RequestBody toBody(Object body);
}
