/*
 * Checks a server for a newer version of this app and, when one is found, offers it in a dialog,
 * downloads the package and opens the system installer. init stores the configuration and releases
 * a latch. checkUpdate runs the ResponseDelivery on a worker thread that waits on that latch, then
 * posts the outcome to the main thread, where onChecked compares the offered code with the
 * installed one. Two atomic flags keep to one check and one download at a time, and
 * ignoredVersions holds the codes the user ignored. The download thread reports progress in a
 * notification and checks that the file is a package of this app before opening the installer.
 */
package com.solnorel.android.library.autoupdate;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.helper.NetworkHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Update checker. {@link #init} takes the configuration once (the application does it on a worker
 * thread at start-up); {@link #checkUpdate} asks the configured ResponseDelivery off the main
 * thread and offers a newer version in the aus__dialog_found_version dialog. "Update" downloads
 * the offered package and hands it to the system installer.
 */
public class AppUpdateService {
	private static Logger logger = LoggerFactory.getLogger(AppUpdateService.class);

	/** How long a check started before init waits for the configuration. */
	private static final long INIT_WAIT_SECONDS = 15;
	/**
	 * One fixed id, so the progress, failure and install notifications all replace the same entry
	 * instead of stacking up.
	 */
	private static final int NOTIFICATION_ID = 0x6175;
	/**
	 * Type given with the file Uri so that the installer intent resolves to the package installer.
	 */
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * Released by the first init. A check thread waits on it, so a check started before init can
	 * still succeed. Later inits find the count already at zero but still replace configuration.
	 */
	private static final CountDownLatch initLatch = new CountDownLatch(1);
	/**
	 * Volatile so that check threads and click handlers see the value init wrote on another
	 * thread.
	 */
	private static volatile AppUpdateServiceConfiguration configuration;

	/**
	 * Set by compareAndSet in checkUpdate and cleared only in the main-thread callback. A call
	 * made in between returns silently, even a manual check.
	 */
	private static final AtomicBoolean checking = new AtomicBoolean(false);
	/**
	 * Set by startDownload and cleared in the download thread's finally as soon as the transfer
	 * ends, which is before the file is validated.
	 */
	private static final AtomicBoolean downloading = new AtomicBoolean(false);
	/** Version codes ignored under JUST_THIS_LAUNCHER; kept for the life of the process. */
	private static final Set<Integer> ignoredVersions = Collections.synchronizedSet(new HashSet<Integer>());

	private AppUpdateService() {
	}

	/**
	 * The assignment must precede countDown so that a thread released by the latch reads the new
	 * configuration. config must be non-null, because its URL is read for the log.
	 */
	public static void init(Context context, AppUpdateServiceConfiguration config) {
		configuration = config;
		initLatch.countDown();
		logger.debug("init, check url {}", config.getCheckUpdateUrl());
	}

	/**
	 * @param auto true for the check at launch: silent unless a newer version is found, and a
	 *            version ignored in this launch is not offered again. false for the user's own
	 *            check: shows progress, errors and "already the latest version".
	 */
	public static void checkUpdate(Activity activity, final boolean auto) {
		// Later steps use the application context so that toasts and the installer still work
		// after the activity is gone. The activity itself is held only through the weak reference
		// below.
		final Context context = activity.getApplicationContext();
		if (!NetworkHelper.hasNetwork(context)) {
			logger.info("checkUpdate: no network");
			if (!auto) {
				toast(context, R.string.aus__network_not_activated);
			}
			return;
		}
		if (!checking.compareAndSet(false, true)) {
			logger.debug("checkUpdate: a check is already running");
			return;
		}

		final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
		// Manual checks show an indeterminate, cancelable progress dialog. Automatic checks pass
		// null, which dismissQuietly ignores.
		final ProgressDialog progress = auto ? null
				: ProgressDialog.show(activity, null, activity.getString(R.string.aus__check_new_version), true, true);

		new Thread("AppUpdateService-check") {
			@Override
			public void run() {
				Version version = null;
				int error = 0;
				try {
					// await returns false after 15 seconds without init, which gives a null config
					// and the generic check error.
					AppUpdateServiceConfiguration config = initLatch.await(INIT_WAIT_SECONDS, TimeUnit.SECONDS)
							? configuration : null;
					if (config == null) {
						logger.warn("checkUpdate: AppUpdateService is not initialized");
						error = R.string.aus__error_check_update;
					} else {
						// A null Version here is not an error. onChecked treats it like "no newer
						// version".
						version = request(config.getResponseDelivery(), config.newRequestInfo());
					}
				} catch (IOException e) {
					logger.warn("checkUpdate: request failed", e);
					error = R.string.aus__network_error;
				} catch (Throwable e) {
					logger.warn("checkUpdate failed", e);
					error = R.string.aus__error_check_update;
				}

				final Version found = version;
				final int errorRes = error;
				// The outcome is handled on the main thread. checking is reset there, so a new
				// check can only start after this one's dialog or toast is decided.
				runOnMain(new Runnable() {
					@Override
					public void run() {
						checking.set(false);
						dismissQuietly(progress);
						onChecked(context, activityRef.get(), auto, found, errorRes);
					}
				});
			}
		}.start();
	}

	/**
	 * Binds T so that the answer of submitRequest can be passed to the same delivery's
	 * parserResponse. The wildcard type returned by getResponseDelivery would not allow that
	 * directly.
	 */
	private static <T> Version request(ResponseDelivery<T> delivery, RequestInfo requestInfo) throws Exception {
		T response = delivery.submitRequest(requestInfo);
		return delivery.parserResponse(response);
	}

	/**
	 * Example: installed 12, offered 13 shows the dialog, unless the check is automatic and 13 was
	 * ignored. Offered 12 or null gives the "latest version" toast on a manual check only. Errors
	 * are toasted only for manual checks.
	 */
	private static void onChecked(Context context, Activity activity, boolean auto, Version version, int errorRes) {
		if (errorRes != 0) {
			if (!auto) {
				toast(context, errorRes);
			}
			return;
		}
		// Integer.MAX_VALUE when the own package lookup fails, so no offered code counts as newer.
		int installed = getInstalledVersionCode(context);
		logger.info("checkUpdate: installed {}, offered {}", installed, version);
		if (version != null && version.getCode() > installed) {
			if (auto && ignoredVersions.contains(version.getCode())) {
				logger.info("checkUpdate: version {} is ignored in this launch", version.getCode());
				return;
			}
			// Without a live activity the dialog cannot be shown, so the found version is dropped
			// without any message, even for a manual check.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			showFoundVersionDialog(activity, version);
		} else if (!auto) {
			toast(context, R.string.aus__is_latest_version_label);
		}
	}

	private static void showFoundVersionDialog(Activity activity, final Version version) {
		// The activity owns the dialog window. Listeners use the application context so that their
		// toasts do not depend on it.
		final Context context = activity.getApplicationContext();
		final Dialog dialog = new Dialog(activity, R.style.aus__dialog);
		dialog.setTitle(R.string.aus__update_latest_version_title);
		dialog.setContentView(R.layout.aus__dialog_found_version);

		TextView title = (TextView) dialog.findViewById(R.id.aus__title);
		TextView feature = (TextView) dialog.findViewById(R.id.aus__feature);
		TextView time = (TextView) dialog.findViewById(R.id.aus__time);
		TextView update = (TextView) dialog.findViewById(R.id.aus__update);
		TextView ignore = (TextView) dialog.findViewById(R.id.aus__ignore);
		final CompoundButton onlyWifi = (CompoundButton) dialog.findViewById(R.id.aus__only_wifi);

		title.setText(R.string.aus__has_new_version_label);
		// The name line, with the time appended after four spaces when the server gave one. A null
		// name shows as empty text.
		String versionLine = context.getString(R.string.aus__latest_version_title, nonNull(version.getName()));
		if (!TextUtils.isEmpty(version.getTime())) {
			versionLine += "    " + context.getString(R.string.aus__latest_version_time, version.getTime());
		}
		time.setText(versionLine);
		feature.setText(nonNull(version.getFeature()));
		update.setText(R.string.aus__update);
		ignore.setText(R.string.aus__ignore);
		onlyWifi.setText(R.string.aus__update_version_just_in_wifi);

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without network the dialog stays open for another try. Otherwise it is dismissed
				// before the Wi-Fi test, so "only on Wi-Fi" on mobile data closes it with a toast
				// and downloads nothing.
				if (!NetworkHelper.hasNetwork(context)) {
					toast(context, R.string.aus__network_not_activated);
					return;
				}
				dialog.dismiss();
				if (onlyWifi.isChecked() && !isWifi(context)) {
					toast(context, R.string.aus__later_on_wifi);
					return;
				}
				startDownload(context, version);
			}
		});
		ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is recorded only under JUST_THIS_LAUNCHER. Any other policy value just
				// dismisses. Automatic checks then skip a recorded code, while manual checks still
				// offer it.
				AppUpdateServiceConfiguration config = configuration;
				if (config != null && config.getUpdatePolicy().getIgnorePolicy() == UpdatePolicy.JUST_THIS_LAUNCHER) {
					ignoredVersions.add(version.getCode());
				}
				dialog.dismiss();
				toast(context, R.string.aus__later_update_tip);
			}
		});
		dialog.show();
	}

	private static void startDownload(final Context context, final Version version) {
		// Three preconditions: a download URL, mounted external storage, and no download already
		// running. Each failure toasts and returns before any thread starts.
		if (TextUtils.isEmpty(version.getUrl())) {
			toast(context, R.string.aus__download_failure);
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			toast(context, R.string.aus__sdcard_not_mounted);
			return;
		}
		if (!downloading.compareAndSet(false, true)) {
			toast(context, R.string.aus__update_downloading);
			return;
		}
		toast(context, R.string.aus__start_download);

		new Thread("AppUpdateService-download") {
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Indeterminate until download learns the length and posts percentages through the
				// same builder.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.aus__ic_launcher)
						.setContentTitle(context.getString(R.string.aus__update_latest_version_title))
						.setContentText(context.getString(R.string.aus__update_downloading))
						.setOngoing(true)
						.setProgress(100, 0, true);
				nm.notify(NOTIFICATION_ID, builder.build());

				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				// Example: code 13 of package com.example is saved as com.example-13.apk in the
				// public Downloads folder. Downloading the same code again replaces that file.
				File apk = new File(dir, context.getPackageName() + "-" + version.getCode() + ".apk");
				try {
					download(version.getUrl(), apk, nm, builder);
				} catch (IOException e) {
					logger.warn("download of {} failed", version.getUrl(), e);
					// On failure the ongoing notification becomes dismissible and loses its
					// progress bar.
					nm.notify(NOTIFICATION_ID, builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
							.setContentText(context.getString(R.string.aus__download_failure)).build());
					toast(context, R.string.aus__download_failure);
					return;
				} finally {
					// Runs before validation, so another download may start while this file is
					// still being checked.
					downloading.set(false);
				}

				toast(context, R.string.aus__apk_file_start_valldate);
				if (!apk.isFile()) {
					nm.cancel(NOTIFICATION_ID);
					toast(context, R.string.aus__apk_file_not_exists);
					return;
				}
				// getPackageArchiveInfo parses the file and gives null when it is not a readable
				// package. A package with a different name is deleted rather than installed.
				PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
				if (archive == null || !context.getPackageName().equals(archive.packageName)) {
					logger.warn("downloaded file {} is no installer package of this app", apk);
					nm.cancel(NOTIFICATION_ID);
					apk.delete();
					toast(context, R.string.aus__apk_file_invalid);
					return;
				}

				final Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Tapping the notification reopens the installer later. FLAG_UPDATE_CURRENT puts
				// this intent into any pending intent already held under request code 0.
				nm.notify(NOTIFICATION_ID, builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
						.setContentText(context.getString(R.string.aus__start_install))
						.setContentIntent(PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_UPDATE_CURRENT))
						.build());
				runOnMain(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.aus__start_install, Toast.LENGTH_SHORT).show();
						try {
							// If no installer activity exists, this is only logged, and the
							// notification still holds the intent.
							context.startActivity(install);
						} catch (ActivityNotFoundException e) {
							logger.warn("no installer for {}", install, e);
						}
					}
				});
			}
		}.start();
	}

	/** Downloads into a temporary file beside target and renames it when complete. */
	private static void download(String url, File target, NotificationManager nm, NotificationCompat.Builder builder)
			throws IOException {
		File dir = target.getParentFile();
		// A missing Downloads directory is created. Failure becomes the same IOException path as a
		// network error.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// Data goes to a ".part" file so that the final name only appears once a complete download
		// is renamed into place.
		File part = new File(dir, target.getName() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s per read without data. Either timeout surfaces as an
		// IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		OutputStream out = null;
		try {
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			// getContentLength returns -1 when the server sends no length. Then no percentages are
			// posted and the length check below is skipped.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// Example: 4096 of 8192 bytes gives 50. Notifications are posted only when the
					// whole percent changes, so at most 101 times.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						nm.notify(NOTIFICATION_ID, builder.setProgress(100, percent, false).build());
					}
				}
			}
			out.close();
			// Closed before the rename so all data is on disk. Nulling out tells the finally block
			// not to delete the part file.
			out = null;
			// With a known length, a body that ended early is rejected, e.g. 6000 of 8192 bytes.
			if (total > 0 && done != total) {
				throw new IOException("incomplete download: " + done + " of " + total);
			}
			// Any older file of that name is removed first so the rename can take its place.
			if (target.exists() && !target.delete()) {
				throw new IOException("cannot replace " + target);
			}
			if (!part.renameTo(target)) {
				throw new IOException("cannot rename " + part);
			}
		} finally {
			// out is still set only when the copy stopped midway, so the partial file is closed
			// and deleted.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
				part.delete();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			conn.disconnect();
		}
	}

	private static int getInstalledVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			logger.warn("own package info not found", e);
			return Integer.MAX_VALUE;
		}
	}

	/** Whether the active network is Wi-Fi. */
	private static boolean isWifi(Context context) {
		// No active network gives null and counts as not Wi-Fi.
		NetworkInfo info = NetworkHelper.getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static void dismissQuietly(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// the activity that owned it is gone
			}
		}
	}

	private static void runOnMain(Runnable r) {
		// Always posts, even from the main thread, so the runnable runs after the current work.
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void toast(final Context context, final int resId) {
		// Posted to the main thread so the check and download threads can toast.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
