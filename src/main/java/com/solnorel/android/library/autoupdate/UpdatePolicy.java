package com.solnorel.android.library.autoupdate;

/**
 * What "ignore" on the found-version dialog means.
 */
public class UpdatePolicy {

	/** An ignored version is not offered again by automatic checks until the app process restarts. */
	public static final int JUST_THIS_LAUNCHER = 1;

	private int ignorePolicy = JUST_THIS_LAUNCHER;

	public UpdatePolicy() {
	}

	public void setIgnorePolicy(int ignorePolicy) {
		this.ignorePolicy = ignorePolicy;
	}

	public int getIgnorePolicy() {
		return ignorePolicy;
	}
}
