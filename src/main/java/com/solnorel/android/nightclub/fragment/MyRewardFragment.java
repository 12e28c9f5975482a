/*
 * Shows the current user's reward orders in a swipe-to-refresh list and opens an order's detail
 * screen on tap. The first page is requested during construction, from the instance initializer,
 * with a status listener that counts down a one-shot latch when the call finishes. After the views
 * are injected, waitForShow blocks on that latch off the UI thread, and then show fills the
 * adapter on the UI thread. Later swipes reset the page form and route results through
 * responseListener. The four tabs only toggle their selected state, and the state sent with each
 * request stays 0.
 */
package com.solnorel.android.nightclub.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.order.MyBuyServiceHisBegToRewardDetailActivity_;
import com.solnorel.android.nightclub.adapter.MyBuyServiceHisBegToRewardAdapter;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.OrderItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The annotation processor generates the underscore subclass that inflates this layout, injects
 * the views and wires the click handlers.
 */
@EFragment(R.layout.fragment_my_begreward)
public class MyRewardFragment extends BaseAppFragment {

	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;

	@ViewById(R.id.lv_content)
	protected ListView mLvContent;

	@ViewById(R.id.empty_view)
	protected EmptyView emptyView;

	@ViewById(R.id.layout_tab_wait_refund)
	protected RelativeLayout mTabRefund;

	@ViewById(R.id.layout_tab_waitorder)
	protected RelativeLayout mTaborder;

	@ViewById(R.id.layout_tab_waitservice)
	protected RelativeLayout mTabService;

	@ViewById(R.id.layout_tab_all)
	protected RelativeLayout mTabAll;

	private AppManager app;
	
	private String token;



	private int page = 1;

	private int size = 30;

	private MyBuyServiceHisBegToRewardAdapter adapter;

	private Request request;
	
	/**
	 * Status filter passed to every getMyReward call; no tab handler changes it.
	 */
	private int state;

