package com.solnorel.legolas;

import java.util.concurrent.Executor;

/**
 * Process-wide defaults: the executor that runs asynchronous calls and the delivery that hands
 * their results to the listeners. Must be set with initPlatform before Legolas.Build.create().
 */
public abstract class Platform {

	private static volatile Platform platform;

	public static void initPlatform(Platform p) {
		platform = p;
	}

	static Platform get() {
		Platform p = platform;
		if (p == null) {
			throw new IllegalStateException("Platform.initPlatform has not been called");
		}
		return p;
	}

	/**
	 * Runs an app's requests one after another, in the order they were sent.
	 */
	protected abstract Executor defaultHttpExecutor();

	protected abstract ResponseDelivery defaultResponseDelivery();
}
