/*
 * Plain View with no drawing or state of its own. Each constructor only calls init, which writes
 * an empty debug log entry.
 */
package com.solnorel.android.nightclub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanningView extends View {
	private static Logger logger = LoggerFactory.getLogger(ScanningView.class);

	public ScanningView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScanningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScanningView(Context context) {
		super(context);
		init();
	}

	private void init() {
		logger.debug("");
	}
}
