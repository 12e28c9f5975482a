/*
 * Subclass of MainV2HiFriendHeadView that inflates layout_main_v2_hifriend_head into itself the
 * first time onFinishInflate runs. The build factories create an instance and call onFinishInflate
 * at once, so a view made in code has its children straight away. init_ registers no listener, so
 * notifyViewChanged finds nothing to bind and no fields are set.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solnorel.android.nightclub.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainV2HiFriendHeadView_
    extends MainV2HiFriendHeadView
    implements HasViews
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is called by both a build
     * factory and the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MainV2HiFriendHeadView_(Context context) {
        super(context);
        init_();
    }

    public MainV2HiFriendHeadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MainV2HiFriendHeadView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MainV2HiFriendHeadView build(Context context, AttributeSet attrs, int defStyle) {
        MainV2HiFriendHeadView_ instance = new MainV2HiFriendHeadView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_main_v2_hifriend_head, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The current notifier is swapped in and then put back with nothing registered in between, so
     * the global notifier ends up as it was.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MainV2HiFriendHeadView build(Context context, AttributeSet attrs) {
        MainV2HiFriendHeadView_ instance = new MainV2HiFriendHeadView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MainV2HiFriendHeadView build(Context context) {
        MainV2HiFriendHeadView_ instance = new MainV2HiFriendHeadView_(context);
        instance.onFinishInflate();
        return instance;
    }

}
