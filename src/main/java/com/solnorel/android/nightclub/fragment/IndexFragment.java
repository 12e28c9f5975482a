/*
 * Builds the home screen from two web API requests. It shows a city label, an auto-scrolling ad
 * pager, hot shop thumbnails, auto-scrolling pagers of new events and popular ranks, and a list of
 * topics. initAfterInject gets the child fragment manager, the inflater and the API. Then
 * initAfterViews sizes the ad area, attaches adapters over the shared lists and calls loadAllData.
 * The response listeners either refill those lists and notify the adapters, or rebuild the shop
 * and topic layouts directly; each listener does nothing when canContinue() is false. Picking a
 * city broadcasts a switch action and reloads everything, and pause and resume stop and restart
 * all three pagers' auto-scroll.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.LinePageIndicator;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.SwitchCityActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.view.IndexWeiSquareItemView;
import com.solnorel.android.nightclub.view.IndexWeiSquareItemView_;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV1;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.EventsItemEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceAdItemEntity;
import com.solnorel.android.nightclub.webapi.entity.IndexPageEntity;
import com.solnorel.android.nightclub.webapi.entity.ShopsItemEntity;
import com.solnorel.android.nightclub.webapi.entity.TopicItemEntity;
import com.solnorel.android.nightclub.webapi.entity.UserRankItemEntity;
import com.solnorel.android.nightclub.webapi.form.IndexPageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntegerRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_index)
public class IndexFragment extends BaseAppFragment {

	private static Logger logger = LoggerFactory.getLogger(IndexFragment.class);

	private static final int REQUESTCODE_SWITCH = 55;

	@IntegerRes(R.integer.index_ad_scroll_interval)
	protected int AD_SCROLL_INTERVAL;
	@IntegerRes(R.integer.index_ad_scroll_delaytime)
	protected int AD_SCROLL_DELAYTIME;
	@IntegerRes(R.integer.index_ad_display_width)
	protected int AD_DISPLAY_WIDTH;
	@IntegerRes(R.integer.index_ad_display_height)
	protected int AD_DISPLAY_HEIGHT;

	@IntegerRes(R.integer.index_events_scroll_interval)
	protected int EVENTS_SCROLL_INTERVAL;
	@IntegerRes(R.integer.index_events_scroll_delaytime)
	protected int EVENTS_SCROLL_DELAYTIME;

	/**
	 * These read the same interval and delay resources as the event pager, so the popular rank
	 * pager scrolls at the event pager's pace.
	 */
	@IntegerRes(R.integer.index_events_scroll_interval)
	protected int POP_RANK_SCROLL_INTERVAL;
	@IntegerRes(R.integer.index_events_scroll_delaytime)
	protected int POP_RANK_SCROLL_DELAYTIME;

	// top
	@ViewById(R.id.tv_actionbar_city)
	protected TextView mActionbarCity;
	// ad
	@ViewById(R.id.layout_ad)
	protected FrameLayout mLayoutAd;
	@ViewById(R.id.viewpager_ad)
	protected AutoScrollViewPager mViewPagerAd;
	@ViewById(R.id.pageindicator_ad)
	protected LinePageIndicator mPageIndicatorAd;

	// hot shop
	@ViewById(R.id.tv_hot_shops)
	protected TextView mTvHotShops;
	@ViewById(R.id.layout_hot_shops)
	protected LinearLayout mLayoutHotShops;
	// new event
	@ViewById(R.id.tv_new_event)
	protected TextView mTvNewEvent;
	@ViewById(R.id.layout_new_event)
	protected LinearLayout mLayoutNewEvent;
	@ViewById(R.id.viewpager_new_event)
	protected AutoScrollViewPager mViewPagerNewEvent;
	@ViewById(R.id.pageindicator_new_event)
	protected LinePageIndicator mPageIndicatorNewEvent;

	// pop rank
	@ViewById(R.id.tv_pop_rank)
	protected TextView mTvPopRank;
	@ViewById(R.id.layout_pop_rank)
	protected LinearLayout mLayoutPopRank;
	@ViewById(R.id.viewpager_pop_rank)
	protected AutoScrollViewPager mViewPagerPopRank;
	@ViewById(R.id.pageindicator_pop_rank)
	protected LinePageIndicator mPageIndicatorPopRank;
	// wei square
	@ViewById(R.id.tv_wei_square)
	protected TextView mTvWeiSquare;
	@ViewById(R.id.layout_wei_square)
	protected LinearLayout mLayoutWeiSquare;

	@ViewById(R.id.sv_content)
	protected ScrollView mSvContent;

	protected FragmentManager fragManager;

	protected LayoutInflater inflater;

	private NightClubServiceApiV1 serviceApi;
	private IndexPageForm form = new IndexPageForm();
	/**
	 * Backing lists for the pagers; the adapters read them by position, so they change only by
	 * clear and addAll followed by notifyDataSetChanged on the matching adapter.
	 */
	private List<HiSpaceAdItemEntity> adsList = new ArrayList<HiSpaceAdItemEntity>();
	/**
	 * Caches one ad fragment per ad entity; getItem only adds entries, so an entity already in the
	 * map reuses its fragment when pages are rebuilt.
	 */
	private Map<HiSpaceAdItemEntity, IndexAdFragment> adsFragmentList = new HashMap<HiSpaceAdItemEntity, IndexAdFragment>();
	private List<EventsItemEntity> eventsList = new ArrayList<EventsItemEntity>();
	private List<UserRankItemEntity> popRankList = new ArrayList<UserRankItemEntity>();
	
	/**
	 * Handles of the requests in flight, kept so that a reload or retry can cancel the previous
	 * request before replacing it.
	 */
	private Request indexAdsRequest;
	private Request indexDataRequest;

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		// The pager pages are fragments nested inside this one, so they are managed by the child
		// fragment manager.
		fragManager = getChildFragmentManager();

		inflater = getActivity().getLayoutInflater();

		serviceApi = getApi(NightClubServiceApiV1.class);
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");

		mActionbarCity.setText(AppManager.getInstance().getAppLocation().getCityname());

		// mViewPagerAd
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		// Gives the ad area the aspect ratio set by the two size resources, at full screen width.
		// For example, width 1080 with resources 9 and 16 gives 607.5, which the cast truncates to
		// 607 pixels. Working in double keeps the fraction until that final cast.
		double height = (double) displayWidth * AD_DISPLAY_HEIGHT / AD_DISPLAY_WIDTH;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, (int) height);
		mLayoutAd.setLayoutParams(layoutParams);

		mViewPagerAd.setAdapter(new FragmentStatePagerAdapter(fragManager) {
			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and recreate every page on
				// notifyDataSetChanged, so a refilled adsList shows the new content and not stale
				// pages.
				return POSITION_NONE;
			}

			@Override
			public Fragment getItem(int position) {
				// Looks up the cached fragment for the entity at this position, and creates and
				// caches one only when it is absent.
				IndexAdFragment f = adsFragmentList.get(adsList.get(position));
				if (f == null) {
					f = new IndexAdFragment_();
					f.setIndexAdItem(adsList.get(position));
					adsFragmentList.put(adsList.get(position), f);
				}
				return f;
			}

			@Override
			public int getCount() {
				return adsList.size();
			}
		});
		// The indicator is bound after setAdapter because setViewPager needs a pager that already
		// has an adapter.
		mPageIndicatorAd.setViewPager(mViewPagerAd);

		mViewPagerNewEvent.setAdapter(new FragmentStatePagerAdapter(fragManager) {
			@Override
			public int getItemPosition(Object object) {
				// Same recreation rule as the ad pager; event pages are not cached and are built
				// fresh on every getItem.
				return POSITION_NONE;
			}

			@Override
			public Fragment getItem(int position) {
				// The entity is set on the new fragment before the pager adds it, so it is in
				// place when that fragment binds its views.
				IndexEventFragment f = new IndexEventFragment_();
				f.setEventsItem(eventsList.get(position));
				return f;
			}

			@Override
			public int getCount() {
				return eventsList.size();
			}
		});
		mPageIndicatorNewEvent.setViewPager(mViewPagerNewEvent);

		mViewPagerPopRank.setAdapter(new FragmentStatePagerAdapter(fragManager) {
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public Fragment getItem(int position) {
				IndexPopRankFragment f = new IndexPopRankFragment_();
				f.setUserItem(popRankList.get(position));
				return f;
			}

			@Override
			public int getCount() {
				return popRankList.size();
			}
		});
		mPageIndicatorPopRank.setViewPager(mViewPagerPopRank);

		// Loading starts only after all adapters exist, because the response listeners call
		// notifyDataSetChanged on them.
		loadAllData();
	}

	/**
	 * Issues both home requests. The page data request has a request listener that shows loading;
	 * the ad request has no form and no request listener. Each field's previous request is
	 * cancelled before the field is replaced, so repeated loads keep one handle per field.
	 */
	private void loadAllData() {
		if (indexAdsRequest != null) {
			indexAdsRequest.cancel();
		}
		indexAdsRequest = serviceApi.getIndexPage(form, dataRequestListener, dataResponseListener, dataErrorListener);
		if (indexDataRequest != null) {
			indexDataRequest.cancel();
		}
		indexDataRequest = serviceApi.getIndexPageAds(null, adsResponseListener, adsErrorListener);
	}

	@Click(R.id.layout_switch_city)
	protected void clickSwitchCity() {
		Intent intent = new Intent(getActivity(), SwitchCityActivity_.class);
		startActivityForResult(intent, REQUESTCODE_SWITCH);
	}

	@Click(R.id.tv_show_more)
	protected void clickShowMore() {
		UrlManager urls = UrlManager.getInstance();
		
		Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
		intent.putExtra("URL", urls.findWeiQuan());
		startActivity(intent);
	}

	@OnActivityResult(REQUESTCODE_SWITCH)
	protected void resultSwitch(int resultCode, final Intent data) {
		// Only a confirmed pick that returns data triggers the broadcast and reload; a cancelled
		// picker changes nothing here.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Intent broadcastIntent = new Intent();
			// Notifies receivers of this action that the city changed; the intent carries no city
			// data.
			broadcastIntent.setAction("com.solnorel.android.nightclub.switch_city");
			getActivity().sendBroadcast(broadcastIntent);
			
			loadAllData();
		}
	}

	private OnRequestListener dataRequestListener = new OnRequestListener() {

		@Override
		public void onRequest(Request request) {
			// Shows the loading state only while canContinue() allows it, the same guard used by
			// every listener here.
			if (canContinue()) {
				showBaseLoading();
			}
		}
	};

	private OnResponseListener<ResponseEntity<IndexPageEntity>> dataResponseListener = new OnResponseListener<ResponseEntity<IndexPageEntity>>() {

		@Override
		public void onResponse(ResponseEntity<IndexPageEntity> response) {
			if (canContinue()) {
				// A failed response shows the base result with a retry action. A successful one
				// clears that result and refreshes each section, hiding any section whose list is
				// null or empty.
				if (!response.isSuccess()) {
					showBaseResult(dataRetryClickListener);
				} else {
					hideBaseResult();
					IndexPageEntity indexPageEntity = response.getResult();

					// hot shop
					if (indexPageEntity.getHotShopsList() != null && !indexPageEntity.getHotShopsList().isEmpty()) {
						mTvHotShops.setVisibility(View.VISIBLE);
						mLayoutHotShops.setVisibility(View.VISIBLE);
						// Old thumbnails are removed first so that a reload does not append
						// duplicates.
						mLayoutHotShops.removeAllViews();

						for (ShopsItemEntity shopsitem : indexPageEntity.getHotShopsList()) {

							// Inflated without attaching, so the root's layout params apply while
							// the item is still set up; it is added at the end of the loop body.
							View view = inflater.inflate(R.layout.layout_index_hot_shops_item, mLayoutHotShops, false);
							ImageView imgView = (ImageView) view.findViewById(R.id.imageview);
							logger.debug("ShopsItemEntity Image:{}", shopsitem.getImage());
							ImageLoader.getInstance().displayImage(shopsitem.getImage(), imgView);

							// Stores the entity as the tag so one shared listener can tell which
							// shop was tapped.
							imgView.setTag(shopsitem);
							imgView.setOnClickListener(hotShopsClickListener);
							mLayoutHotShops.addView(view);
						}
					} else {
						mTvHotShops.setVisibility(View.GONE);
						mLayoutHotShops.setVisibility(View.GONE);
					}

					// new events
					eventsList.clear();
					if (indexPageEntity.getEventsList() != null && !indexPageEntity.getEventsList().isEmpty()) {
						mTvNewEvent.setVisibility(View.VISIBLE);
						mLayoutNewEvent.setVisibility(View.VISIBLE);

						eventsList.addAll(indexPageEntity.getEventsList());
					} else {
						mLayoutNewEvent.setVisibility(View.GONE);
						mTvNewEvent.setVisibility(View.GONE);
					}
					// Notified in both branches so the pager drops pages left from the previous
					// load.
					mViewPagerNewEvent.getAdapter().notifyDataSetChanged();

					// pop ranks
					popRankList.clear();
					if (indexPageEntity.getPopRank() != null && !indexPageEntity.getPopRank().isEmpty()) {
						mTvPopRank.setVisibility(View.VISIBLE);
						mLayoutPopRank.setVisibility(View.VISIBLE);

						popRankList.addAll(indexPageEntity.getPopRank());
					} else {
						mTvPopRank.setVisibility(View.GONE);
						mLayoutPopRank.setVisibility(View.GONE);
					}
					mViewPagerPopRank.getAdapter().notifyDataSetChanged();

					// wei square
					if (indexPageEntity.getWeiSquare() != null && !indexPageEntity.getWeiSquare().isEmpty()) {
						mTvWeiSquare.setVisibility(View.VISIBLE);
						mLayoutWeiSquare.setVisibility(View.VISIBLE);
						mLayoutWeiSquare.removeAllViews();
						for (TopicItemEntity item : indexPageEntity.getWeiSquare()) {
							IndexWeiSquareItemView widgetItem = IndexWeiSquareItemView_.build(getActivity());
							widgetItem.setBroadcastItem(item);
							mLayoutWeiSquare.addView(widgetItem);

							// Inflating with the root attaches a divider directly after each topic
							// item.
							inflater.inflate(R.layout.layout_base_line_horizontal, mLayoutWeiSquare);

							widgetItem.setTag(item);
							widgetItem.setOnClickListener(weiSquareClickListener);
						}
						// Removes the trailing divider. The list is non-empty here, so the last
						// child is always the divider added after the last item.
						mLayoutWeiSquare.removeViewAt(mLayoutWeiSquare.getChildCount() - 1);
					} else {
						mTvWeiSquare.setVisibility(View.GONE);
						mLayoutWeiSquare.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	private OnClickListener weiSquareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Object obj = v.getTag();
			// Ignores views whose tag is not a topic; the topic's own URL is opened in the web
			// view.
			if (obj != null && obj instanceof TopicItemEntity) {
				TopicItemEntity item = (TopicItemEntity) obj;

				Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
				intent.putExtra("URL", item.getTopicUrl());
				startActivity(intent);
			}
		}
	};

	private OnClickListener hotShopsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Object obj = v.getTag();
			if (obj != null && obj instanceof ShopsItemEntity) {
				ShopsItemEntity item = (ShopsItemEntity) obj;

				Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
				// The shop page URL is built from the shop id, not taken from the entity.
				String url = UrlManager.getShopUrl(item.getShopId());
				intent.putExtra("URL", url);
				startActivity(intent);
			}
		}
	};

	private OnClickListener dataRetryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retry reissues only the page data request; the ad request is not repeated.
			if (indexAdsRequest != null) {
				indexAdsRequest.cancel();
			}
			indexAdsRequest = serviceApi.getIndexPage(form, dataRequestListener, dataResponseListener, dataErrorListener);
		}
	};

	private OnErrorListener dataErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				logger.error("", error);
				showBaseResult(dataRetryClickListener);
			}
		}
	};

	private OnResponseListener<ResponseEntity<List<HiSpaceAdItemEntity>>> adsResponseListener = new OnResponseListener<ResponseEntity<List<HiSpaceAdItemEntity>>>() {

		@Override
		public void onResponse(ResponseEntity<List<HiSpaceAdItemEntity>> response) {
			if (canContinue()) {
				// getResult() is read only when the response succeeded, because of short-circuit
				// evaluation. A failure, an empty list and the error listener below all end the
				// same way: the ads are cleared, the area is hidden and the adapter is notified so
				// no stale pages remain.
				if (!response.isSuccess() || response.getResult().isEmpty()) {
					mLayoutAd.setVisibility(View.GONE);
					adsList.clear();
					mViewPagerAd.getAdapter().notifyDataSetChanged();
				} else {
					adsList.clear();
					adsList.addAll(response.getResult());
					mLayoutAd.setVisibility(View.VISIBLE);
					mViewPagerAd.getAdapter().notifyDataSetChanged();
				}
			}
		}
	};

	private OnErrorListener adsErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				mLayoutAd.setVisibility(View.GONE);
				adsList.clear();
				mViewPagerAd.getAdapter().notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onPause() {
		// Auto-scroll stops before super.onPause so the pagers do not keep advancing while the
		// screen is not in front.
		mViewPagerAd.stopAutoScroll();
		mViewPagerNewEvent.stopAutoScroll();
		mViewPagerPopRank.stopAutoScroll();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Scrolling restarts with the configured interval and initial delay. Notifying again and
		// setting the ad area's visibility from adsList brings the pages back in line with the
		// current lists on every resume.
		mViewPagerAd.setInterval(AD_SCROLL_INTERVAL);
		mViewPagerAd.startAutoScroll(AD_SCROLL_DELAYTIME);
		mViewPagerAd.getAdapter().notifyDataSetChanged();
		mLayoutAd.setVisibility(adsList.isEmpty() ? View.GONE : View.VISIBLE);

		mViewPagerNewEvent.setInterval(EVENTS_SCROLL_INTERVAL);
		mViewPagerNewEvent.startAutoScroll(EVENTS_SCROLL_DELAYTIME);
		mViewPagerNewEvent.getAdapter().notifyDataSetChanged();

		mViewPagerPopRank.setInterval(POP_RANK_SCROLL_INTERVAL);
		mViewPagerPopRank.startAutoScroll(POP_RANK_SCROLL_DELAYTIME);
		mViewPagerPopRank.getAdapter().notifyDataSetChanged();
	}

}
