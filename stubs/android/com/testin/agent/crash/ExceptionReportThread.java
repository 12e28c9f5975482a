// Stand-in for the crash-reporting SDK: records a caught exception on the device, once.
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;

class ExceptionReportThread extends CrashReportThread {

	ExceptionReportThread(CrashHandler handler, int code, String stackTrace, String title) {
		super(handler, CrashInfo.TYPE_EXCEPTION, code, stackTrace, title);
	}

	@Override
	protected void reported() {
		handler.exceptionReported = true;
	}
}
