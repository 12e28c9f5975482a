/*
 * Completes BarDeatilsHeadView through AndroidAnnotations. Each constructor runs init_, which
 * registers this view for a view-change callback and loads the ad size. The first onFinishInflate
 * then inflates layout_bar_details_head, and that triggers onViewChanged to bind child views,
 * attach click handlers and call initAfterViews. The build factories give instances made in code
 * the same inflation. show is moved onto the main thread and waitForShow onto a background
 * executor.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.solnorel.android.nightclub.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarDeatilsHeadView_
    extends BarDeatilsHeadView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is added only once, even when both build and the
     * framework call it.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so work posted by show always runs on the UI thread whatever
     * thread calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public BarDeatilsHeadView_(Context context) {
        super(context);
        init_();
    }

    public BarDeatilsHeadView_(Context context, int barid) {
        super(context, barid);
        init_();
    }

    public BarDeatilsHeadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BarDeatilsHeadView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view made with new is never finished by a layout inflater, so onFinishInflate is called
     * here to inflate and bind before the instance is returned.
     */
    public static BarDeatilsHeadView build(Context context, AttributeSet attrs, int defStyle) {
        BarDeatilsHeadView_ instance = new BarDeatilsHeadView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_bar_details_head, this);
            // Until this call every view field is still null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier so the static register call below lands on it, and the
        // last line restores the previous one; the pair must stay balanced.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // The ad size is read before initAfterInject so that hook can already use it; no views are
        // bound at this point.
        AD_DISPLAY_WIDTH = resources_.getInteger(R.integer.index_ad_display_width);
        AD_DISPLAY_HEIGHT = resources_.getInteger(R.integer.index_ad_display_height);
        initAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BarDeatilsHeadView build(Context context, AttributeSet attrs) {
        BarDeatilsHeadView_ instance = new BarDeatilsHeadView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BarDeatilsHeadView build(Context context) {
        BarDeatilsHeadView_ instance = new BarDeatilsHeadView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static BarDeatilsHeadView build(Context context, int barid) {
        BarDeatilsHeadView_ instance = new BarDeatilsHeadView_(context, barid);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Click listeners are attached only when their view is found, so a layout without those ids
     * skips them; initAfterViews runs last so it sees every bound field.
     */
    public void onViewChanged(HasViews hasViews) {
        playButton = ((Button) hasViews.findViewById(R.id.play));
        detailsLine = ((LinearLayout) hasViews.findViewById(R.id.layout_details_head_line));
        mViewPagerAd = ((AutoScrollViewPager) hasViews.findViewById(R.id.viewpager_ad));
        mPageIndicatorAd = ((CirclePageIndicator) hasViews.findViewById(R.id.pageindicator_ad));
        movie_close_btn = ((Button) hasViews.findViewById(R.id.close));
        mLayoutAd = ((FrameLayout) hasViews.findViewById(R.id.layout_ad));
        surfaceView = ((SurfaceView) hasViews.findViewById(R.id.mSurfaceView));
        {
            View view = hasViews.findViewById(R.id.layout_details_photo);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        BarDeatilsHeadView_.this.clickPhoto();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.close);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        BarDeatilsHeadView_.this.clickmovieclose();
                    }

                });
            }
        }
        initAfterViews();
    }

    @Override
    public void show() {
        // Queued instead of run inline: the call returns at once and the super implementation runs
        // later on the UI thread.
        handler_.post(new Runnable() {


            public void run() {
                BarDeatilsHeadView_.super.show();
            }

        });
    }

    @Override
    public void waitForShow() {
        // The super implementation runs on a background thread, and any Throwable goes to the
        // default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    BarDeatilsHeadView_.super.waitForShow();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
