/*
 * Wraps a URL and a display name in an immutable Endpoint through a static factory; the class
 * itself cannot be instantiated.
 */
package com.solnorel.legolas;

public final class Endpoints {

	private Endpoints() {
	}

	public static Endpoint newFixedEndpoint(String url, String name) {
		return new FixedEndpoint(url, name);
	}

	private static final class FixedEndpoint implements Endpoint {
		private final String url;
		private final String name;

		FixedEndpoint(String url, String name) {
			this.url = url;
			this.name = name;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			// Prints as name(url), for example api(host/v1).
			return name + "(" + url + ")";
		}
	}
}
