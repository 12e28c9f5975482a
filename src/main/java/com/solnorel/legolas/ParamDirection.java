package com.solnorel.legolas;

/**
 * Where a value given to {@link Converter#toParam(Object, int)} goes.
 */
public final class ParamDirection {
	public static final int QUERY = 1;
	public static final int PATH = 2;
	public static final int PART = 3;

	private ParamDirection() {
	}
}
