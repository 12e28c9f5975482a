/*
 * Shows the splash layout and moves on to MainActivityV2_ two seconds after creation. onCreate
 * schedules goNextActivity, whose delayed UI-thread run starts the next activity and finishes this
 * one, so Back does not return to the splash.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseAppActivity {

	private static Logger logger = LoggerFactory.getLogger(SplashActivity.class);
	@UiThread(delay=2000)
	protected void goNextActivity() {
		Intent intent = new Intent(this,MainActivityV2_.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goNextActivity();
		logger.trace("goMainActivity after onCreate");
	}

	/**
	 * Makes the status and navigation bars translucent and tints the status bar with the action
	 * bar color through SystemStatusManager. It also sets fitsSystemWindows on the decor view, so
	 * content is laid out clear of the bars.
	 */
	private void setTranslucentStatus() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.actionbar_bg);
		
		getWindow().getDecorView().setFitsSystemWindows(true);
	}

}
