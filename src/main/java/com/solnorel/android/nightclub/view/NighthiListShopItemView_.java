/*
 * Subclass of NighthiListShopItemView that inflates layout_nighthi_list_item_shop into itself and
 * binds the row's twelve view fields. The constructors register this object on a private notifier.
 * onFinishInflate inflates the layout once and fires the notifier, which runs onViewChanged to
 * assign the fields by id. The static build methods construct a row and run onFinishInflate
 * immediately. show in the parent class dereferences these fields, so a row must pass through
 * onFinishInflate before it shows an entity.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NighthiListShopItemView_
    extends NighthiListShopItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation happen only once, even if onFinishInflate is called by both build and the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NighthiListShopItemView_(Context context) {
        super(context);
        init_();
    }

    public NighthiListShopItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NighthiListShopItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NighthiListShopItemView build(Context context, AttributeSet attrs, int defStyle) {
        NighthiListShopItemView_ instance = new NighthiListShopItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating adds the row layout's children to this view, and the notification that follows
        // fills the fields that show relies on.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_nighthi_list_item_shop, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers on onViewChangedNotifier_ by making it the current notifier for a moment and then
     * restoring the previous one. This keeps the registration bound to this instance.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NighthiListShopItemView build(Context context, AttributeSet attrs) {
        NighthiListShopItemView_ instance = new NighthiListShopItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Use these builders instead of the plain constructors when creating rows in code, because a
     * constructor alone leaves every view field null.
     */
    public static NighthiListShopItemView build(Context context) {
        NighthiListShopItemView_ instance = new NighthiListShopItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Each lookup is independent, so the order of the assignments does not matter. A missing id
     * leaves its field null, and show would then fail on that view.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTvAdress = ((TextView) hasViews.findViewById(R.id.tv_shop_adress));
        mTvFollowNum = ((TextView) hasViews.findViewById(R.id.tv_follow_num));
        mTvService = ((TextView) hasViews.findViewById(R.id.tv_shop_service));
        mTvDistance = ((TextView) hasViews.findViewById(R.id.tv_distance));
        mTvCanBook = ((TextView) hasViews.findViewById(R.id.tv_shop_can_book));
        mRbStar = ((RatingBar) hasViews.findViewById(R.id.ratingbar_star));
        mTvScore = ((TextView) hasViews.findViewById(R.id.tv_score));
        mImgStar = ((ImageView) hasViews.findViewById(R.id.img_star));
        mTvName = ((TextView) hasViews.findViewById(R.id.tv_shop_name));
        mImgIcon = ((ImageView) hasViews.findViewById(R.id.img_shop_icon));
        mTvType = ((TextView) hasViews.findViewById(R.id.tv_shop_type));
        mTvArea = ((TextView) hasViews.findViewById(R.id.tv_shop_area));
    }

}
