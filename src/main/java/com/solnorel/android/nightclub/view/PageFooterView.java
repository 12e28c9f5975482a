/*
 * Footer for paged lists that switches between loading, result and hidden states. It does this by
 * toggling the visibility of a progress bar, a loading label and a result label inside a root
 * layout. showLoading shows the spinner and label. showResult, showSuccess, showError and
 * showEmpty hide both and show text, and hide collapses the root. Every state method makes the
 * root visible first, so any state can follow hide.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(R.layout.layout_page_footer)
public class PageFooterView extends LinearLayout {
	private static Logger logger = LoggerFactory.getLogger(PageFooterView.class);

	@ViewById(R.id.pb_loading)protected ProgressBar mPbLoading;
	
	@ViewById(R.id.tv_result)protected TextView mTvResult; 
	
	@ViewById(R.id.tv_loading)protected TextView mTvLoading; 
	
	@ViewById(R.id.layout_root)protected LinearLayout mLayoutRoot; 

	public PageFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		
	}

	public PageFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageFooterView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
	}
	
	/**
	 * The text replaces any earlier result. The success and error messages both pass through here
	 * with their string resources resolved.
	 */
	public void showResult(String text) {
		logger.debug("showError");
		mLayoutRoot.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.GONE);
		mTvLoading.setVisibility(View.GONE);
		mTvResult.setVisibility(View.VISIBLE);
		mTvResult.setText(text);
	}
	
	public void showSuccess() {
		showResult(getContext().getString(R.string.loading_success));
	}
	
	public void showError() {
		showResult(getContext().getString(R.string.has_error));
	}
	
	/**
	 * Sets the same visibilities as showResult but passes the resource id directly to setText.
	 */
	public void showEmpty() {
		logger.debug("showEmpty");
		mLayoutRoot.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.GONE);
		mTvLoading.setVisibility(View.GONE);
		mTvResult.setVisibility(View.VISIBLE);
		mTvResult.setText(R.string.loading_empty);
	}
	
	/**
	 * The previous result text stays in mTvResult while it is hidden, and the next result call
	 * overwrites it.
	 */
	public void showLoading() {
		logger.debug("showLoading");
		mLayoutRoot.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.VISIBLE);
		mTvLoading.setVisibility(View.VISIBLE);
		mTvResult.setVisibility(View.GONE);
	}
	
	/**
	 * Only the root is collapsed and the child visibilities are left as they were. The next state
	 * method sets them again.
	 */
	public void hide() {
		mLayoutRoot.setVisibility(View.GONE);
	}
}
