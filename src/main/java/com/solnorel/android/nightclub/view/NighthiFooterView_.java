/*
 * Subclass of NighthiFooterView that fills itself from the layout_nighthi_footer resource and
 * binds the parent's footer fields to the inflated children. Each constructor registers this
 * object as a listener on its own notifier. onFinishInflate then inflates the layout once and
 * fires that notifier, which calls onViewChanged to look up the image, progress bar, layout and
 * text views by id. The static build methods construct the view and run onFinishInflate at once,
 * so code that creates the footer outside XML gets the fields bound before using them.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NighthiFooterView_
    extends NighthiFooterView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a later call skips inflation and only reaches the
     * superclass instead of adding a second copy of the layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NighthiFooterView_(Context context) {
        super(context);
        init_();
    }

    public NighthiFooterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NighthiFooterView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NighthiFooterView build(Context context, AttributeSet attrs, int defStyle) {
        NighthiFooterView_ instance = new NighthiFooterView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The layout is inflated with this view as its root, so its children become this view's
        // children. Notifying afterwards lets onViewChanged find them by id.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_nighthi_footer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps this instance's notifier in as the current one only long enough to register this
     * object, then puts the previous notifier back. The listener is therefore tied to
     * onViewChangedNotifier_ alone.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NighthiFooterView build(Context context, AttributeSet attrs) {
        NighthiFooterView_ instance = new NighthiFooterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NighthiFooterView build(Context context) {
        NighthiFooterView_ instance = new NighthiFooterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The fields stay null until this runs. A layout without one of these ids leaves that field
     * null, and a view of another type under the id makes the cast throw ClassCastException.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mImgFooter = ((ImageView) hasViews.findViewById(R.id.img_footer));
        mPbFooter = ((ProgressBar) hasViews.findViewById(R.id.pb_footer));
        mLayoutFooter = ((RelativeLayout) hasViews.findViewById(R.id.layout_footer));
        mTvFooter = ((TextView) hasViews.findViewById(R.id.tv_footer));
    }

}
