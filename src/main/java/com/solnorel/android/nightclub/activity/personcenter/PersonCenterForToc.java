/*
 * Shows the logged-in user's TOC items in a swipe-to-refresh ListView and lets the user like or
 * unlike them. The first load in initAfterViews goes through the shared StatusResponseListener.
 * Its onFinish releases a one-count latch; waitForShow waits on that latch in the background, and
 * show then fills the adapter on the UI thread. Later loads, from pull-to-refresh, the retry
 * button and onResume, go through responseListener and errorListener, which clear the list for a
 * first page and append otherwise. Like toggles update the item at once, and TocgzListener flips
 * them back when the server call fails.
 */
package com.solnorel.android.nightclub.activity.personcenter;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.PushImageTopicActivity_;
import com.solnorel.android.nightclub.activity.TocDetailsActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.adapter.HiBarAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.HiBarItemEntity;
import com.solnorel.android.nightclub.webapi.entity.TocgzItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人中心-TOC
 */

@EActivity(R.layout.activity_perosncenter_toc)
public class PersonCenterForToc extends BaseAppActivity {

	private static Logger logger = LoggerFactory.getLogger(PersonCenterForToc.class);
	
	private AppManager app;
	/**
	 * Paging state shared by every list request; refresh resets it to the start page, and nothing
	 * here advances it.
	 */
	private PageForm form;
	private NightClubServiceApiV3 serviceApiV3;
	private NightClubServiceApiV2 serviceApiV2;
	
	@ViewById(R.id.layout_swipe_refresh) protected SwipeRefreshLayout mLayoutSwipeRefresh;
	@ViewById(R.id.lv_content) protected ListView mLvContent;
	@ViewById(R.id.empty_view) protected EmptyView emptyView;
	
	private HiBarAdapter adapter;
	
	@Extra protected long inviteUserId;
	@Extra protected String token;
	
	/**
	 * Holds the request started from the retry button.
	 */
	private Request request;
	
