/*
 * Keeps a set of live activities fed by the lifecycle callbacks, calling
 * loadBeforeFirstActivityCreated when an activity is created while the set is empty and
 * loadAfterLastActivityDestroyed when a destroy leaves it empty. Both hooks only log here and are
 * meant for subclasses; every other callback only logs.
 */
package com.solnorel.android.nightclub.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseActivityLifecycleCallbacks implements ActivityLifecycleCallbacksCompat{

	private static Logger logger = LoggerFactory.getLogger(BaseActivityLifecycleCallbacks.class);

	/**
	 * The emptiness check runs before the add, so the first activity triggers the hook. A
	 * duplicate add changes nothing. Removing an activity that is not in the set is a no-op, but
	 * if the set is already empty the last-destroyed hook fires again.
	 */
	private Set<Activity> activitySet = new HashSet<Activity>();
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		logger.debug("onActivityCreated : {}, Bundle:{}", activity, savedInstanceState);
		
		if (activitySet.isEmpty()) {
			loadBeforeFirstActivityCreated(activity, savedInstanceState);
		}
		
		activitySet.add(activity);
	}

	protected void loadBeforeFirstActivityCreated(Activity firstActivity ,Bundle savedInstanceState) {
		logger.debug("loadBeforeFirstActivityCreated");
	}
	
	protected void loadAfterLastActivityDestroyed(){
		logger.debug("loadAfterLastActivityDestroyed");
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
		logger.debug("onActivityDestroyed : {}", activity);
		activitySet.remove(activity);
		if (activitySet.isEmpty()) {
			loadAfterLastActivityDestroyed();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		logger.debug("onActivityPaused : {}", activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		logger.debug("onActivityResumed : {}", activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		logger.debug("onActivitySaveInstanceState : {}, Bundle:{}", activity, outState);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		logger.debug("onActivityStarted : {}", activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		logger.debug("onActivityStopped : {}", activity);
	}
}
