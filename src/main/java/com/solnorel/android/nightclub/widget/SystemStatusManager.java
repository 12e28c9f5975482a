package com.solnorel.android.nightclub.widget;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the system status bar of an activity whose window has FLAG_TRANSLUCENT_STATUS: a view of
 * the status bar's height is laid over the top of the window, and its colour shows through the
 * translucent bar. Without that flag (or before KitKat) it does nothing.
 */
public class SystemStatusManager {

	private final boolean statusBarAvailable;
	private View statusBarTintView;

	public SystemStatusManager(Activity activity) {
		Window win = activity.getWindow();
		statusBarAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		if (statusBarAvailable) {
			ViewGroup decor = (ViewGroup) win.getDecorView();
			statusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getStatusBarHeight(activity));
			params.gravity = Gravity.TOP;
			statusBarTintView.setLayoutParams(params);
			statusBarTintView.setVisibility(View.GONE);
			decor.addView(statusBarTintView);
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return activity.getResources().getDimensionPixelSize(resId);
		}
		return Math.round(25 * activity.getResources().getDisplayMetrics().density);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (statusBarAvailable) {
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * @param res a colour or drawable resource
	 */
	public void setStatusBarTintResource(int res) {
		if (statusBarAvailable) {
			statusBarTintView.setBackgroundResource(res);
		}
	}
}
