/*
 * Shows shops in a sticky-header list with two tabs: the left tab lists nearby shops and the right
 * tab lists followed shops for a logged-in user. Each fetch goes through the service API, and its
 * response or error listener stores the result and an error flag, then releases a one-count latch.
 * clickTab clears the adapter, shows the footer's loading state and hands off to a background wait
 * on that latch. When the latch opens, showNearby or showFollowed is posted to the UI thread, but
 * only if the tab chosen at the start is still selected. Before each fetch, any pending request of
 * the same kind is cancelled and a fresh latch is created.
 */
package com.solnorel.android.nightclub.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.view.NighthiFooterView;
import com.solnorel.android.nightclub.view.NighthiFooterView_;
import com.solnorel.android.nightclub.view.NighthiHeaderView;
import com.solnorel.android.nightclub.view.NighthiHeaderView_;
import com.solnorel.android.nightclub.view.NighthiListShopItemView;
import com.solnorel.android.nightclub.view.NighthiListShopItemView_;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV1;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.ShopsItemEntity;
import com.solnorel.android.nightclub.webapi.form.NearbyShopForm;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_nighthi)
public class NighthiFragment extends BaseAppFragment {
    /**
     * Request code for the sign-in screen; its result arrives in resultLoadFollowed.
     */
    private static final int REQUESTCODE_SIGNIN = 8;
	private static Logger logger = LoggerFactory.getLogger(NighthiFragment.class);
	
	@ViewById(R.id.slhlv_shops)
    protected StickyListHeadersListView mSlhlvShops;
	
	/**
	 * Added to the wrapped list above the shop rows, and rebuilt each time the views are created.
	 */
	protected NighthiHeaderView mLayoutHeader;
	/**
	 * Returned by the adapter in place of a row when there is no item, so it can show the loading,
	 * empty or error state.
	 */
	protected NighthiFooterView mLayoutFooter;
	
	protected ListAdapter adapter;
	
	protected LayoutInflater inflater;
	/**
	 * A new one-count latch is made for each nearby fetch. Either nearbyResponseListener or
	 * nearbyErrorListener counts it down, and waitLoadNearby waits on it.
	 */
	private CountDownLatch nearbyCountDown;
	private Request nearbyRequest;
	private NightClubServiceApiV1 serviceApi;
	
	private List<ShopsItemEntity> nearbyList = new ArrayList<ShopsItemEntity>();
	/**
	 * Written by the nearby listeners and read by showNearby once the latch has opened.
	 */
	private boolean nearbyError = false;

	private List<ShopsItemEntity> followList = new ArrayList<ShopsItemEntity>();
	/**
	 * Stays null until the first followed fetch; tabClickListener uses that null to decide whether
	 * to start one.
	 */
	private CountDownLatch followCountDown;
	private Request followedRequest;
	private boolean followError = false;

    /**
     * True while the nearby tab is selected. Background waits compare their argument with it so
     * that results for a tab the user has left are dropped.
     */
    protected boolean isShowLeft = true;
	
    protected UrlManager urls = UrlManager.getInstance();
	protected AppManager appManager = AppManager.getInstance();
	private NearbyShopForm nearbyForm = new NearbyShopForm();
	private PageForm followedForm = new PageForm();

	@AfterInject
    protected void initAfterInject() {
    	logger.debug("initAfterInject");
    	
    	adapter = new ListAdapter(getActivity());
    	
    	serviceApi = getApi(NightClubServiceApiV1.class);
    	
    	// Fetching starts at injection, before any views exist, so the data may already be in when
    	// onResume first calls clickTab.
    	loadAllData();
    }
	
	/**
	 * Re-fetches both lists from the first page, then redraws the current tab only when
	 * canContinue returns true.
	 */
	public void switchCity(){
		loadAllData();
		if (canContinue()) {
			clickTab(isShowLeft);
		}
	}
	/**
	 * The followed list is fetched only for a logged-in user; otherwise followCountDown keeps
	 * whatever value it had.
	 */
	private void loadAllData() {
		if (nearbyRequest != null) {
			nearbyRequest.cancel();
		}
		nearbyCountDown = new CountDownLatch(1);
		// Resets to the start page, so the listener sees a first page and clears the old list
		// before adding the new items.
		nearbyForm.setPage(PageForm.START_PAGE_NUM);
		nearbyRequest = serviceApi.getNearbyShop(nearbyForm, null, nearbyResponseListener, nearbyErrorListener);
		
		if(appManager.hasLoginedUser()){
			if (followedRequest != null) {
				followedRequest.cancel();
			}
			followCountDown = new CountDownLatch(1);
			followedForm.setPage(PageForm.START_PAGE_NUM);
			followedRequest = serviceApi.getFollowedShop(followedForm, null, followResponseListener, followErrorListener);
		}
	}

