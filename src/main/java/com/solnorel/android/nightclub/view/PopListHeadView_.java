/*
 * Subclass of PopListHeadView that inflates lyout_poplist_head into itself and binds the nine
 * public avatar, name and popularity fields. Each constructor registers this object on a private
 * notifier. onFinishInflate inflates the layout once and fires that notifier, which calls
 * onViewChanged to assign the fields by id. The static build methods construct the header and run
 * onFinishInflate immediately, so code that creates it outside XML can set the fields as soon as
 * build returns.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PopListHeadView_
    extends PopListHeadView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first inflation, so later onFinishInflate calls skip straight to the superclass
     * and the three entries are not duplicated.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PopListHeadView_(Context context) {
        super(context);
        init_();
    }

    public PopListHeadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PopListHeadView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static PopListHeadView build(Context context, AttributeSet attrs, int defStyle) {
        PopListHeadView_ instance = new PopListHeadView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating before notifying matters, because the avatar and text views exist only after
        // the layout has been added to this view.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lyout_poplist_head, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this object on its own notifier by making that notifier current briefly and then
     * restoring the one that was active before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PopListHeadView build(Context context, AttributeSet attrs) {
        PopListHeadView_ instance = new PopListHeadView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Returns the header typed as PopListHeadView with every field already bound, which the bare
     * constructor does not do.
     */
    public static PopListHeadView build(Context context) {
        PopListHeadView_ instance = new PopListHeadView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The nine lookups are independent, so their order does not matter. Each avatar is cast to
     * CircleImageView, so a different view type under those ids throws ClassCastException, and a
     * missing id leaves that field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mImgHeadThree = ((CircleImageView) hasViews.findViewById(R.id.img_head_no_three));
        mTvPopOne = ((TextView) hasViews.findViewById(R.id.tv_pop_one));
        mTvPopTwo = ((TextView) hasViews.findViewById(R.id.tv_pop_two));
        mTvNameTwo = ((TextView) hasViews.findViewById(R.id.tv_name_two));
        mTvNameOne = ((TextView) hasViews.findViewById(R.id.tv_name_one));
        mImgHeadTwo = ((CircleImageView) hasViews.findViewById(R.id.img_head_no_two));
        mTvNameThree = ((TextView) hasViews.findViewById(R.id.tv_name_three));
        mImgHeadOne = ((CircleImageView) hasViews.findViewById(R.id.img_head_no_one));
        mTvPopThree = ((TextView) hasViews.findViewById(R.id.tv_pop_three));
    }

}
