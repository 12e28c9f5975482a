/*
 * Header for the space list that shows a row of tab layouts and a swiping ad banner loaded from
 * the web service. During construction initAfterInject starts the ads request and builds a pager
 * adapter over adsList. initAfterViews attaches that adapter to the pager and its indicator.
 * onFinishInflate hides the ad frame and calls waitForShow, which blocks on the latch until the
 * request's onFinish releases it. It then calls show, which fills adsList from the response, sizes
 * and reveals the frame if there are ads, and refreshes the pager. Tapping an ad starts a web page
 * activity, or the pop list activity for the "app:nearby" address.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.PopListActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceAdItemEntity;
import com.solnorel.legolas.Legolas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntegerRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(R.layout.layout_main_v2_hispace_head)
public class MainV2HiSpaceHeadView extends LinearLayout {

    private static Logger logger = LoggerFactory.getLogger(MainV2HiSpaceHeadView.class);

    @ViewById(R.id.layout_tab_zhishu)
    protected RelativeLayout mLayoutTabZhishu;
    @ViewById(R.id.viewpager_ad)
    protected AutoScrollViewPager mViewPagerAd;
    @ViewById(R.id.pageindicator_ad)
    protected CirclePageIndicator mPageIndicatorAd;
    @ViewById(R.id.layout_tab_juli)
    protected RelativeLayout mLayoutTabJuli;
    @ViewById(R.id.layout_tab_shuaige)
    protected RelativeLayout mLayoutTabShuaige;
    @ViewById(R.id.layout_ad)
    protected FrameLayout mLayoutAd;
    @ViewById(R.id.layout_tab_meinv)
    protected RelativeLayout mLayoutTabMeinv;

    // Released once the ads request has finished, so the background wait can show the result
    private CountDownLatch countDown = new CountDownLatch(1);
    /**
     * One object receives the outcome of the ads request; show reads the success flag and the
     * response from it.
     */
    private StatusResponseListener<ResponseEntity<List<HiSpaceAdItemEntity>>, ResponseEntity<String>> listener;
    private NightClubServiceApiV2 serviceApi;
    private Legolas legolas;
    protected LayoutInflater inflater;
    protected FragmentManager fragManager;

    /**
     * Backs the pager: getCount and the item methods index into it, and show replaces its
     * contents.
     */
    private List<HiSpaceAdItemEntity> adsList = new ArrayList<HiSpaceAdItemEntity>();
    /**
     * One ImageView per ad entity, so a page built again reuses its image view instead of making a
     * new one.
     */
    private Map<HiSpaceAdItemEntity, ImageView> imagesMap = new HashMap<HiSpaceAdItemEntity, ImageView>();
    private PagerAdapter pagerAdapter;

    public MainV2HiSpaceHeadView(Context context) {
        super(context);
    }

    public MainV2HiSpaceHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainV2HiSpaceHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        // Runs from the subclass's init_ during construction, before the layout is inflated, so it
        // must not touch any @ViewById field.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        legolas = Legolas.getBindLegolas(AppApplication.getInstance());
        serviceApi = legolas.getInstanceByBindOrNew(AppApplication.getInstance(), NightClubServiceApiV2.class);
        // onFinish reads this field when it fires, so it releases whichever latch is stored here,
        // which is also the one waitForShow awaits.
        countDown = new CountDownLatch(1);
        listener = new StatusResponseListener<ResponseEntity<List<HiSpaceAdItemEntity>>, ResponseEntity<String>>() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Counting down in onFinish rather than only on success lets waitForShow continue
                // after a failed request too, and show then finds no ads.
                countDown.countDown();
            }

        };
        // The same listener fills all three parameters, so one object gathers the whole outcome
        // for show to read.
        serviceApi.getHiSpaceAds(listener, listener, listener);

        pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @Override
            public int getCount() {
                return adsList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Looks the entity up by its current position, so the view removed is the one
                // cached for the ad now at that index.
                HiSpaceAdItemEntity entity = adsList.get(position);
                ImageView img = imagesMap.get(entity);
                if (img != null) {
                    container.removeView(img);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                HiSpaceAdItemEntity entity = adsList.get(position);
                ImageView img = imagesMap.get(entity);
                // On first use a view is made with the default image so the page is not blank
                // while the real image loads.
                if (img == null) {
                    img = new ImageView(getContext());
                    img.setImageResource(R.drawable.default_image);
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    imagesMap.put(entity, img);
                }

                container.addView(img);
                // The tag carries the entity to clickListener, which reads it back to choose the
                // target activity.
                img.setTag(entity);
                img.setOnClickListener(clickListener);
                ImageLoader.getInstance().displayImage(entity.getImage(), img);

                return img;
            }
        };
    }

    /**
     * Starts the activity only when this view sits in a MainActivityV2; in any other context the
     * intent is dropped without starting anything.
     */
    protected void goStartActivity(Intent intent) {
        Context context = getContext();
        if (context instanceof MainActivityV2) {
            MainActivityV2 activity = (MainActivityV2) context;
            activity.startActivity(intent);
        }
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        // Runs after the fields are bound; the adapter starts empty and is refreshed by show.
        mViewPagerAd.setAdapter(pagerAdapter);
        mPageIndicatorAd.setViewPager(mViewPagerAd);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The ad frame stays hidden until show finds at least one ad; if the request fails or
        // returns nothing, it never appears.
        mLayoutAd.setVisibility(View.GONE);
        waitForShow();
    }

    /**
     * Blocks until the ads request finishes, so it has to run off the UI thread; the subclass
     * sends it to a background executor.
     */
    @Background
    protected void waitForShow() {
        try {
            countDown.await();
        } catch (Exception e) {
            logger.error("", e);
        }
        show();
    }

    @UiThread
    protected void show() {
        // Clearing first keeps a repeated call from adding the same ads twice.
        adsList.clear();

        ResponseEntity<List<HiSpaceAdItemEntity>> response = listener.getSuccessResponse();
        // Ads are taken only when both the listener and the response report success and the result
        // list exists; otherwise adsList stays empty.
        if (listener.isSuccess() && response != null && response.isSuccess() && response.getResult() != null) {
            adsList.addAll(response.getResult());
        }

        if (!adsList.isEmpty()) {
            int displayWidth = getResources().getDisplayMetrics().widthPixels;
            // Keeps the ad ratio from the integer resources at full screen width; for example,
            // width 1080 with a ratio of 640 by 200 gives 1080 * 200 / 640 = 337.5, cut to 337
            // pixels. The math is done in double, so it cannot overflow int.
            double height = (double) displayWidth * AD_DISPLAY_HEIGHT / AD_DISPLAY_WIDTH;
            LayoutParams layoutParams = new LayoutParams(displayWidth, (int) height);
            mLayoutAd.setLayoutParams(layoutParams);

            mLayoutAd.setVisibility(View.VISIBLE);
        }
        // Runs even when there are no ads, so the pager and indicator match the cleared list.
        pagerAdapter.notifyDataSetChanged();
    }

    @IntegerRes(R.integer.index_ad_display_width)
    protected int AD_DISPLAY_WIDTH;
    @IntegerRes(R.integer.index_ad_display_height)
    protected int AD_DISPLAY_HEIGHT;
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof HiSpaceAdItemEntity) {
                HiSpaceAdItemEntity entity = (HiSpaceAdItemEntity) tag;
                // Only the exact address "app:nearby" opens the pop list screen; any other address
                // goes to the web view with the "URL" extra.
                if (!entity.getAdUrl().equals("app:nearby")) {
                    Intent intent = new Intent(getContext(), AppWebViewActivity_.class);
                    intent.putExtra("URL", entity.getAdUrl());
                    goStartActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(), PopListActivity_.class);
                    goStartActivity(intent);
                }
            }
        }
    };
}
