// Stand-in for the crash-reporting SDK: records an uncaught crash on the device, then releases the handler waiting in reportCrash.
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.ReportUtil;

class CrashReportThread extends Thread {

	protected final CrashHandler handler;
	private final int type;
	private final int code;
	private final String stackTrace;
	private final String title;

	CrashReportThread(CrashHandler handler, int code, String stackTrace, String title) {
		this(handler, CrashInfo.TYPE_CRASH, code, stackTrace, title);
	}

	CrashReportThread(CrashHandler handler, int type, int code, String stackTrace, String title) {
		this.handler = handler;
		this.type = type;
		this.code = code;
		this.stackTrace = stackTrace;
		this.title = title;
	}

	@Override
	public void run() {
		try {
			ReportUtil.saveCrash(handler.context, new CrashInfo(type, code, stackTrace, title));
		} catch (Exception e) {
			CrashHandler.logException(e);
		} finally {
			reported();
		}
	}

	/** reportCrash spins until this is set. */
	protected void reported() {
		handler.crashReported = true;
	}
}
