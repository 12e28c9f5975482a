/*
 * Completes HiSpaceListItemView through AndroidAnnotations. The constructors register this view
 * with a private notifier, and the first onFinishInflate inflates layout_main_v2_hispace_item,
 * which triggers onViewChanged to bind all thirteen annotated fields. No after-inject or
 * after-views hook is called, so the row stays blank until show is given an item.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HiSpaceListItemView_
    extends HiSpaceListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation so a second onFinishInflate call, from build and then the framework,
     * does not add the layout again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HiSpaceListItemView_(Context context) {
        super(context);
        init_();
    }

    public HiSpaceListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HiSpaceListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Rows created in code should come from these factories; a plain constructor leaves every view
     * field null, and show would then fail.
     */
    public static HiSpaceListItemView build(Context context, AttributeSet attrs, int defStyle) {
        HiSpaceListItemView_ instance = new HiSpaceListItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_main_v2_hispace_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Only the registration happens inside the notifier swap; there is no injection hook to
        // run, and the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HiSpaceListItemView build(Context context, AttributeSet attrs) {
        HiSpaceListItemView_ instance = new HiSpaceListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HiSpaceListItemView build(Context context) {
        HiSpaceListItemView_ instance = new HiSpaceListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The order of these assignments does not matter, since nothing runs after them; show must not
     * be called before this has run.
     */
    public void onViewChanged(HasViews hasViews) {
        mLayoutHead = ((RelativeLayout) hasViews.findViewById(R.id.layout_head));
        mCimgHead = ((CircleImageView) hasViews.findViewById(R.id.cimg_head));
        mTvTrystNum = ((TextView) hasViews.findViewById(R.id.tv_tryst_num));
        mTvWantTo = ((TextView) hasViews.findViewById(R.id.tv_want_to));
        mTvBoyNum = ((TextView) hasViews.findViewById(R.id.tv_boy_num));
        mTvDistance = ((TextView) hasViews.findViewById(R.id.tv_distance));
        mTvAddress = ((TextView) hasViews.findViewById(R.id.tv_address));
        mTvName = ((TextView) hasViews.findViewById(R.id.tv_name));
        mTvScore = ((TextView) hasViews.findViewById(R.id.tv_score));
        mLayoutRoot = ((RelativeLayout) hasViews.findViewById(R.id.layout_root));
        mImgHasVip = ((ImageView) hasViews.findViewById(R.id.img_has_vip));
        mTvActivity = ((TextView) hasViews.findViewById(R.id.tv_activity));
        mTvGirlNum = ((TextView) hasViews.findViewById(R.id.tv_girl_num));
    }

}
