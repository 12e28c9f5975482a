/*
 * Placeholder view with two states: a loading state that shows the progress bar and loading text,
 * and a result state that shows an icon and a message for empty or failed loads. Each show method
 * sets the visibility of all four children, so the two states never mix whatever the call order.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.layout_empty_view)
public class EmptyView extends RelativeLayout {
    @ViewById(R.id.img_result_icon)
    protected ImageView mImgResult;
    @ViewById(R.id.tv_result_text)
    protected TextView mTvResult;
    @ViewById(R.id.pb_loading)
    protected ProgressBar mPbLoading;
    @ViewById(R.id.tv_loading)
    protected TextView mTvLoading;

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyView(Context context) {
        super(context);
    }

    @AfterInject
    protected void initAfterInject() {

    }

    /**
     * Views are bound by now, so the view starts in the loading state as soon as inflation ends.
     */
    @AfterViews
    protected void initAfterViews() {
        showLoading();
    }

    /**
     * Needs the views bound; called before inflation, the fields are still null.
     */
    public void showLoading() {
        mPbLoading.setVisibility(View.VISIBLE);
        mTvLoading.setVisibility(View.VISIBLE);
        mImgResult.setVisibility(View.GONE);
        mTvResult.setVisibility(View.GONE);
    }

    public void showResultEmpty() {
        mPbLoading.setVisibility(View.GONE);
        mTvLoading.setVisibility(View.GONE);
        mImgResult.setVisibility(View.VISIBLE);
        mTvResult.setVisibility(View.VISIBLE);
        // Uses the default empty message from resources; the String overload below shows the
        // caller's text with the same visibility.
        mTvResult.setText(R.string.loading_empty);
    }

    public void showResultEmpty(String text) {
        mPbLoading.setVisibility(View.GONE);
        mTvLoading.setVisibility(View.GONE);
        mImgResult.setVisibility(View.VISIBLE);
        mTvResult.setVisibility(View.VISIBLE);
        mTvResult.setText(text);
    }

    public void showResultError() {
        mPbLoading.setVisibility(View.GONE);
        mTvLoading.setVisibility(View.GONE);
        mImgResult.setVisibility(View.VISIBLE);
        mTvResult.setVisibility(View.VISIBLE);
        // Same visibility as the empty result; only the message tells an error apart.
        mTvResult.setText(R.string.loading_fail);
    }

    public void showResultError(String msg) {
        mPbLoading.setVisibility(View.GONE);
        mTvLoading.setVisibility(View.GONE);
        mImgResult.setVisibility(View.VISIBLE);
        mTvResult.setVisibility(View.VISIBLE);
        mTvResult.setText(msg);
    }

}
