/*
 * Shows a dialog holding a frame animation above a message, which a touch outside does not close.
 * The animation is started in onStart and stopped in onStop, so it runs only while the dialog is
 * started.
 */
package com.solnorel.android.nightclub.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

/**
 * Loading dialog: a frame animation (an animation-list resource) above a message.
 */
public class CustomProgressDialog extends Dialog {

	private ImageView mImgLoading;

	/**
	 * @param animResId an animation-list resource, e.g. R.anim.frame2
	 */
	public CustomProgressDialog(Context context, String message, int animResId) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.widget_custom_progress_dialog);
		setCanceledOnTouchOutside(false);

		mImgLoading = (ImageView) findViewById(R.id.iv_custom_progress);
		// The resource becomes the ImageView's drawable, and onStart and onStop read it back from
		// there.
		mImgLoading.setImageResource(animResId);

		((TextView) findViewById(R.id.tv_custom_progress_msg)).setText(message);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Drawable d = mImgLoading.getDrawable();
		// A resource that is not an animation is shown as a still image, and the type check skips
		// the start call for it.
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	@Override
	protected void onStop() {
		Drawable d = mImgLoading.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
		super.onStop();
	}
}
