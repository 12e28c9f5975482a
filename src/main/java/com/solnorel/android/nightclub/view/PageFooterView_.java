/*
 * Subclass of PageFooterView that inflates layout_page_footer into itself and binds its four
 * views. Each constructor registers this object on a private notifier. onFinishInflate inflates
 * the layout once and fires that notifier, which calls onViewChanged to assign the progress bar,
 * both labels and the root layout by id. The build methods create the footer and run
 * onFinishInflate immediately. PageFooterView's state methods dereference all four fields, so they
 * work only after this binding has run.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PageFooterView_
    extends PageFooterView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate call from inflating the footer layout again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PageFooterView_(Context context) {
        super(context);
        init_();
    }

    public PageFooterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PageFooterView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static PageFooterView build(Context context, AttributeSet attrs, int defStyle) {
        PageFooterView_ instance = new PageFooterView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflate first, then notify, because onViewChanged finds the views by searching this
        // view's new children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_page_footer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier current only while registering, then restores the previous
     * one, so the listener belongs to onViewChangedNotifier_ alone.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PageFooterView build(Context context, AttributeSet attrs) {
        PageFooterView_ instance = new PageFooterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * A footer created in code needs one of these builders. The bare constructor leaves
     * mLayoutRoot and the other fields null until onFinishInflate runs.
     */
    public static PageFooterView build(Context context) {
        PageFooterView_ instance = new PageFooterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * A layout without one of these ids leaves the matching field null, and the next state method
     * call on that field would then fail.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mPbLoading = ((ProgressBar) hasViews.findViewById(R.id.pb_loading));
        mTvResult = ((TextView) hasViews.findViewById(R.id.tv_result));
        mTvLoading = ((TextView) hasViews.findViewById(R.id.tv_loading));
        mLayoutRoot = ((LinearLayout) hasViews.findViewById(R.id.layout_root));
    }

}
