/*
 * Shows a gift catalogue as pager tabs, one per category, where each tab is a GiftsFragment
 * holding only the gifts whose category id equals that category's code. After injection the
 * fragment manager and service API are fetched, and after views the pager adapter is built and the
 * first request is sent through retryListener. The response listener fills the shared categorys
 * and gifts lists, sets the ad image and its link, then refreshes adapter and indicator so the
 * tabs are rebuilt. Failures offer a retry that re-sends the same request, and back press returns
 * RESULT_CANCELED with the original extras.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.fragment.GiftsFragment;
import com.solnorel.android.nightclub.fragment.GiftsFragment_;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV1;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.GiftsPageEntity;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 礼物
 * 
 */
@EActivity(R.layout.activity_gift)
public class GiftActivity extends BaseAppActivity {

    private static Logger logger = LoggerFactory.getLogger(GiftActivity.class);

    public static String RESULT_KEY_GIFTID = "RESULT_KEY_GIFTID";

    private FragmentStatePagerAdapter adapter;
    private FragmentManager manager;

    private NightClubServiceApiV1 serviceApi;
    private UrlManager urls = UrlManager.getInstance();

    /**
     * categorys sets the tab count and titles, while gifts is one flat list that getItem splits
     * per tab.
     */
    private List<GiftsPageEntity.GiftsCategoryEntity> categorys = new ArrayList<GiftsPageEntity.GiftsCategoryEntity>();
    private List<GiftsPageEntity.GiftsItemEntity> gifts = new ArrayList<GiftsPageEntity.GiftsItemEntity>();

    @ViewById(R.id.vp_gifts)
    protected ViewPager mVpGifts;

    @ViewById(R.id.pageindicator)
    protected TabPageIndicator mPageIndicator;

    @ViewById(R.id.img_ad)
    protected ImageView mImgAd;

    /**
     * Falls back to 0 when the extra is absent, and every tab fragment gets this value.
     */
    @Extra
    protected long userId = 0;

    @Extra
    protected String msg;

    /**
     * Serves as both the first load and the retry button, and ignores its view argument, so
     * initAfterViews can call it with null.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            serviceApi.getGifts(requestListener, responseListener,
                    errorListener);
        }
    };

    private OnRequestListener requestListener = new OnRequestListener() {

        @Override
        public void onRequest(Request request) {
            // The loading view is shown only when canContinue() allows it.
            if (canContinue()) {
                showBaseLoading();
            }
        }
    };

    private OnResponseListener<ResponseEntity<GiftsPageEntity>> responseListener = new OnResponseListener<ResponseEntity<GiftsPageEntity>>() {

        @Override
        public void onResponse(ResponseEntity<GiftsPageEntity> response) {
            if (response != null && response.isSuccess()) {
                hideBaseResult();
                // An empty gift list shows the empty result without a retry action, and leaves
                // categorys and gifts as they were.
                if (response.getResult().getGiftsList() == null
                        || response.getResult().getGiftsList().isEmpty()) {
                    showBaseResult(R.drawable.icon_kulian,
                            R.string.loading_empty, null);
                } else {
                    // Categories are replaced, while gifts are added onto whatever the list
                    // already holds.
                    categorys.clear();
                    if(response.getResult().getCategoryList()!=null){
                        categorys.addAll(response.getResult().getCategoryList());
                    }
                    if(response.getResult().getGiftsList()!=null){
                        gifts.addAll(response.getResult().getGiftsList());   
                    }
                }
                // The ad is handled on every successful response, even when the gift list was
                // empty.
                String url = response.getResult().getAdImage();
                if (!TextUtils.isEmpty(url)) {
                    // The tag holds the ad's target URL, which clickImageAd reads when the image
                    // is tapped.
                    mImgAd.setTag(response.getResult().getAdUrl());
                    ImageLoader.getInstance().displayImage(url, mImgAd);
                }
                logger.debug("categorys:{}", categorys.size());
                // Both calls are needed: the adapter rebuilds its pages and the indicator rebuilds
                // its tab titles.
                adapter.notifyDataSetChanged();
                mPageIndicator.notifyDataSetChanged();
            } else {
                // A null or unsuccessful response shows the result view with retry.
                showBaseResult(retryListener);
            }
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException exception) {
            if (canContinue()) {
                showBaseResult(retryListener);
            }
        }
    };

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);

        showActionBarLeftAsUp();

        // The right action-bar text opens the web view on the buy-gold URL, passed under the "URL"
        // extra.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GiftActivity.this,
                        AppWebViewActivity_.class);
                intent.putExtra("URL",
                        urls.findBuyGold());
                startActivity(intent);
            }
        };
        showActionBarRightText(R.string.gift_actionbar_right, listener);
    }

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        // AfterInject runs before AfterViews, so manager and serviceApi are ready when the adapter
        // is built and the first request goes out.
        manager = getSupportFragmentManager();
        serviceApi = getApi(NightClubServiceApiV1.class);
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");

        adapter = new FragmentStatePagerAdapter(manager) {

            @Override
            public CharSequence getPageTitle(int position) {
                return categorys.get(position).getName();
            }

            @Override
            public int getCount() {
                return categorys.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page filters the full gift list by category. For example, if the category
                // code is 3 and the gifts have category ids 3, 5 and 3, the fragment gets two
                // gifts.
                GiftsFragment f = new GiftsFragment_();
                GiftsPageEntity.GiftsCategoryEntity category = categorys.get(position);
                List<GiftsPageEntity.GiftsItemEntity> giftItems = new ArrayList<GiftsPageEntity.GiftsItemEntity>();
                for (GiftsPageEntity.GiftsItemEntity item : gifts) {
                    if (category.getCode() == item.getCategoryId()) {
                        giftItems.add(item);
                    }
                }
                f.setGifts(giftItems);
                f.setMsg(msg);
                f.setUserId(userId);
                logger.debug("getItem:{}", position);
                return f;
            }
        };
        mVpGifts.setAdapter(adapter);
        mPageIndicator.setViewPager(mVpGifts);
        adapter.notifyDataSetChanged();
        // The adapter and indicator must exist before the request, because the response listener
        // notifies both.
        retryListener.onClick(null);
    }

    @Click(R.id.img_ad)
    protected void clickImageAd() {
        // The tag stays null until a response has provided an ad image, so taps before that do
        // nothing.
        if (mImgAd.getTag() != null) {
            Intent intent = new Intent(GiftActivity.this,
                    AppWebViewActivity_.class);
            intent.putExtra("URL", mImgAd.getTag()
                    .toString());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getOriginalExtrasIntent());
        finish();
    }

}
