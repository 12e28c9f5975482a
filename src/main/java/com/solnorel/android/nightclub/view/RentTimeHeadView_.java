/*
 * Subclass of RentTimeHeadView that inflates its layout and binds every @ViewById field of the
 * parent. Each constructor calls init_, which registers the instance as a listener on its own
 * OnViewChangedNotifier. onFinishInflate then inflates the layout into the view once and fires
 * that notifier, which calls onViewChanged to look up each child by id. The build factories call
 * onFinishInflate themselves, so a view created in code is ready when it is returned, while a view
 * inflated from XML gets the same call from the framework.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RentTimeHeadView_ extends RentTimeHeadView implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflation so that a repeated onFinishInflate call does not add a second copy of
     * the children.
     */
    private boolean alreadyInflated_ = false;

    /**
     * One notifier per instance, so the listener registered on it hears only about this view's
     * inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * init_ runs after super(), by which point onViewChangedNotifier_ is set, because field
     * initialisers run as soon as the superclass constructor returns.
     */
    public RentTimeHeadView_(Context context) {
        super(context);
        init_();
    }

    public RentTimeHeadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RentTimeHeadView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view constructed in code never gets the framework's onFinishInflate call, so build makes
     * it here. Without it the children would not be inflated and the fields would stay null.
     */
    public static RentTimeHeadView build(Context context, AttributeSet attrs, int defStyle) {
        RentTimeHeadView_ instance = new RentTimeHeadView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout only once and then notifies the view listeners.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the inflated children directly to this
            // LinearLayout, so the findViewById lookups in onViewChanged find them.
            inflate(getContext(), R.layout.layout_main_v2_renttime_head, this);
            // Delivers the change to onViewChanged, the listener that init_ registered on this
            // notifier.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static and adds to whichever notifier is current. This
        // swaps in the instance's notifier, registers, then puts the previous notifier back so
        // that surrounding code's notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RentTimeHeadView build(Context context, AttributeSet attrs) {
        RentTimeHeadView_ instance = new RentTimeHeadView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RentTimeHeadView build(Context context) {
        RentTimeHeadView_ instance = new RentTimeHeadView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the view under that id has a different type. The
        // 33 assignments are independent of each other, so their order does not matter.
        mLyOthers = ((LinearLayout) hasViews.findViewById(R.id.ly_others));
        mImgMovies = ((ImageView) hasViews.findViewById(R.id.img_movies));
        mBtReward = ((Button) hasViews.findViewById(R.id.button_reward));
        mLyMovies = ((LinearLayout) hasViews.findViewById(R.id.ly_movies));
        mTvDrink = ((TextView) hasViews.findViewById(R.id.tv_drink));
        mImgGames = ((ImageView) hasViews.findViewById(R.id.img_games));
        mLySports = ((LinearLayout) hasViews.findViewById(R.id.ly_sports));
        mLyFoods = ((LinearLayout) hasViews.findViewById(R.id.ly_foods));
        mTvKsong = ((TextView) hasViews.findViewById(R.id.tv_ksong));
        mBtInvite = ((Button) hasViews.findViewById(R.id.button_invite));
        mImgShopping = ((ImageView) hasViews.findViewById(R.id.img_shopping));
        mTvChat = ((TextView) hasViews.findViewById(R.id.tv_chat));
        mImgOthers = ((ImageView) hasViews.findViewById(R.id.img_others));
        mImgDrink = ((ImageView) hasViews.findViewById(R.id.img_drink));
        mTvGames = ((TextView) hasViews.findViewById(R.id.tv_games));
        mImgChat = ((ImageView) hasViews.findViewById(R.id.img_chat));
        mLyAll = ((LinearLayout) hasViews.findViewById(R.id.ly_all));
        mLyShopping = ((LinearLayout) hasViews.findViewById(R.id.ly_shopping));
        mTvOthers = ((TextView) hasViews.findViewById(R.id.tv_others));
        mTvShopping = ((TextView) hasViews.findViewById(R.id.tv_shopping));
        mTvValue = ((TextView) hasViews.findViewById(R.id.tv_value));
        mImgKsong = ((ImageView) hasViews.findViewById(R.id.img_ksong));
        mTvSports = ((TextView) hasViews.findViewById(R.id.tv_sports));
        mTvFoods = ((TextView) hasViews.findViewById(R.id.tv_foods));
        mTvAll = ((TextView) hasViews.findViewById(R.id.tv_all));
        mImgAll = ((ImageView) hasViews.findViewById(R.id.img_all));
        mLyChat = ((LinearLayout) hasViews.findViewById(R.id.ly_chat));
        mLyKsong = ((LinearLayout) hasViews.findViewById(R.id.ly_ksong));
        mLyGames = ((LinearLayout) hasViews.findViewById(R.id.ly_games));
        mImgFoods = ((ImageView) hasViews.findViewById(R.id.img_foods));
        mImgSports = ((ImageView) hasViews.findViewById(R.id.img_sports));
        mTvMovies = ((TextView) hasViews.findViewById(R.id.tv_movies));
        mLyDrink = ((LinearLayout) hasViews.findViewById(R.id.ly_drink));
   }

}
