/*
 * Completes EmptyView through AndroidAnnotations. The constructors register this view with a
 * private notifier and run initAfterInject. The first onFinishInflate inflates layout_empty_view
 * and triggers onViewChanged, which binds the four child views and then calls initAfterViews,
 * putting the view into its loading state. The build factories finish inflation for instances made
 * in code.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyView_
    extends EmptyView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EmptyView_(Context context) {
        super(context);
        init_();
    }

    public EmptyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EmptyView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static EmptyView build(Context context, AttributeSet attrs, int defStyle) {
        EmptyView_ instance = new EmptyView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_empty_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap lasts only for this method; the previous notifier is restored
        // afterwards so that registrations made elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        initAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static EmptyView build(Context context, AttributeSet attrs) {
        EmptyView_ instance = new EmptyView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EmptyView build(Context context) {
        EmptyView_ instance = new EmptyView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * initAfterViews must come after all four assignments, because it calls showLoading and that
     * touches each of them.
     */
    public void onViewChanged(HasViews hasViews) {
        mImgResult = ((ImageView) hasViews.findViewById(R.id.img_result_icon));
        mPbLoading = ((ProgressBar) hasViews.findViewById(R.id.pb_loading));
        mTvResult = ((TextView) hasViews.findViewById(R.id.tv_result_text));
        mTvLoading = ((TextView) hasViews.findViewById(R.id.tv_loading));
        initAfterViews();
    }

}