	/**
	 * Handles pages loaded by swipe refresh and retry: a first page replaces the list, later pages
	 * are appended, and an empty later page only shows a no-more-data toast.
	 */
	private OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>>() {

		@Override
		public void onResponse(ResponseEntity<PageEntity<OrderItemEntity>> response) {

			// Returns early when canContinue() is false, so nothing below touches the views.
			if (!canContinue()) return;

			mLayoutSwipeRefresh.setRefreshing(false);


			if (response != null && response.isSuccess() && response.getResult() != null) {
				Log.d("d", "d:"+response.getMessage());
				PageEntity<OrderItemEntity> page = response.getResult();
				if(page.isFirstPage()){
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
				// A null, failed or result-less response ends here; the toast appends the error
				// tip, or nothing when response is null.
				showBaseToast("出错了:" + (response != null ? response.getErrorTip() : ""), Toast.LENGTH_SHORT);
			}
			hideBaseLoading();

			// 有数据时隐藏结果视图
			if (!adapter.isEmpty()) {
				// The result view stays up while the list is still empty, for example after a
				// failed first load.
				hideBaseResult();
			}
		}
	};

	/**
	 * Hides the result view, shows loading and repeats the request with the current form and
	 * state; the new Request replaces the one held in request.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideBaseResult();
			showBaseLoading();

			request = serviceApiV3.getMyReward(form, token, state,   null, responseListener,
					errorListener);
		}
	};

	/**
	 * Stops the refresh spinner and toasts the reason LegolasHelper extracts; the list contents
	 * are left unchanged.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException exception) {


			mLayoutSwipeRefresh.setRefreshing(false);

			String text = LegolasHelper.getErrorReason(exception);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);

		}
	};

	private PageForm form = new PageForm();

	private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);

	private NightClubIMApiV2 apiV2 = getApi(NightClubIMApiV2.class);
	
	private NightClubServiceApiV3 serviceApiV3 = getApi(NightClubServiceApiV3.class);
	

	@AfterInject
	protected void initAfterInject() {
		app = AppManager.getInstance();
		
		state=0;
	}

	@AfterViews
	protected void initAfterViews() {
		init();
		mTabAll.setSelected(true);
		// The adapter must exist before waitForShow starts below, because show writes into it.
		adapter = new MyBuyServiceHisBegToRewardAdapter(getActivity());
		mLvContent.setAdapter(adapter);

		// The ListView shows emptyView only while the adapter has no items, so its loading, empty
		// and error states appear only with an empty list.
		mLvContent.setEmptyView(emptyView);
		token=app.getInstance().getCurrentUser().getOauthToken();


	
		mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});


		// Pull-to-refresh reloads from the first page; the status listener is passed again, so its
		// onFinish counts the latch down, which has no effect once it is at zero.
		mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				form.setPage(PageForm.START_PAGE_NUM);
				serviceApiV3.getMyReward(form, token, state,  listener, responseListener, errorListener);
				mLayoutSwipeRefresh.setRefreshing(true);
			}
		});

		emptyView.showLoading();
		adapter.notifyDataSetChanged();
		// Waits for the request fired from the instance initializer; if that request already
		// finished, await returns at once.
		waitForShow();
	}

	public void init() {

	}
	
	@Click(R.id.layout_tab_all)
	protected void clickAll() {
		mTabAll.setSelected(true);
		mTaborder.setSelected(false);
		mTabService.setSelected(false);
		mTabRefund.setSelected(false);
	}

	@Click(R.id.layout_tab_waitservice)
	protected void waitService() {
		mTabAll.setSelected(false);
		mTaborder.setSelected(false);
		mTabService.setSelected(true);
		mTabRefund.setSelected(false);
	}

	@Click(R.id.layout_tab_waitorder)
	protected void waitOrder() {
		mTabAll.setSelected(false);
		mTaborder.setSelected(true);
		mTabService.setSelected(false);
		mTabRefund.setSelected(false);
	}

	@Click(R.id.layout_tab_wait_refund)
	protected void waitRefund() {
		mTabAll.setSelected(false);
		mTaborder.setSelected(false);
		mTabService.setSelected(false);
		mTabRefund.setSelected(true);
	}


	 
	/**
	 * Status listener for the initial load; it records success, the success response and the error
	 * message that show reads.
	 */
	private StatusResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>,ResponseEntity<String>> listener;
	/**
	 * One-shot latch released by listener.onFinish when the initial request ends.
	 */
	private CountDownLatch countDown;

	/*
	 * 初始化时去请求数据
	 */
	{
		 
		 // Runs while the fragment is constructed, before injection and initAfterInject, so state
		 // is still its default 0 and no views exist yet.
		 System.out.println("1");
		// app is still unassigned here, so this relies on getInstance being static, as its call in
		// initAfterInject shows.
		token=app.getInstance().getCurrentUser().getOauthToken();
		 System.out.println("2");
		 Log.d("d", "token：want：");
		 listener = new StatusResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>, ResponseEntity<String>>() {
	 

			@Override
			public void onFinish() {
				super.onFinish();
				if(countDown!=null){
					countDown.countDown();
				}
			}
		};
		token=app.getInstance().getCurrentUser().getOauthToken();
		// Created before the request is sent, so an onFinish that arrives quickly finds a non-null
		// latch.
		countDown = new CountDownLatch(1);
		// The same object serves as status, response and error listener, so it collects the
		// outcome whichever way the call ends.
		serviceApiV3.getMyReward(form, token, state,  listener, listener, listener);
	}
	 
 
		/**
		 * Runs on a background thread because await blocks until the initial request finishes.
		 */
		@Background
		protected void waitForShow() {
			try {
				countDown.await();
				show();
			} catch (Exception e) {}
		}
		
		/**
		 * Runs on the UI thread since it changes the adapter and the empty view.
		 */
		@UiThread
		protected void show(){
			ResponseEntity<PageEntity<OrderItemEntity>> response = listener.getSuccessResponse();
		
			
			
			if (listener.isSuccess()   //查询成功
					&& response != null    //数据存在
					&& response.isSuccess()) { //服务器返回正常
				// Replaces any rows with the initial page; a success without content leaves the
				// list empty.
				adapter.clear();
				if (response.getResult() != null && response.getResult().hasContent()) {
					
					for (OrderItemEntity ms : response.getResult().getContent()) {
						adapter.add(ms);
					}
					
				} 
				// Switches the empty view to its empty state, which the ListView displays only if
				// no rows were added.
				emptyView.showResultEmpty();
				
			} else { // 查询失败
				// Both a failed call and a server response reporting failure end here with the
				// listener's error message.
				String error = listener.getErrorMsg();
				  
				emptyView.showResultError(error);
				
			}
			adapter.notifyDataSetChanged();
	 
		}
		
		
	/**
	 * Opens the detail screen for the tapped order, but only when a user is logged in.
	 */
	@ItemClick(R.id.lv_content)
	protected void goBarDetail(int position) {
		if (!AppManager.getInstance().hasLoginedUser()) {

			showBaseToast("请先登陆", Toast.LENGTH_SHORT);
			return;
		}

		// ListView positions count header views, so subtracting them gives the adapter index; with
		// one header, tapping position 3 reads item 2.
		position = position - mLvContent.getHeaderViewsCount();

		OrderItemEntity orderItemEntity = adapter.getItem(position);

		Intent intent = new Intent(getActivity(), MyBuyServiceHisBegToRewardDetailActivity_.class);
		intent.putExtra("orderId", orderItemEntity.getId());
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
