// Stand-in for the crash-reporting SDK: records a caught exception on the device, once.
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.ReportUtil;

class ExceptionReportThread extends Thread {

	private final CrashHandler handler;
	private final int code;
	private final String stackTrace;
	private final String title;

	ExceptionReportThread(CrashHandler handler, int code, String stackTrace, String title) {
		this.handler = handler;
		this.code = code;
		this.stackTrace = stackTrace;
		this.title = title;
	}

	@Override
	public void run() {
		try {
			ReportUtil.saveCrash(handler.context, new CrashInfo(CrashInfo.TYPE_EXCEPTION, code, stackTrace, title));
		} catch (Exception e) {
			CrashHandler.logException(e);
		} finally {
			handler.exceptionReported = true;
		}
	}
}
