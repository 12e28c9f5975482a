/*
 * Describes a server base URL together with a name that identifies it.
 */
package com.solnorel.legolas;

public interface Endpoint {
	public static final String DEFAULT_NAME = "";

	public String getUrl();

	public String getName();
}
