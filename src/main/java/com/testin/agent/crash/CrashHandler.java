/*
 * Singleton uncaught-exception handler that uploads crash reports as JSON to the crash endpoint
 * and saves them locally when offline or when the upload fails. uncaughtException calls
 * reportCrash, which starts a CrashReportThread and polls the volatile crashReported flag, which
 * submitCrash sets on each of its paths. Once that flag is true, later uncaught exceptions kill
 * the process without reporting again. After a first report, the handler that was the default at
 * construction gets the exception.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import com.testin.agent.data.CrashCache;
import com.testin.agent.data.CrashInfo;
import com.testin.agent.base.LogUtil;
import com.testin.agent.json.JsonParams;
import com.testin.agent.util.AppInfo;
import com.testin.agent.util.NetUtil;
import com.testin.agent.util.ReportUtil;
import com.testin.agent.util.TraceUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	/**
	 * Captured once, when the singleton is built.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	/**
	 * Written by the reporting thread and polled by reportCrash's loop; volatile makes the write
	 * visible to that loop.
	 */
	volatile boolean crashReported = false;
	boolean exceptionReported = false;

	private CrashHandler(Context context) {
		this.context = context;
		initDefaultHandler();
	}

	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	private void initDefaultHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Submits the crash info, or stores it when the network is unavailable or the upload fails.
	 * 
	 * @param crashInfo
	 */

	private void submitCrash(CrashInfo crashInfo) {
		JsonParams crash = new JsonParams();
		CrashCache crashCache = new CrashCache(context);
		JsonParams cache = crashCache.getCached();
		// Offline: the crash is saved and the flag set without uploading, and the cached report is
		// left untouched.
		if (!NetUtil.isNetworkAvailable(context)) {
			ReportUtil.saveCrash(context, crashInfo);
			LogUtil.info("TestinCrashHandler", "Current network is disconnected or disabled");
			crashReported = true;
			return;
		} else {
			// Type 10 is sent as "submit" and 11 as "exception"; any other type leaves the type
			// and data of crash unset.
			switch (Integer.valueOf(crashInfo.getType())) {
			case 10:
				crash.setType("submit");
				crash.setData(ReportUtil.buildCrashData(crashInfo));
				break;
			case 11:
				crash.setType("exception");
				crash.setData(ReportUtil.buildExceptionData(crashInfo));
				break;
			default:
				break;
			}

			// The new report goes first and, when CrashCache returned one, the cached report
			// second.
			JSONArray submit = new JSONArray();
			submit.put(crash.toJson());
			if (cache != null) {
				submit.put(cache.toJson());
			}
			try {
				TraceUtil.updateTime((Long) null);
				int timeout = AppInfo.getTimeout(context);
				String url = NetUtil.getUrl("/cpi/crash");
				String result = Uploader.post(url, submit.toString(),
						"submore", timeout);
				// A null or empty reply counts as failure: the new crash is saved and the cached
				// one marked failed. The return still runs the finally block.
				if (TextUtils.isEmpty(result)) {
					ReportUtil.saveCrash(context, crashInfo);
					if (cache != null) {
						crashCache.markFailed(-1);
					}
					return;
				}

				JSONObject jsonRes = new JSONObject(result);
				// An "en" of 0 is the success path and marks the cached report sent; any other
				// value takes the failure path.
				switch (jsonRes.getInt("en")) {
				case 0:
					if (cache != null) {
						crashCache.markSent(-1);
					}
					break;
				default:
					ReportUtil.saveCrash(context, crashInfo);
					if (cache != null) {
						crashCache.markFailed(-1);
					}
					break;
				}
			} catch (Exception e) {
				ReportUtil.saveCrash(context, crashInfo);
				if (cache != null) {
					crashCache.markFailed(-1);
				}
				logException(e);
			} finally {
				crashReported = true;
			}
		}

	}

	/**
	 * Uploads an exception raised inside the SDK itself.
	 * 
	 * @param ex
	 */

	public static void logException(Exception ex) {
		// Failures are only logged, so this never throws; it uses a fixed 30000 timeout rather
		// than AppInfo's.
		try {
			JSONObject json = new JSONObject();
			String trace = TraceUtil.getStackTrace(ex);
			json.put("et", trace);
			String exTrace = json.toString();
			Uploader.post(NetUtil.getUrl("/cpi/crash"), exTrace, "sdkcatch",
					30000);

		} catch (Exception e) {
			LogUtil.warn("TestinCrashHandler", "Exception: " + e.toString());
		}
	}

	/**
	 * Reports a crash on a worker thread and blocks until it has been handled.
	 * 
	 * @param type
	 * @param descripeGroup
	 * @param bucketGroup
	 */
	public void reportCrash(int type, String descripeGroup, String bucketGroup) {
		if (context == null) {
			logException(new Exception("mContext is null"));
		} else {
			TraceUtil.updateTime((Long) null);
			Thread t = new CrashReportThread(this, type, descripeGroup, bucketGroup);
			t.start();
			// Blocks the caller, polling every millisecond. crashReported is never reset here, so
			// after the first report later calls fall through at once.
			while (!crashReported) {
				try {
					Thread.sleep(1L);
				} catch (Exception e) {
					logException(e);
				}
			}
		}
	}

	public void reportException(int type, String descripeGroup, String bucketGroup) {
		if (context != null) {
			// Starts a thread and returns without waiting; a null context does nothing.
			if (exceptionReported) {
				LogUtil.warn("TestinCrashHandler", "Exception info is reported");
				return;
			} else {
				TraceUtil.updateTime((Long) null);
				Thread t = new ExceptionReportThread(this, type, descripeGroup, bucketGroup);
				t.start();
			}
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (crashReported) {
			LogUtil.warn("TestinCrashHandler", "Crash info is reported");
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		} else {
			String exception = TraceUtil.getStackTrace(e);
			String title = "";  
			// Type 0 with the stack trace as the description group and an empty bucket group.
			reportCrash(0, exception, title);
			defaultHandler.uncaughtException(t, e);
		}
	}

}