	/**
	 * The API objects and the page form are created when the activity is constructed, before the
	 * annotated views are injected.
	 */
	public PersonCenterForToc(){
		app = AppManager.getInstance();
		form = new PageForm();
		
		serviceApiV2 = getApi(NightClubServiceApiV2.class);
		serviceApiV3 = getApi(NightClubServiceApiV3.class);
		
	}
	
	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
	}
	
	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		token = app.getCurrentUser().getOauthToken();
		
		// The same listener is passed as request, response and error listener, so it records the
		// outcome and, in onFinish, releases the latch that waitForShow waits on.
		serviceApiV3.getMyPersonalCenterForToc(token,form,listener, listener, listener);
		adapter = new HiBarAdapter(this);
		showActionBarLeftAsUp();
		adapter.setOnClickListener(addClickListener);
		
		mLvContent.setAdapter(adapter);
		mLvContent.setEmptyView(emptyView);
		mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});
		mLayoutSwipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 刷新操作
						form.setPage(PageForm.START_PAGE_NUM);
						serviceApiV3.getMyPersonalCenterForToc(token,form,null,
										responseListener, errorListener);
						mLayoutSwipeRefresh.setRefreshing(true);

					}
				});
		emptyView.showLoading();
		adapter.notifyDataSetChanged();
		// Runs after the adapter is set, since show fills that adapter once the first request
		// finishes.
		waitForShow();
	}
	
	/**
	 * Flips the like state locally, and unliking never takes the count below zero: liked with 0
	 * stays 0, while not liked with 5 becomes liked with 6. Calling it twice restores the item,
	 * which TocgzListener relies on to undo a failed toggle.
	 */
	private void doPlusLike(HiBarItemEntity item){
		if(item != null){
			// 处理点赞数字加减
			if(item.isLike()){
				item.setLike(false);
				item.setLikeNum(Math.max(0, item.getLikeNum() - 1));
			}else{
				item.setLike(true);
				item.setLikeNum(item.getLikeNum() + 1);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>>() {

		@Override
		public void onResponse(ResponseEntity<PageEntity<HiBarItemEntity>> response) {
			if (!canContinue()) {
				return;
			}
			// 刷新出来数据要关闭显示动画
			mLayoutSwipeRefresh.setRefreshing(false);
			// A null result or a failed status falls through to the error toast; errorTip is null
			// when the response itself is null.
			if (response != null && response.isSuccess() && response.getResult() != null) {
				PageEntity<HiBarItemEntity> page = response.getResult();
				// A first page replaces the list and later pages append; an empty later page only
				// shows a toast that there is no more data.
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
				String errorTip = response != null ? response.getErrorTip() : null;
				logger.error("onResponse has error : {}", errorTip);
				showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
			}
			hideBaseLoading();
			
			// Whatever the outcome, an empty list shows the result view with a retry button.
			if(adapter.isEmpty()){
				showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
			}else{
				hideBaseResult();
			}
			
		}

	};
	
	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideBaseResult();
			showBaseLoading();
			// Retries with the current form, so after a refresh it reloads the start page.
			request = serviceApiV3.getMyPersonalCenterForToc(
					token, form, null, responseListener, errorListener);
		}
	};
	
	
	private OnErrorListener errorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException error) {
			if (!canContinue()) {
				return;
			}
			mLayoutSwipeRefresh.setRefreshing(false);
			hideBaseLoading();
			// Keeps the rows already on screen after a failure and offers retry only when the list
			// is empty.
			if (adapter.isEmpty()) {
				showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
			}
			String text = LegolasHelper.getErrorReason(error);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
		}

	};
	
	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Liking requires a logged-in user. The item comes from the clicked view's tag, and
			// any other tag is ignored.
			if (!app.hasLoginedUser()) {
				showBaseToast("您还没有登录", Toast.LENGTH_LONG);
				return;
			}
			Object object = v.getTag();
			if (object != null && object instanceof HiBarItemEntity) {
				HiBarItemEntity item = (HiBarItemEntity) object;
				TocgzListener listener = new TocgzListener(item);
				switch (v.getId()) {
				case R.id.img_love:

					// 点击喜欢按钮
					if(item.isLike()){
						// Sends 2 when the item is already liked and 1 otherwise, matching the
						// toggle doPlusLike performs right after.
						serviceApiV2.tocgz(item.getId(), 2, null,listener, listener);
					}else{
						serviceApiV2.tocgz(item.getId(), 1, null,listener, listener);
					}
				
					// The UI changes before the server replies. A new TocgzListener per click
					// holds this item, so a failure of that call can undo it.
					doPlusLike(item);
					break;
				}
			}

		}
	};

	private StatusResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>, ResponseEntity<String>> listener = new StatusResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>, ResponseEntity<String>>(){

		@Override
		public void onFinish() {
			super.onFinish();
			// countDown on a latch already at zero does nothing, so only the first finished
			// request releases waitForShow.
			if(countDown != null){
				countDown.countDown();
			}
		}
		
	};
	
	/**
	 * One count, released by the first load that goes through listener.
	 */
	private CountDownLatch countDown = new CountDownLatch(1);
	
	@Background
	protected void waitForShow(){
		logger.debug("waitForShow");
		try {
			// Blocks a background thread until the first load finishes. An interrupt is swallowed,
			// and show is then not called.
			countDown.await();
			show();
		} catch (Exception e) {
		}
	}
	
	@UiThread
	protected void show(){
		// Reads the response stored by listener. On success the adapter is rebuilt from its
		// content and the empty view is set to its empty state, which the ListView shows only
		// while the adapter is empty. On failure the empty view shows listener's error message.
		ResponseEntity<PageEntity<HiBarItemEntity>> response = listener.getSuccessResponse();
		
		if(listener.isSuccess() && response != null && response.isSuccess()){
			logger.debug("load success");
			adapter.clear();
			if(response.getResult() != null && response.getResult().hasContent()){
				for (HiBarItemEntity entity : response.getResult().getContent()) {
					adapter.add(entity);
				}
			}
			emptyView.showResultEmpty();
		}else{
			logger.debug("load fail");
			emptyView.showResultError(listener.getErrorMsg());
		}
		adapter.notifyDataSetChanged();
	}

	@ItemClick(R.id.lv_content)
	protected void goHiBarDetail(int position){
		// ItemClick positions include header views, so they are subtracted to index the adapter.
		position = position - mLvContent.getHeaderViewsCount();
		HiBarItemEntity tmp =adapter.getItem(position);
		Intent intent = new Intent(this, TocDetailsActivity_.class);
		// Passes the current user's id as inviteUserId, not the inviteUserId extra, together with
		// the item id.
		intent.putExtra("inviteUserId", app.getCurrentUser().getUserId());
		intent.putExtra("tocId", tmp.getId());
		this.startActivity(intent);
	}
	
	
	@Click(R.id.menu)
	protected void clickActionBarMenu(){
		// Casting through Object lets the compiler accept the check; the menu toggles only when
		// this instance is a MainActivityV2.
		if((Object) this instanceof MainActivityV2){
			((MainActivityV2) (Object) this).toggleSlidingMenu(true);
		}
	}

	@Click(R.id.add)
	protected void clickActionBarAdd(){
		// Logged-in users go to the publish page and all others go to sign-in.
		if(AppManager.getInstance().hasLoginedUser()){
			Intent intent = new Intent(this,PushImageTopicActivity_.class);
			this.startActivity(intent);
		}else{
			Intent intent = new Intent(this,SigninActivity_.class);
			this.startActivity(intent);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads on every resume with the current form, so the first display also runs this
		// request alongside the latch-based one from initAfterViews.
		serviceApiV3.getMyPersonalCenterForToc(token,form, null,responseListener, errorListener);
	}
	
	private class TocgzListener implements OnRequestListener, OnResponseListener<ResponseEntity<TocgzItemEntity>>, OnErrorListener{

		/**
		 * The item whose like state this listener reverts on failure.
		 */
		private HiBarItemEntity record;
		
		private TocgzListener(HiBarItemEntity record){
			this.record = record;
		}
		
		@Override
		public void onRequest(Request request) {
			if(!canContinue()){
				return;
			}
		}

		@Override
		public void onResponse(ResponseEntity<TocgzItemEntity> response) {
			if(!canContinue()){
				return;
			}
			// A null response reverts the optimistic toggle; a non-success response only shows a
			// toast and keeps the new state.
			if(response == null){
				doPlusLike(record);
				showBaseToast("关注失败", Toast.LENGTH_SHORT);
			}else{
				if(response.isSuccess()){
					if(record != null){
					}
				}else{
					showBaseToast("已经关注过了", Toast.LENGTH_SHORT);
				}
			}
		}

		@Override
		public void onError(LegolasException error) {
			if(!canContinue()){
				return;
			}
			// On a network error the toggle is reverted and the reason from LegolasHelper is
			// shown.
			hideBaseLoadingDialog();
			doPlusLike(record);
			showBaseToast("操作失败:" + LegolasHelper.getErrorReason(error), Toast.LENGTH_SHORT);
		}
	}
}
