/*
 * Shows a popularity ranking screen, with the top three users of last week in a list header and
 * this week's entries as list rows. Construction starts a list request whose
 * StatusResponseListener releases a one-count latch when it finishes. After the views are
 * injected, the header is attached and a second request fills it through responseListenerNew.
 * waitForShow then blocks in the background until the latch opens, and show fills the adapter on
 * the UI thread. Swipe refresh and doRequest refill the rows through responseListener, and tapping
 * an avatar or row opens a person center only for a logged-in user.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.adapter.PopListAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.view.PopListHeadView;
import com.solnorel.android.nightclub.view.PopListHeadView_;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.OrderItemEntity;
import com.solnorel.android.nightclub.webapi.entity.PopListItemEntity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pop_list)
public class PopListActivity extends BaseAppActivity {
	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;
	@ViewById(R.id.lv_content)
	protected ListView mLvContent;

	@ViewById(R.id.empty_view)
	protected EmptyView emptyView;
	/**
	 * Built in initAfterInject, before views are injected, so it exists by the time initAfterViews
	 * adds it to the list.
	 */
	protected PopListHeadView popListHeadView;

	private PopListAdapter adapter;
	private AppManager app;
	private String token;
	/**
	 * User ids of last week's top three, written by responseListenerNew and read by the three
	 * avatar click listeners; they stay 0 until the header response arrives.
	 */
	private int id1, id2, id3;
	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		showActionBarLeftAsUp();
	}
	
	/**
	 * Fills only the header from the last-week list; the rows are filled elsewhere.
	 */
	private OnResponseListener<ResponseEntity<PopListItemEntity>> responseListenerNew = new OnResponseListener<ResponseEntity<PopListItemEntity>>() {
		
		@Override
		public void onResponse(ResponseEntity<PopListItemEntity> response) {
			// Drops the response once the activity can no longer continue, so no views are touched
			// after that.
			if (!canContinue()) return;
			if (response != null && response.isSuccess()
					&& response.getResult() != null) {
				PopListItemEntity entity = response.getResult();
				
				// The header expects at least three last-week entries, with indices 0, 1 and 2.
				// With fewer entries the header is left unfilled.
				List<PopListItemEntity.LastWeekListEntity> list=entity.getLastWeekList();
				if (list.size() < 3) return;
				Log.d("d", "list"+list.size()+":"+list.get(0).getLastPop());
				
				popListHeadView.mTvPopOne.setText(list.get(0).getLastPop()+"");
				popListHeadView.mTvPopTwo.setText(list.get(1).getLastPop()+"");
				popListHeadView.mTvPopThree.setText(list.get(2).getLastPop()+"");
				int id;
				// Sex 1 picks the boy border colour and any other value picks the girl colour; the
				// same choice repeats for the second and third entries.
				if (list.get(0).getSex() == 1) {
					id = R.color.head_border_boy;
				} else {
					id = R.color.head_border_gril;
				}
				popListHeadView.mImgHeadOne.setBorderColor(getResources().getColor(id));
				popListHeadView.mTvNameOne.setText(list.get(0).getNickname());
				if (!TextUtils.isEmpty(list.get(0).getPhotourl())) {
					ImageLoader.getInstance().displayImage(list.get(0).getPhotourl(), popListHeadView.mImgHeadOne);
				}
				// Each avatar gets its own listener, because each listener reads its own id field.
				popListHeadView.mImgHeadOne.setOnClickListener(OneClickListener);
				id1=list.get(0).getUserId();
				if (list.get(1).getSex() == 1) {
					id = R.color.head_border_boy;
				} else {
					id = R.color.head_border_gril;
				}
				
				popListHeadView.mImgHeadTwo.setBorderColor(getResources().getColor(id));

				popListHeadView.mTvNameTwo.setText(list.get(1).getNickname());
				if (!TextUtils.isEmpty(list.get(1).getPhotourl())) {
					ImageLoader.getInstance().displayImage(list.get(1).getPhotourl(),popListHeadView.mImgHeadTwo);
				}
				popListHeadView.mImgHeadTwo
						.setOnClickListener(twoClickListener);
				id2=list.get(1).getUserId();
				
				if (list.get(2).getSex() == 1) {
					id = R.color.head_border_boy;
				} else {
					id = R.color.head_border_gril;
				}
				popListHeadView.mImgHeadThree.setBorderColor(getResources()
						.getColor(id));

				popListHeadView.mTvNameThree.setText(list.get(2).getNickname());
				if (!TextUtils.isEmpty(list.get(2).getPhotourl())) {
					ImageLoader.getInstance().displayImage(list.get(2).getPhotourl(),popListHeadView.mImgHeadThree);
				}
				popListHeadView.mImgHeadThree
						.setOnClickListener(threeClickListener);
				
				id3=list.get(2).getUserId();
				Log.d("d", " id3"+id3);
			} else {
				// With a null response the toast shows the prefix followed by an empty string.
				showBaseToast("出错了:"+(response != null ? response.getErrorTip() : ""),Toast.LENGTH_SHORT);
			}	
			
		}
		
	};


	
	
	/**
	 * Replaces every row with this week's list on refresh or doRequest, and ends the swipe spinner
	 * on success and failure alike.
	 */
	private OnResponseListener<ResponseEntity<PopListItemEntity>> responseListener = new OnResponseListener<ResponseEntity<PopListItemEntity>>() {
		
		@Override
		public void onResponse(ResponseEntity<PopListItemEntity> response) {
			if (!canContinue()) return;
			mLayoutSwipeRefresh.setRefreshing(false);
			if (response != null && response.isSuccess()
					&& response.getResult() != null) {
				PopListItemEntity entity = response.getResult();
				adapter.clear();
				adapter.addAll(response.getResult().getThisWeekList());
				adapter.notifyDataSetChanged();
			} else {
				showBaseToast("出错了:"+(response != null ? response.getErrorTip() : ""),Toast.LENGTH_SHORT);
			}
			
			hideBaseLoading();
			// The result overlay is hidden only when rows exist, so an empty successful reply
			// keeps whatever overlay was showing.
			if (!adapter.isEmpty()) {
				hideBaseResult();
			}
			
		}

	};
	
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideBaseResult();
			showBaseLoading();
			// Passing the status listener means its onFinish runs again, which counts down a latch
			// already at zero and so has no effect.
			request = serviceApiV2.getPopList(listener, responseListener,
					errorListener);
		}
	};
	

	/**
	 * Stops the swipe spinner and shows the reason that LegolasHelper extracts from the exception.
	 * It does not hide the base loading state.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException exception) {

			mLayoutSwipeRefresh.setRefreshing(false);
			String error = LegolasHelper.getErrorReason(exception);
			showBaseToast("加载出错了,"+error,Toast.LENGTH_SHORT);
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Rejects taps from guests before looking at the tag.
			if (!app.hasLoginedUser()) {
				showBaseToast("您还没有登录", Toast.LENGTH_LONG);
				return;
			}
			Object obj = v.getTag();
			if (obj != null && obj instanceof OrderItemEntity) {
				OrderItemEntity entity = (OrderItemEntity) obj;
				
				switch (v.getId()) {

				default:
					break;
				}
				
			}
		}
	};
	
	/**
	 *  第一个人的点击事件
	 */
	private View.OnClickListener OneClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(AppManager.getInstance().hasLoginedUser()){
				long inviteUserId=id1;
				// Comparing with the current user's id chooses between the user's own center and
				// another user's center; both receive the id as "inviteUserId".
				if (app.getCurrentUser().getUserId() == id1) {
					Intent myintent=new Intent(getBaseContext(), MyPersonCenterActivity_.class);
					myintent.putExtra("inviteUserId", inviteUserId);
					startActivity(myintent);
				}else{
					Intent intent=new Intent(getBaseContext(), PersonalCenterActivity_.class);
					intent.putExtra("inviteUserId", inviteUserId);
					startActivity(intent);
				}
				
			}else{
				showBaseToast("请先登陆", Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 *  第二个人的点击事件
	 */
	private View.OnClickListener twoClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (AppManager.getInstance().hasLoginedUser()) {
				long inviteUserId=id2;
				if (app.getCurrentUser().getUserId() == id2) {
					Intent myintent=new Intent(getBaseContext(), MyPersonCenterActivity_.class);
					myintent.putExtra("inviteUserId", inviteUserId);
					startActivity(myintent);
				}else{
					Intent intent=new Intent(getBaseContext(), PersonalCenterActivity_.class);
					intent.putExtra("inviteUserId", inviteUserId);
					startActivity(intent);
				}
				
			}else{
				showBaseToast("请先登陆", Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 *  第三个人的点击事件
	 */
	private View.OnClickListener threeClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (AppManager.getInstance().hasLoginedUser()) {
				long inviteUserId=id3;
				if (app.getCurrentUser().getUserId() == id3) {
					Intent myintent=new Intent(getBaseContext(), MyPersonCenterActivity_.class);
					myintent.putExtra("inviteUserId", inviteUserId);
					startActivity(myintent);
				}else{
					Intent intent=new Intent(getBaseContext(), PersonalCenterActivity_.class);
					intent.putExtra("inviteUserId", inviteUserId);
					startActivity(intent);
				}
				
			}else{
				showBaseToast("请先登陆", Toast.LENGTH_SHORT);
			}
		}
	};
	
	@AfterInject
	protected void initAfterInject() {
		app = AppManager.getInstance();
		// The header is created here, rather than in initAfterViews, so that one instance is
		// reused.
		popListHeadView=PopListHeadView_.build(this);
		
	}

	@AfterViews
	protected void initAfterViews() {
		// The count check keeps the header from being added twice. On older Android versions
		// addHeaderView must also come before setAdapter.
		if (mLvContent.getHeaderViewsCount() <= 0) {
			mLvContent.addHeaderView(popListHeadView);
			
		}
		

		adapter = new PopListAdapter(this);
		mLvContent.setAdapter(adapter);
		adapter.setOnClickListener(clickListener);
		mLvContent.setEmptyView(emptyView);
		
		// Header request with no status listener, so it does not touch the latch that waitForShow
		// waits on.
		serviceApiV2.getPopList(null, responseListenerNew, errorListener);
		mLvContent.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mLayoutSwipeRefresh.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {

				// The status listener is passed again so its stored response reflects this refresh
				// as well. The rows themselves are replaced through responseListener.
				serviceApiV2.getPopList(listener, responseListener,
						errorListener);
				mLayoutSwipeRefresh.setRefreshing(true);
			}
		});
		
		
		// Shows loading until show() swaps in the result or error state.
		emptyView.showLoading();
		adapter.notifyDataSetChanged();
		// Must run after the adapter exists, because show() writes into it once the latch opens.
		waitForShow();
	}

	


	/**
	 * Makes the status and navigation bars translucent and tints the status bar with the action
	 * bar colour. fitsSystemWindows pads the content so it does not slide under those bars.
	 */
	private void setTranslucentStatus() {
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.actionbar_bg);
		getWindow().getDecorView().setFitsSystemWindows(true);
	}
	
	/**
	 * Field initializers run in textual order, so these APIs are assigned before the instance
	 * initializer block below uses serviceApiV2.
	 */
	private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);
	private NightClubIMApiV2 apiV2 = getApi(NightClubIMApiV2.class);
	private NightClubServiceApiV3 serviceApiV3 = getApi(NightClubServiceApiV3.class);
	private Request request;
	private StatusResponseListener<ResponseEntity<PopListItemEntity>, ResponseEntity<String>> listener;
	/**
	 * One-count latch that links the first list request to waitForShow.
	 */
	private CountDownLatch countDown;
	{
		System.out.println("1");
	listener = new StatusResponseListener<ResponseEntity<PopListItemEntity>, ResponseEntity<String>>() {

		@Override
		public void onFinish() {
			super.onFinish();
			// The null check covers any onFinish that runs while countDown is still unassigned.
			if (countDown != null) {
				countDown.countDown();
			}
		}
		};
		countDown = new CountDownLatch(1);
		
		serviceApiV2.getPopList(listener, listener, listener);
	}

	public PopListActivity() {
		
	}

	// Waits off the UI thread until the initial list request has finished
	@Background
	protected void waitForShow() {
		try {
			// Returns once onFinish counts the latch down. If this wait is interrupted the
			// exception is swallowed and show() never runs.
			countDown.await();
			show();
		} catch (Exception e) {
		}
	}

	@UiThread
	protected void show() {
		// Reads what the status listener stored from the request. Both the listener's own success
		// flag and the entity's flag must hold before the rows are replaced.
		ResponseEntity<PopListItemEntity> response = listener.getSuccessResponse();
		if (listener.isSuccess() && response != null && response.isSuccess()) {
			adapter.clear();
			if (response.isSuccess()) {
				if (response.getResult() != null) {
					for(PopListItemEntity.ThisWeekListEntity item : response.getResult().getThisWeekList()){
						adapter.add(item);
					};
				}
				emptyView.showResultEmpty();
			}
		} else {
			// On failure, the error message kept by the listener is shown inside the empty view.
			emptyView.showResultError(listener.getErrorMsg());
			
		}
		
		adapter.notifyDataSetChanged();

	}
	@ItemClick(R.id.lv_content)
	protected void viewPersion(int position){
		// Clicks count the header as position 0, so the header count is subtracted. With one
		// header, a tap on the header gives -1 and is ignored, and a tap on the first row gives
		// adapter index 0.
		position = position - mLvContent.getHeaderViewsCount();
		if (position != -1){
			if(AppManager.getInstance().hasLoginedUser()){
				PopListItemEntity.ThisWeekListEntity entity = adapter.getItem(position);
				Log.d("d", "用户id"+entity.getUserId());
				long inviteUserId=entity.getUserId();
				if (app.getCurrentUser().getUserId() == entity.getUserId()) {
					Intent myintent=new Intent(PopListActivity.this, MyPersonCenterActivity_.class);
					myintent.putExtra("inviteUserId", inviteUserId);
					startActivity(myintent);
				}else{
					Intent intent=new Intent(PopListActivity.this, PersonalCenterActivity_.class);
					intent.putExtra("inviteUserId", inviteUserId);
					startActivity(intent);
				}
				
			}else{
				showBaseToast("请先登陆", Toast.LENGTH_SHORT);
			}
		}
	}
	
	public void doRequest() {
		// Refills the rows without the status listener, so the latch and the stored response stay
		// unchanged.
		request = serviceApiV2.getPopList(null, responseListener, errorListener);
	}
	
	@Override
	public void onResume() {

		super.onResume();
	}
}
