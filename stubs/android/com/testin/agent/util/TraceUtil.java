// Stand-in for the crash-reporting SDK: stack traces as text, and the time of the last report.
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TraceUtil {

	private static volatile long lastReportTime;

	/**
	 * null means now.
	 */
	public static void updateTime(Long time) {
		lastReportTime = time == null ? System.currentTimeMillis() : time;
	}

	public static String getStackTrace(Throwable throwable) {
		StringWriter out = new StringWriter();
		throwable.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