    @SuppressLint("InflateParams")
	@AfterViews
	protected void initAfterViews() {
		logger.info("initAfterViews");
		
		inflater = getActivity().getLayoutInflater();
		
		nearbyForm = new NearbyShopForm();
		
		// Removes the previous header so that re-creating the views does not stack a second tab
		// header above the rows.
		if (mLayoutHeader != null){
			mSlhlvShops.getWrappedList().removeHeaderView(mLayoutHeader);
		}
		mLayoutHeader = NighthiHeaderView_.build(getActivity());
		mSlhlvShops.getWrappedList().addHeaderView(mLayoutHeader);
		
		// Must exist before onResume, because clickTab calls showLoading on it.
		mLayoutFooter = NighthiFooterView_.build(getActivity());
		
		mSlhlvShops.getWrappedList().setSelector(R.drawable.selector_list_item);
		mSlhlvShops.getWrappedList().setDivider(getResources().getDrawable(R.drawable.layerlist_list_divider));
		mSlhlvShops.getWrappedList().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.line_height));
		mSlhlvShops.getWrappedList().setCacheColorHint(getResources().getColor(android.R.color.transparent));
		// 设置item监听
		mSlhlvShops.getWrappedList().setOnItemClickListener(itemClickListener);
		
		mSlhlvShops.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		logger.debug("onResume");
		
		// Redraws the selected tab on every resume; the background wait returns at once if that
		// tab's latch has already opened.
		clickTab(isShowLeft);
	}
	
	@OnActivityResult(REQUESTCODE_SIGNIN)
	protected void resultLoadFollowed(int resultCode) {
		// Only a successful sign-in refetches and switches tabs; any other result leaves the
		// screen as it was.
		if (Activity.RESULT_OK == resultCode) {
			if (followedRequest != null) {
				followedRequest.cancel();
			}
			followCountDown = new CountDownLatch(1);
			followedRequest = serviceApi.getFollowedShop(followedForm, null, followResponseListener, followErrorListener);
			// Switches to the followed tab so that the wait started by clickTab shows the new
			// result.
			isShowLeft = false;
			clickTab(isShowLeft);
		}
	}
	
	private void clickTab(boolean showLeft) {
		logger.debug("clickTab");
		
		// Both branches differ only in which list they wait for. notifyDataSetChanged runs right
		// away, so the single footer row (getCount is at least 1) shows the loading state until
		// the result is posted.
		if (showLeft) {
			adapter.clear();
    		mLayoutFooter.showLoading();
    		waitLoadNearby(showLeft);
    		adapter.notifyDataSetChanged();
		}else {
			adapter.clear();
    		mLayoutFooter.showLoading();
    		waitLoadFollowed(showLeft);
    		adapter.notifyDataSetChanged();
		}
	}
	
	private OnResponseListener<ResponseEntity<PageEntity<ShopsItemEntity>>> nearbyResponseListener = new OnResponseListener<ResponseEntity<PageEntity<ShopsItemEntity>>>() {
		@Override
		public void onResponse(ResponseEntity<PageEntity<ShopsItemEntity>> response) {
			// result
			nearbyError = (response == null || !response.isSuccess());
			// A null or unsuccessful response counts as an error and leaves the previous list
			// untouched.
			if (!nearbyError) {
				// A first page replaces the list; any later page is appended to it.
				if (response.getResult().isFirstPage()) {
					nearbyList.clear();
				}
				nearbyList.addAll(response.getResult().getContent());
			}
			// 更新状态
			nearbyCountDown.countDown();
		}
	};
	/**
	 * The error path also counts down, so the background wait can finish and showNearby can show
	 * the retry state.
	 */
	protected OnErrorListener nearbyErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException exception) {
			// result
			nearbyError = true;
			// 更新状态
			nearbyCountDown.countDown();
		}
	};
	
	// 同步加载
	@Background
	protected void waitLoadNearby(boolean showLeft) {
		logger.debug("waitLoadNearby");
		try {
			// Blocks the background thread until a listener fires. If interrupted, it only logs
			// and goes on with whatever the list holds.
			nearbyCountDown.await();
		} catch (InterruptedException e) {
			logger.error("", e);
		}
		// 显示结果
		if (showLeft == isShowLeft) {
			// Reached only when the tab passed in is still selected. For example, tapping left and
			// then quickly right makes the nearby wait see isShowLeft as false, so it skips this
			// call.
			showNearby();
		}else {
			logger.debug("showNearby is Cancle");
		}
	}
	
	@UiThread
	protected void showNearby() {
		logger.debug("showNearby");
		
		adapter.clear();
		adapter.addAll(nearbyList);
		// Four outcomes: error with no items shows a retry footer; error with items keeps the old
		// items and shows a toast; success with no items shows the empty footer; success with
		// items hides the footer.
		if (nearbyError) {
			if (nearbyList.isEmpty()) {
				mLayoutFooter.showError("加载出错，点击重试");
				// Tapping the error footer runs retryListener, which refetches only the current
				// tab.
				mLayoutFooter.setOnClickListener(retryListener);
			}else {
				showBaseToast("加载出错", Toast.LENGTH_SHORT);
			}
		}else {
			if (nearbyList.isEmpty()) {
				mLayoutFooter.showEmpty();
			}else {
				mLayoutFooter.hide();
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same as the nearby listener, but it writes followList and followError and counts down
	 * followCountDown.
	 */
	private OnResponseListener<ResponseEntity<PageEntity<ShopsItemEntity>>> followResponseListener = new OnResponseListener<ResponseEntity<PageEntity<ShopsItemEntity>>>() {
		@Override
		public void onResponse(ResponseEntity<PageEntity<ShopsItemEntity>> response) {
			// result
			followError = (response == null || !response.isSuccess());
			if (!followError) {
				if (response.getResult().isFirstPage()) {
					followList.clear();
				}
				followList.addAll(response.getResult().getContent());
			}
			// 更新状态
			followCountDown.countDown();
		}
	};
	protected OnErrorListener followErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException exception) {
			// result
			followError = true;
			// 更新状态
			followCountDown.countDown();
		}
	};
	
	// 同步加载
	@Background
	protected void waitLoadFollowed(boolean showLeft) {
		logger.debug("waitLoadFollowed");
		try {
			// followCountDown has been set by loadAllData, tabClickListener, resultLoadFollowed or
			// retryListener before any right-tab clickTab.
			followCountDown.await();
		} catch (InterruptedException e) {
			logger.error("", e);
		}
		// 显示结果
		if (showLeft == isShowLeft) {
			showFollowed();
		} else{
			logger.debug("showFollowed is Cancle");
		}
	}
	
	@UiThread
	protected void showFollowed() {
		logger.debug("showFollowed");
		
		adapter.clear();
		adapter.addAll(followList);
		// Same four outcomes as showNearby, driven by followList and followError.
		if (followError) {
			if (followList.isEmpty()) {
				mLayoutFooter.showError("加载出错，点击重试");
				mLayoutFooter.setOnClickListener(retryListener);
			}else {
				showBaseToast("加载出错", Toast.LENGTH_SHORT);
			}
		}else {
			if (followList.isEmpty()) {
				mLayoutFooter.showEmpty();
			}else {
				mLayoutFooter.hide();
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@SuppressLint("InflateParams")
	private class ListAdapter extends ArrayAdapter<ShopsItemEntity> implements StickyListHeadersAdapter {

		public ListAdapter(Context context) {
			super(context, R.layout.layout_nighthi_list_item_shop);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Positions passed to the adapter already exclude the list's header views.
			int index = position;
			ShopsItemEntity item = null;
			// Guards against positions outside the adapter's count.
			if(index >= 0 && index < adapter.getCount()){
				item = adapter.getItem(index);
			}
			
			View rv = null;
			// With an empty list getCount still reports 1, so position 0 gets null from getItem
			// and the footer is returned as the only row.
			if (item == null) {
				rv = mLayoutFooter;
			}else {
				NighthiListShopItemView iv;
				// The instanceof check keeps a recycled footer from being reused as a shop row.
				if (convertView != null && convertView instanceof NighthiListShopItemView ) {
					iv = (NighthiListShopItemView) convertView;
				}else {
					iv = NighthiListShopItemView_.build(getActivity());
				}
				iv.show(adapter.getItem(index));
				rv = iv;
			}
			return rv;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderHolder mHolder;
			// Inflates the tab bar once and caches its two TextViews in a HeaderHolder stored as
			// the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_nighthi_tab, null);
				
				mHolder = new HeaderHolder();
				
				mHolder.mTvTabLeft = (TextView) convertView.findViewById(R.id.tv_tab_left);
				mHolder.mTvTabRight = (TextView) convertView.findViewById(R.id.tv_tab_right);
				
				mHolder.mTvTabLeft.setOnClickListener(tabClickListener);
				mHolder.mTvTabRight.setOnClickListener(tabClickListener);
				
				convertView.setTag(mHolder);
			}else {
				mHolder = (HeaderHolder) convertView.getTag();
			}
			
			// Selection state follows isShowLeft on every redraw, so a tab switch shows up once
			// the list is notified.
			mHolder.mTvTabLeft.setSelected(isShowLeft);
			mHolder.mTvTabRight.setSelected(!isShowLeft);
			
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// The same id for every position gives a single sticky header, the tab bar, over the
			// whole list.
			return 1;
		}

		@Override
		public int getCount() {
			// At least 1, so an empty list still has one row for the footer; for example, 0 shops
			// gives 1 row and 5 shops give 5 rows.
			return Math.max(super.getCount(), 1);
		}
		
		@Override
		public ShopsItemEntity getItem(int position) {
			ShopsItemEntity item = null;
			try {
				// Exceptions are swallowed, so an out-of-range position, such as 0 on an empty
				// list, yields null instead of throwing.
				item = super.getItem(position);
			} catch (Exception e) {
			}
			return item;
		}
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int headerCount = mSlhlvShops.getWrappedList().getHeaderViewsCount();
			// Subtracts the header count; with one header view, position 1 gives index 0.
			int index = position-headerCount;
			// Header rows give a negative index and are ignored, and the null check below skips
			// the footer row.
			if(index >= 0 && index < adapter.getCount()){
				ShopsItemEntity item = adapter.getItem(index);
				if(item != null){
					Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
					// Opens the shop page in the in-app web view, using a URL built from the shop
					// id.
					intent.putExtra("URL", UrlManager.getShopUrl(item.getShopId()));
					startActivity(intent);
				}
			}
		}
	};

	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.tv_tab_left == id) {
				isShowLeft = true;
				clickTab(isShowLeft);
			}else if(R.id.tv_tab_right == id){
				// A user who is not logged in is sent to sign-in instead; a successful return
				// switches tabs in resultLoadFollowed.
				if(appManager.hasLoginedUser()){
					// A null latch means the followed list was never requested, as when the user
					// logged in after loadAllData ran, so the first fetch starts here.
					if (followCountDown == null) {
						followCountDown = new CountDownLatch(1);
						followedForm.setPage(PageForm.START_PAGE_NUM);
						followedRequest = serviceApi.getFollowedShop(followedForm, null, followResponseListener, followErrorListener);
					}
					isShowLeft = false;
					clickTab(isShowLeft);
				}else {
					Intent intent = new Intent(getActivity(), SigninActivity_.class);
					startActivityForResult(intent, REQUESTCODE_SIGNIN);
				}
			}
		}};
	
	private class HeaderHolder {
		TextView mTvTabLeft,mTvTabRight;
	}
	
	private OnClickListener retryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Restarts only the current tab's fetch with a fresh latch, then redraws that tab.
			if (isShowLeft){
				if (nearbyRequest != null) {
					nearbyRequest.cancel();
				}
				nearbyCountDown = new CountDownLatch(1);
				nearbyRequest = serviceApi.getNearbyShop(nearbyForm, null, nearbyResponseListener, nearbyErrorListener);
			}else{
				if (followedRequest != null) {
					followedRequest.cancel();
				}
				followCountDown = new CountDownLatch(1);
				followedRequest = serviceApi.getFollowedShop(followedForm, null, followResponseListener, followErrorListener);
			}
			clickTab(isShowLeft);
		}
	};
}
