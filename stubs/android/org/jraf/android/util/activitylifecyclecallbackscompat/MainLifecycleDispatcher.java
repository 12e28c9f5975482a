// Stand-in for the activity-lifecycle-callbacks compat library: before ICS, activities report their lifecycle here and it forwards to the registered callbacks.
package org.jraf.android.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MainLifecycleDispatcher implements ActivityLifecycleCallbacksCompat {

	private static final MainLifecycleDispatcher instance = new MainLifecycleDispatcher();

	private final List<ActivityLifecycleCallbacksCompat> callbacks = new ArrayList<ActivityLifecycleCallbacksCompat>();

	public static MainLifecycleDispatcher get() {
		return instance;
	}

	synchronized void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callback) {
		callbacks.add(callback);
	}

	private synchronized List<ActivityLifecycleCallbacksCompat> snapshot() {
		return new ArrayList<ActivityLifecycleCallbacksCompat>(callbacks);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		for (ActivityLifecycleCallbacksCompat callback : snapshot()) {
			callback.onActivityCreated(activity, savedInstanceState);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : snapshot()) {
			callback.onActivityStarted(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : snapshot()) {
			callback.onActivityResumed(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : snapshot()) {
			callback.onActivityPaused(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : snapshot()) {
			callback.onActivityStopped(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		for (ActivityLifecycleCallbacksCompat callback : snapshot()) {
			callback.onActivitySaveInstanceState(activity, outState);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : snapshot()) {
			callback.onActivityDestroyed(activity);
		}
	}
}
