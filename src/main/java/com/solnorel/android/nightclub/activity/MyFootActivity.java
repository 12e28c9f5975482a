/*
 * Shows the signed-in user's list of HiSpaceItemEntity rows fetched with apiV3.getMyFootList, and
 * opens a bar's details when a row is tapped. The first request starts in an instance initializer
 * while the object is being built. A StatusResponseListener stores its outcome and releases a
 * one-count latch when it finishes. After the views are bound, waitForShow waits on that latch on
 * a background thread, then hands off to show on the UI thread, which fills the adapter or shows
 * the error. Pull-to-refresh and retry send the same request, but their results go to
 * responseListener and errorListener, which rebuild the rows and switch the base loading and
 * result views.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.adapter.IWantGoAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_iwantgo)
public class MyFootActivity extends BaseAppActivity {
	
	private static Logger logger = LoggerFactory.getLogger(MyFootActivity.class);
	private AppManager app;
	/**
	 * Page number and page size passed to every getMyFootList call; this class never changes the
	 * field, so each request asks for page 1 with 30 items.
	 */
	private int page = 1;
	private int size = 30;
	private String token;
	private IWantGoAdapter adapter;
	private PageForm form;
	private Request request;
	private NightClubServiceApiV2 serviceApiV2;
	private NightClubIMApiV2 apiV2;
	private NightClubServiceApiV3 apiV3;
	/**
	 * Holds the first request's outcome (success flag, success response, error message), which
	 * show reads once the request has finished.
	 */
	private StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>> listener;
	/**
	 * Count of one: listener.onFinish releases it, and waitForShow blocks on it.
	 */
	private CountDownLatch countDown;
	
	@ViewById(R.id.lv_content)
	protected ListView mLvContent; 
	
	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;
	
	@ViewById(R.id.empty_view)
    protected EmptyView emptyView;
	
	{
		// Instance initializers run during construction in textual order, so apiV3 is set here
		// before the next block uses it.
		form = new PageForm();
		serviceApiV2 = getApi(NightClubServiceApiV2.class);
		apiV2 = getApi(NightClubIMApiV2.class);
		apiV3 = getApi(NightClubServiceApiV3.class);
	}
	
	{
		System.out.println("1");
		// Runs during construction, so getCurrentUser() must already return a user when the
		// activity is created.
		token = AppManager.getInstance().getCurrentUser().getOauthToken();
		System.out.println("2");
		Log.d("d", "token："+"want：");
		// Overrides only onFinish, adding a countdown of the latch so the waiting background
		// thread can move on to show.
		listener = new StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>>() {
			public void onFinish() {
				super.onFinish();
				if (countDown != null) {
					countDown.countDown();
				}
			}
		};
		
		token = AppManager.getInstance().getCurrentUser().getOauthToken();
		// The latch is created before the request is sent, so the finish callback has a latch to
		// release.
		countDown = new CountDownLatch(1);
		// The same listener fills all three callback roles, so both success and error end up
		// stored where show can read them.
		apiV3.getMyFootList(page, size, token, listener, listener, listener);
	}
	
	@AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        // Used by goBarDetail's login check.
        app = AppManager.getInstance();
    }
	
	@AfterViews
	protected void initAfterViews(){
		logger.debug("initAfterViews");
		showActionBarLeftAsUp();
		adapter = new IWantGoAdapter(this);
		mLvContent.setAdapter(adapter);
		// The ListView shows emptyView only while the adapter has no rows; show switches it
		// between its loading, empty and error states.
		mLvContent.setEmptyView(emptyView);
		
		token = AppManager.getInstance().getCurrentUser().getOauthToken();
		mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		
		mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				form.setPage(PageForm.START_PAGE_NUM);
				// The latch is already released, and counting down a released CountDownLatch has
				// no effect, so refresh results reach the screen only through responseListener and
				// errorListener.
				apiV3.getMyFootList(page, size, token, listener, responseListener, errorListener);
				mLayoutSwipeRefresh.setRefreshing(true);
			}
		});
		
		// The loading state stays until show replaces it.
		emptyView.showLoading();
		adapter.notifyDataSetChanged();
		// waitForShow is @Background, so waiting on the latch does not block the UI thread.
		waitForShow();
	}
	
	private void setTranslucentStatus(){
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);//通知栏所需颜色
        getWindow().getDecorView().setFitsSystemWindows(true);
    }
	
	@Background
	protected void waitForShow(){
		logger.debug("waitForShow");
		try {
			// Blocks until the first request finishes; show is @UiThread, so the adapter is only
			// changed on the main thread.
			countDown.await();
			show();
		} catch (Exception e) {
		}
	}
	
	@UiThread
	protected void show(){
		
		ResponseEntity<PageEntity<HiSpaceItemEntity>> response = listener.getSuccessResponse();
		// Success needs all three checks: the listener's flag, a non-null response and the
		// response's own success flag.
		boolean loadSuccess = listener.isSuccess() && (response != null) && response.isSuccess();
		if (loadSuccess) {
			logger.debug("load success");
			// Clear first so the rows are replaced, not appended.
			adapter.clear();
			if (response.getResult() != null && response.getResult().hasContent()) {
				for (HiSpaceItemEntity entity : response.getResult().getContent()) {
					adapter.add(entity);
				}
			}
			// Safe to call even when rows were added, because the ListView only shows the empty
			// view while the adapter is empty.
			emptyView.showResultEmpty();
		} else {
			logger.debug("load fail");
			emptyView.showResultError(listener.getErrorMsg());
		}
		adapter.notifyDataSetChanged();
		
	}

	@ItemClick(R.id.lv_content)
    protected void goBarDetail(int position) {
		if(!app.hasLoginedUser()){
			this.showBaseToast("请先登陆", Toast.LENGTH_SHORT);
			return;
		}
		// Click positions count header views. Example: with one header, tapping position 3 selects
		// adapter item 2.
		position -= mLvContent.getHeaderViewsCount();
		HiSpaceItemEntity entity = adapter.getItem(position);
		
		
		Intent intent = new Intent(this,BarDetailsActivity_.class);
        intent.putExtra("barId", entity.getShopId());
        startActivity(intent);
    }
	
	/**
	 * Rebuilds the rows from refresh or retry results, doing work only while canContinue() holds.
	 */
	private OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>>() {
		@Override
		public void onResponse(ResponseEntity<PageEntity<HiSpaceItemEntity>> response) {
			if (canContinue()) {
				mLayoutSwipeRefresh.setRefreshing(false);
				if (response != null && response.isSuccess() && response.getResult() != null) {
					PageEntity<HiSpaceItemEntity> page = response.getResult();
					// The first page replaces the rows and later pages append to them, so "no more
					// data" is only shown as a toast past page one.
					if (page.isFirstPage()) {
						adapter.clear();
					}
					if (response.getResult().hasContent()) {
						adapter.addAll(response.getResult().getContent());
					} else {
						if (!page.isFirstPage()) {
							showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// The response may itself be null, and then the toast shows a null tip.
					String errorTip = response != null ? response.getErrorTip() : null;
					logger.error("onResponse has error : {}", errorTip);
					showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
				}
				
				hideBaseLoading();
				// Runs after both the success and the error branch: an empty list shows the retry
				// result view, and any rows hide it.
				if (adapter.isEmpty()) {
					showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
				} else {
					hideBaseResult();
				}
			} 
		}
	};

	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideBaseResult();
			showBaseLoading();
			// No status listener is passed, so a retry never touches the latch or show.
			request = apiV3.getMyFootList(page, size, token, null, responseListener, errorListener);
		}
	};
	
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException exception) {
			mLayoutSwipeRefresh.setRefreshing(false);
			String text = LegolasHelper.getErrorReason(exception);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
			hideBaseLoading();
			// The result view only appears when nothing is listed, so a failed refresh leaves the
			// existing rows on screen.
			if (adapter.isEmpty()) {
				showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
