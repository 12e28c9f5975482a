package com.solnorel.android.nightclub.helper;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidHelper {
	private static Logger logger = LoggerFactory.getLogger(AndroidHelper.class);

	/**
	 * Server time minus device time, in milliseconds; 0 until the server's time is known.
	 */
	private static volatile long networkTimeOffset = 0;

	/**
	 * A manifest meta-data value of the application as text, or null when it is not there.
	 */
	public static String getMetaData(Context ctx, String key) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("getMetaData fail, key:{}", key, e);
			return null;
		}
	}

	/**
	 * Whether this is the app's main process (the one named after the package). When the process
	 * cannot be found it counts as the main one.
	 */
	public static boolean isMainProcess(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return ctx.getPackageName().equals(process.processName);
				}
			}
		}
		return true;
	}

	/**
	 * The current time after the server's clock.
	 */
	public static Date getNetworkTime() {
		return new Date(System.currentTimeMillis() + networkTimeOffset);
	}

	public static void updateNetworkTime(Long serverTimestamp) {
		if (serverTimestamp != null) {
			networkTimeOffset = serverTimestamp - System.currentTimeMillis();
		}
	}

	/**
	 * The file path of a file or media content Uri, or null.
	 */
	public static String getFilePath(Context ctx, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} catch (Exception e) {
				logger.error("getFilePath fail, uri:{}", uri, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * The app's folder on the external storage, or its internal files folder when there is none.
	 */
	public static String getSDCardDataDir(Context ctx) {
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null) {
			dir = ctx.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static int getStatusBarHeight(Context ctx) {
		int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
	}
}
