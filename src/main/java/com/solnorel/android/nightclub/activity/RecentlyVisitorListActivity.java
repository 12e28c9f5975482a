/*
 * Shows the current user's recent visitors in a list that can be refreshed by swiping, and opens a
 * visitor's profile when a row is tapped. The first load starts in initAfterInject through a
 * status listener that releases a one-count latch when the call finishes. initAfterViews then
 * starts waitForShow on a background thread, which waits on that latch and hands off to show() on
 * the UI thread to fill the adapter. Swipe refresh and the retry button take a different path:
 * they send the same request to responseListener and errorListener, which update the adapter and
 * the base loading and result panels directly.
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
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.adapter.ShowLikeAdapter;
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
import com.solnorel.android.nightclub.webapi.entity.ShowLikeItemEntity;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_show_list)
public class RecentlyVisitorListActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory.getLogger(RecentlyVisitorListActivity.class);

	@ViewById(R.id.lv_content)
	protected ListView mLvContent;

	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;

	@ViewById(R.id.empty_view)
	protected EmptyView emptyView;
	/**
	 * Read from the launching intent's extras; in this class it is only written to the debug log.
	 */
	@Extra
	protected long tocid;

	private ShowLikeAdapter adapter;

	private NightClubServiceApiV2 serviceApiV2;
	private NightClubServiceApiV3 apiV3;
	private NightClubIMApiV2 apiV2;

	/**
	 * Only its page is set, on refresh; every request here sends the page and size fields instead
	 * of this form.
	 */
	private PageForm form;
	/**
	 * Assigned only by the retry button, which keeps the handle of its request here.
	 */
	private Request request;
	/**
	 * One-count latch that ties the first request's completion to waitForShow; it is created
	 * before that request is sent.
	 */
	private CountDownLatch countDown;

	/**
	 * Passed in all three callback slots of the first request, so one object records the outcome;
	 * show() reads its success response, success flag and error message.
	 */
	private StatusResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>, ResponseEntity<String>> listener;

	private String token;
	/**
	 * page is never reassigned in this class, so every request asks for page 1 with up to 30
	 * items.
	 */
	private int page = 1;
	private int newid;
	private int size = 30;

	/**
	 * Sends the first load with the shared status listener in every callback slot, so that
	 * listener receives whatever callback arrives and counts down the latch when it finishes.
	 */
	private void get() {
		apiV3.getRecentlyVisitorList(token, page, size, listener, listener,
				listener);
	}

	/**
	 * Runs before the views are bound, so the first request is already in flight by the time
	 * initAfterViews starts waiting for it.
	 */
	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");

		// Must be set before the token reads below, because they go through app.
		app = AppManager.getInstance();

		form = new PageForm();

		serviceApiV2 = getApi(NightClubServiceApiV2.class);
		apiV2 = getApi(NightClubIMApiV2.class);
		apiV3 = getApi(NightClubServiceApiV3.class);
		System.out.println("1");
		token = app.getInstance().getCurrentUser().getOauthToken();
		System.out.println("2");
		Log.d("d", "tocid:" + tocid);
		// onFinish calls super first so the listener records its outcome before the latch lets
		// waitForShow go on. The null check covers a finish that arrives before countDown is
		// assigned.
		listener = new StatusResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>, ResponseEntity<String>>() {
			@Override
			public void onFinish() {
				super.onFinish();
				if (countDown != null) {
					countDown.countDown();
				}
			}
		};
		token = app.getInstance().getCurrentUser().getOauthToken();
		// Creating the latch before get() means the request's finish callback always finds it and
		// counts it down.
		countDown = new CountDownLatch(1);
		Log.d("d", tocid + "/" + page + size);
		get();
	}

	/**
	 * Binds the adapter and the empty view, then starts waiting for the request sent in
	 * initAfterInject. The empty view stays in its loading state until show() replaces it.
	 */
	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");

		showActionBarLeftAsUp();

		adapter = new ShowLikeAdapter(RecentlyVisitorListActivity.this);
		mLvContent.setAdapter(adapter);
		mLvContent.setEmptyView(emptyView);
		token = app.getInstance().getCurrentUser().getOauthToken();
		// Both callbacks are empty, so scrolling loads no further pages.
		mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mLayoutSwipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					// Results go to responseListener and errorListener rather than to show(). Both
					// turn the spinner off again.
					@Override
					public void onRefresh() {
						form.setPage(PageForm.START_PAGE_NUM);
						apiV3.getRecentlyVisitorList(token, page, size, null,
								responseListener, errorListener);
						mLayoutSwipeRefresh.setRefreshing(true);
					}
				});

		emptyView.showLoading();
		adapter.notifyDataSetChanged();
		// Returns at once because of @Background; the wait itself happens on a worker thread.
		waitForShow();
	}

	/**
	 * Makes the status and navigation bars translucent and tints the status bar with the action
	 * bar colour.
	 */
	private void setTranslucentStatus() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.actionbar_bg);

		getWindow().getDecorView().setFitsSystemWindows(true); // 让布局的顶部空开系统状态栏的高度
	}

	@Background
	protected void waitForShow() {
		logger.debug("waitForShow");
		try {
			countDown.await();
			show();
		} catch (Exception e) {

		}

	}

	/**
	 * Reads the outcome stored in the status listener. On success it replaces the adapter's rows
	 * with the page content; otherwise the empty view shows the listener's error message.
	 */
	@UiThread
	protected void show() {
		ResponseEntity<PageEntity<ShowLikeItemEntity>> response = listener
				.getSuccessResponse();
		if (listener.isSuccess() && response != null && response.isSuccess()) {
			logger.debug("load success");
			adapter.clear();
			if (response.getResult() != null && response.getResult().hasContent()) {
				for (ShowLikeItemEntity item : response.getResult()
						.getContent()) {
					adapter.add(item);
				}
			}
			// The ListView displays its empty view only while the adapter has no rows, so this
			// result-empty state is visible only when the page had no visitors.
			emptyView.showResultEmpty();
		} else {
			logger.debug("load fail");
			emptyView.showResultError(listener.getErrorMsg());
		}

		adapter.notifyDataSetChanged();

	}

	/**
	 * Opens the tapped visitor's profile: the user's own center if the ids match, the general
	 * personal center otherwise. Without a logged-in user it shows a toast instead.
	 */
	@ItemClick(R.id.lv_content)
	protected void goBarDetail(int position) {
		if (app.getInstance().hasLoginedUser()) {

			// ListView positions count header rows. For example, with one header, tapping the
			// first visitor gives position 1, which maps to adapter index 0.
			position = position - mLvContent.getHeaderViewsCount();
			ShowLikeItemEntity entity = adapter.getItem(position);
			if (app.getCurrentUser().getUserId() == entity.getUserId()) {
				Intent intent = new Intent(this,
						MyPersonCenterActivity_.class);

				intent.putExtra("inviteUserId", entity.getUserId());

				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						PersonalCenterActivity_.class);

				intent.putExtra("inviteUserId", entity.getUserId());

				startActivity(intent);
			}
		} else {
			showBaseToast("请先登陆", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Handles refresh and retry results, and does nothing when canContinue() is false. A first
	 * page clears the adapter before the content is appended. An empty page that is not the first
	 * shows a "no more data" toast. After either outcome the retry panel is shown if the adapter
	 * is empty, and hidden otherwise.
	 */
	private OnResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>>() {

		@Override
		public void onResponse(
				ResponseEntity<PageEntity<ShowLikeItemEntity>> response) {
			if (canContinue()) {
				mLayoutSwipeRefresh.setRefreshing(false);
				if (response != null && response.isSuccess()
						&& response.getResult() != null) {
					PageEntity<ShowLikeItemEntity> page = response.getResult();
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
					// Uses a null tip when the response itself is null, so the toast and the log
					// still have a value.
					String errorTip = response == null ? null : response.getErrorTip();
					logger.error("onResponse has error : {}", errorTip);
					showBaseToast("出错了:" + errorTip,
							Toast.LENGTH_SHORT);
				}
				hideBaseLoading();
				if (adapter.isEmpty()) {
					showBaseResult(R.drawable.icon_kulian,
							R.string.loading_empty, retryClickListener);
				} else {
					hideBaseResult();
				}
			}

		}
	};

	/**
	 * Replaces the result panel with the base loading indicator and sends the same page and size
	 * request again to the refresh listeners.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideBaseResult();
			showBaseLoading();
			request = apiV3
					.getRecentlyVisitorList(token, page, size, null,
							responseListener, errorListener);
		}
	};

	/**
	 * Stops the refresh spinner and shows the failure reason in a toast. The retry panel appears
	 * only when the adapter is empty, so rows that were already loaded stay on screen.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			// Unlike responseListener, this does not check canContinue().
			mLayoutSwipeRefresh.setRefreshing(false);

			String text = LegolasHelper.getErrorReason(error);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
			hideBaseLoading();
			if (adapter.isEmpty()) {
				showBaseResult(R.drawable.icon_kulian,
						R.string.loading_empty, retryClickListener);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Assigned in initAfterInject and used for the token, the login check and the current user id.
	 */
	private AppManager app;
}
