// Stand-in for the activity-lifecycle-callbacks compat library: registers compat callbacks with the platform (ICS+) or with MainLifecycleDispatcher before it.
package org.jraf.android.util.activitylifecyclecallbackscompat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

public class ApplicationHelper {

	public static final boolean PRE_ICS = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	/**
	 * Unlike the library, whose ApplicationHelper also offers
	 * unregisterActivityLifecycleCallbacks, this stub can only register: each callback goes in a
	 * fresh anonymous wrapper and is never removed.
	 */
	public static void registerActivityLifecycleCallbacks(Application application,
			ActivityLifecycleCallbacksCompat callback) {
		if (PRE_ICS) {
			MainLifecycleDispatcher.get().registerActivityLifecycleCallbacks(callback);
		} else {
			registerOnPlatform(application, callback);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void registerOnPlatform(Application application, final ActivityLifecycleCallbacksCompat callback) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				callback.onActivityCreated(activity, savedInstanceState);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				callback.onActivityStarted(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				callback.onActivityResumed(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				callback.onActivityPaused(activity);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				callback.onActivityStopped(activity);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				callback.onActivitySaveInstanceState(activity, outState);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				callback.onActivityDestroyed(activity);
			}
		});
	}
}
