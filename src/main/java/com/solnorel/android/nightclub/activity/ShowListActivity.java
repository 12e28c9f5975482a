/*
 * Shows the list of users who liked the item given by the tocid extra, requested from
 * apiV3.clickLikeToc with the signed-in user's OAuth token. The first load starts during injection
 * with a StatusResponseListener whose onFinish releases a one-count latch. initAfterViews then
 * starts waitForShow on a background thread, which waits on that latch and hands off to show() on
 * the UI thread to fill the adapter. Pull-to-refresh and the retry button send the same request
 * but route results to responseListener and errorListener instead. Tapping a row opens a personal
 * center page for that user, but only when someone is signed in.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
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
public class ShowListActivity extends BaseAppActivity{
private static Logger logger = LoggerFactory.getLogger(ShowListActivity.class);
	
	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;
	@ViewById(R.id.lv_content)
	protected ListView mLvContent;
	@ViewById(R.id.empty_view)
	protected EmptyView emptyView;
	
	/**
	 * page and size go into every clickLikeToc call; nothing shown changes them, so each request
	 * asks for page 1 with 30 entries.
	 */
	private int page = 1,size = 30,newid;
	@Extra
	protected long tocid;
	private String token;
	
	private ShowLikeAdapter adapter;
	/**
	 * Receives the request, response and error callbacks of the first load and holds the outcome
	 * that show() reads after the latch opens.
	 */
	private StatusResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>,ResponseEntity<String>> listener;
	
	/**
	 * The count is one, so the first onFinish of the first load opens it; later countDown calls
	 * leave it at zero.
	 */
	private CountDownLatch countDown;
	private NightClubIMApiV2 apiV2;
	private NightClubServiceApiV3 apiV3;
	private NightClubServiceApiV2 serviceApiV2;
	private Request request;
	private AppManager app;
	private PageForm form;

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		app=AppManager.getInstance();
		form=new PageForm();
		serviceApiV2 = getApi(NightClubServiceApiV2.class);
		apiV2=getApi(NightClubIMApiV2.class);
		apiV3=getApi(NightClubServiceApiV3.class);
		System.out.println("1");
		token=app.getInstance().getCurrentUser().getOauthToken();
		System.out.println("2");
		Log.d("d", "tocid:"+tocid);
		listener = new StatusResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>, ResponseEntity<String>>() {

			@Override
			public void onFinish() {
				super.onFinish();
				// countDown is assigned below, before get() sends the request, so this release
				// reaches waitForShow; the null check only matters if onFinish ran while the field
				// was still unset.
				if (countDown != null) countDown.countDown();
			}
		};
		token=app.getInstance().getCurrentUser().getOauthToken();
		// The latch must exist before get() runs, so the first request's finish has something to
		// release and waitForShow, started later from initAfterViews, has something to wait on.
		countDown = new CountDownLatch(1);
		
		Log.d("d", tocid+"/"+page+size);
		get();
	}
	
	/**
	 * Results arrive on the status listener, which releases waitForShow.
	 */
	private void get(){
		apiV3.clickLikeToc(token,tocid,page,size,listener,listener,listener);
	}
	/**
	 * Handles refresh and retry results. A successful response with a result clears the adapter
	 * when it is the first page, then adds its content; an empty later page only gets a toast. Any
	 * other response logs and toasts its error tip, which is null when the response itself is
	 * null. Afterwards loading is hidden, and the result view with retry is shown if the adapter
	 * holds nothing, otherwise hidden.
	 */
	private OnResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>> responseListener=new OnResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>>() {
		
		@Override
		public void onResponse(
				ResponseEntity<PageEntity<ShowLikeItemEntity>> response) {
			if(canContinue()){
				mLayoutSwipeRefresh.setRefreshing(false);
				if (response != null && response.isSuccess() && response.getResult()!=null) {
					PageEntity<ShowLikeItemEntity> page=response.getResult();
					if(page.isFirstPage()) adapter.clear();
					if(response.getResult().hasContent()){
						adapter.addAll(response.getResult().getContent());
					}else{
						if(!page.isFirstPage()) showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
					}
					adapter.notifyDataSetChanged();
				} else {
					String errorTip = response != null ? response.getErrorTip() : null;
					logger.error("onResponse has error : {}",errorTip);
					showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
				}
				hideBaseLoading();
				if (adapter.isEmpty()) {
					showBaseResult(R.drawable.icon_kulian, R.string.loading_empty,retryClickListener);
				} else {
					hideBaseResult();
				}
			}
		}
	};
	
	 /**
	  * Hides the result view, shows loading and resends the first-load request, this time routed
	  * to responseListener and errorListener; the returned Request is kept in request.
	  */
	 private View.OnClickListener retryClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideBaseResult();
				showBaseLoading();
				request=apiV3.clickLikeToc(token, tocid,page,size,null,responseListener, errorListener);
			}
		};
		
	/**
	 * Errors stop the spinner, show a toast and hide the loading view; an empty list shows the
	 * result view with retry again.
	 */
	private OnErrorListener errorListener=new OnErrorListener() {
		
		@Override
		public void onError(LegolasException exception) {
			mLayoutSwipeRefresh.setRefreshing(false);
			String text = LegolasHelper.getErrorReason(exception);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
			hideBaseLoading();
			if (adapter.isEmpty()) {
				showBaseResult(R.drawable.icon_kulian, R.string.loading_empty,retryClickListener);
			}
		}
	};

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		showActionBarLeftAsUp();
		adapter = new ShowLikeAdapter(this);
		mLvContent.setAdapter(adapter);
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
		
		mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				form.setPage(PageForm.START_PAGE_NUM);
				apiV3.clickLikeToc(
						token,tocid,page,size,null,
						responseListener, 
						errorListener);
				// The spinner is turned on after the request is sent; responseListener and
				// errorListener turn it off again.
				mLayoutSwipeRefresh.setRefreshing(true);
			}
		});
		
		// The empty view starts in its loading state until show() switches it to an empty-result
		// or error state.
		emptyView.showLoading();
		adapter.notifyDataSetChanged();
		// AndroidAnnotations runs @AfterInject before @AfterViews, so the first request is already
		// sent and the latch this waits on already exists.
		waitForShow();
	}
	 
    /**
     * Runs on a background thread because await() blocks until the first load finishes; if waiting
     * throws, show() is skipped and nothing is logged.
     */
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
	 * Posted to the UI thread because it changes the adapter and the empty view. On success the
	 * adapter is cleared and refilled with the result's content, if any, and the empty view moves
	 * to its empty-result state. Otherwise the empty view shows the listener's error message.
	 */
	@UiThread
	protected void show(){
		
		ResponseEntity<PageEntity<ShowLikeItemEntity>> response =listener.getSuccessResponse();
		
		if (listener.isSuccess() && response != null && response.isSuccess()) {
			logger.debug("load success");
			adapter.clear();
			if (response.getResult() != null && response.getResult().hasContent()) {
				for(ShowLikeItemEntity item:response.getResult().getContent()){
					adapter.add(item);
				}
			}

			emptyView.showResultEmpty();
		} else {
			logger.debug("load fail");
			emptyView.showResultError(listener.getErrorMsg());
		}	
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Click positions count list headers, so the header count is subtracted: with one header,
	 * position 3 maps to adapter item 2. A row whose user ID equals the signed-in user's opens
	 * MyPersonCenterActivity_, and any other row opens PersonalCenterActivity_, both with the ID
	 * under "inviteUserId". Without a signed-in user only a toast is shown.
	 */
	@ItemClick(R.id.lv_content)
	protected void goBarDetail(int position){
		if(AppManager.getInstance().hasLoginedUser()){
		int _position = position - mLvContent.getHeaderViewsCount();
		ShowLikeItemEntity entity = adapter.getItem(_position);
		if(app.getCurrentUser().getUserId()==entity.getUserId()){
			Intent intent8 = new Intent(this, MyPersonCenterActivity_.class);
			intent8.putExtra("inviteUserId", entity.getUserId());
			 startActivity(intent8);
		}else{

			Intent intent9 = new Intent(this, PersonalCenterActivity_.class);
			intent9.putExtra("inviteUserId", entity.getUserId());
			 startActivity(intent9);
		}
		}else{
			showBaseToast("请先登陆", Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
}
