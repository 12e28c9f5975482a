/*
 * Footer for a list that shows one of three states (loading, error or empty) or hides itself. Each
 * state method sets the visibility of all four child views, so the result does not depend on which
 * state came before. The @ViewById fields are filled only after the layout is inflated and bound,
 * so these methods are meant to be called after that.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(R.layout.layout_nighthi_footer)
public class NighthiFooterView extends LinearLayout {

    private static Logger logger = LoggerFactory.getLogger(NighthiFooterView.class);

    @ViewById(R.id.layout_footer)
    protected RelativeLayout mLayoutFooter;
    @ViewById(R.id.img_footer)
    protected ImageView mImgFooter;
    @ViewById(R.id.pb_footer)
    protected ProgressBar mPbFooter;
    @ViewById(R.id.tv_footer)
    protected TextView mTvFooter;

    public NighthiFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NighthiFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NighthiFooterView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * Hides the whole footer layout; the child views keep their last settings and are set again by
     * the next state method.
     */
    public void hide() {
        logger.debug("hide");
        mLayoutFooter.setVisibility(View.GONE);
    }

    public void showError() {
        // Uses the has_error string resource as the default message.
        showError(getContext().getString(R.string.has_error));
    }

    /**
     * Error state: shows the icon and the given text and hides the progress bar.
     */
    public void showError(String str) {
        logger.debug("showError");
        mLayoutFooter.setVisibility(View.VISIBLE);
        mImgFooter.setVisibility(View.VISIBLE);
        mPbFooter.setVisibility(View.GONE);
        mTvFooter.setVisibility(View.VISIBLE);
        mTvFooter.setText(str);
    }

    /**
     * Empty state: looks like the error state but shows the loading_empty string.
     */
    public void showEmpty() {
        logger.debug("showEmpty");
        mLayoutFooter.setVisibility(View.VISIBLE);
        mImgFooter.setVisibility(View.VISIBLE);
        mPbFooter.setVisibility(View.GONE);
        mTvFooter.setVisibility(View.VISIBLE);
        mTvFooter.setText(R.string.loading_empty);
    }

    /**
     * Loading state: shows the progress bar in place of the icon, with the loading string.
     */
    public void showLoading() {
        logger.debug("showLoading");
        mLayoutFooter.setVisibility(View.VISIBLE);
        mImgFooter.setVisibility(View.GONE);
        mPbFooter.setVisibility(View.VISIBLE);
        mTvFooter.setVisibility(View.VISIBLE);
        mTvFooter.setText(R.string.loading);
    }


}
