/*
 * Subclass of MainV2HiSpaceHeadView that connects its annotated steps in a set order and puts its
 * two async methods on the right threads. init_ reads the ad size integers, then calls
 * initAfterInject, which starts the ads request. It does both while this view's notifier is
 * current, so that registration reaches this view. The first onFinishInflate inflates the layout
 * and fires the notifier; onViewChanged then binds the fields and calls initAfterViews. After
 * that, super.onFinishInflate hides the ad frame and calls waitForShow. Here waitForShow runs the
 * blocking wait on BackgroundExecutor, and show posts the UI update to the main looper.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.solnorel.android.nightclub.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainV2HiSpaceHeadView_
    extends MainV2HiSpaceHeadView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so whatever show posts runs on the UI thread no matter which
     * thread calls show.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public MainV2HiSpaceHeadView_(Context context) {
        super(context);
        init_();
    }

    public MainV2HiSpaceHeadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MainV2HiSpaceHeadView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MainV2HiSpaceHeadView build(Context context, AttributeSet attrs, int defStyle) {
        MainV2HiSpaceHeadView_ instance = new MainV2HiSpaceHeadView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The inflation and binding must come before super.onFinishInflate, because the parent
        // uses mLayoutAd there.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_main_v2_hispace_head, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // The size values are set before initAfterInject, so all parent setup sees them filled.
        AD_DISPLAY_WIDTH = resources_.getInteger(R.integer.index_ad_display_width);
        AD_DISPLAY_HEIGHT = resources_.getInteger(R.integer.index_ad_display_height);
        // Runs during construction, so the ads request starts before the view is inflated and may
        // finish before waitForShow starts waiting.
        initAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MainV2HiSpaceHeadView build(Context context, AttributeSet attrs) {
        MainV2HiSpaceHeadView_ instance = new MainV2HiSpaceHeadView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MainV2HiSpaceHeadView build(Context context) {
        MainV2HiSpaceHeadView_ instance = new MainV2HiSpaceHeadView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutTabZhishu = ((RelativeLayout) hasViews.findViewById(R.id.layout_tab_zhishu));
        mViewPagerAd = ((AutoScrollViewPager) hasViews.findViewById(R.id.viewpager_ad));
        mPageIndicatorAd = ((CirclePageIndicator) hasViews.findViewById(R.id.pageindicator_ad));
        mLayoutTabJuli = ((RelativeLayout) hasViews.findViewById(R.id.layout_tab_juli));
        mLayoutTabShuaige = ((RelativeLayout) hasViews.findViewById(R.id.layout_tab_shuaige));
        mLayoutAd = ((FrameLayout) hasViews.findViewById(R.id.layout_ad));
        mLayoutTabMeinv = ((RelativeLayout) hasViews.findViewById(R.id.layout_tab_meinv));
        // Called only after all lookups, since initAfterViews uses the pager and indicator fields.
        initAfterViews();
    }

    @Override
    public void show() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The parent's show touches views, so this call is queued on the main thread
                // instead of running on the background thread that finished waiting.
                MainV2HiSpaceHeadView_.super.show();
            }

        }
        );
    }

    @Override
    public void waitForShow() {
        // Runs the parent's blocking wait on the executor with a delay of 0, so onFinishInflate
        // returns without waiting for the network.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


                    @Override
                    public void execute() {
                        try {
                            MainV2HiSpaceHeadView_.super.waitForShow();
                        } catch (Throwable e) {
                            // Sends any throwable to the default uncaught handler so it is
                            // reported and not lost on the executor thread.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }

                }
        );
    }

}
