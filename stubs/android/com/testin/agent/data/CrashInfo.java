// Stand-in for the crash-reporting SDK: what is known of one crash or caught exception.
package com.testin.agent.data;

public class CrashInfo {

	public static final int TYPE_CRASH = 10;
	public static final int TYPE_EXCEPTION = 11;

	private final int type;
	private final int code;
	private final String stackTrace;
	private final String title;
	private final long time;

	public CrashInfo(int type, int code, String stackTrace, String title) {
		this.type = type;
		this.code = code;
		this.stackTrace = stackTrace;
		this.title = title;
		this.time = System.currentTimeMillis();
	}

	public int getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public String getTitle() {
		return title;
	}

	public long getTime() {
		return time;
	}
}
