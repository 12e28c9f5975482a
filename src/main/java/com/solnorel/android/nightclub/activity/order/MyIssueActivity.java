/*
 * Lists the current user's issued services in a paged, pull-to-refresh list and lets the user
 * relist, delist or delete each one. The first page is requested from the constructor through a
 * status listener whose onFinish releases a one-shot latch. After the views are bound, waitForShow
 * blocks on that latch in the background, and show then fills the adapter on the UI thread. Later
 * pages come from scrolling to the bottom and refreshes come from the swipe layout; both land in
 * responseListener, and finishPageLoad keeps the shared form page and the loadingPage flag
 * consistent. Item buttons open a confirm dialog whose state code goes to updateMyService, and a
 * successful change reloads the list from the start page.
 */
package com.solnorel.android.nightclub.activity.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSellDetailsActivity_;
import com.solnorel.android.nightclub.adapter.MyIssueListAdapter;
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
import com.solnorel.android.nightclub.webapi.entity.MyIssueListEntity;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_issue)
public class MyIssueActivity extends BaseAppActivity {
	@ViewById(R.id.empty_view)
	protected EmptyView emptyView;
	@ViewById(R.id.lv_content)
	protected ListView mLvContent;
	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;
	@ViewById(R.id.layout_buy)
	protected RelativeLayout mTabBuy;
	@ViewById(R.id.layout_sell)
	protected RelativeLayout mTabSell;
	
	private MyIssueListAdapter adapter;
	private int page = 1;
	private int size = 30;
	private Request request;
	
	private AppManager app;
	private int state;
	/**
	 * True while a scroll-triggered next-page request is outstanding; it blocks further scroll
	 * requests and tells finishPageLoad that the page number was advanced and may need rolling
	 * back.
	 */
	private boolean loadingPage;
    private OnResponseListener<ResponseEntity<PageEntity<MyIssueListEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<MyIssueListEntity>>>() {
		@Override
		public void onResponse(ResponseEntity<PageEntity<MyIssueListEntity>> response) {
			// Runs before canContinue so the flag is cleared and a failed page is rolled back even
			// when the result is no longer shown; a null, unsuccessful or result-less response all
			// count as failure.
			finishPageLoad(response == null || !response.isSuccess() || response.getResult() == null);
			if (canContinue()) {
				mLayoutSwipeRefresh.setRefreshing(false);
				if (response != null && response.isSuccess() && response.getResult() != null) {
					PageEntity<MyIssueListEntity> page = response.getResult();
					// A first-page result replaces the rows, so a refresh or reload does not
					// append onto stale data.
					if (page.isFirstPage()) {
						adapter.clear();
					}
					if (response.getResult().hasContent()) {
						adapter.addAll(response.getResult().getContent());
					} else {
						if (page.isFirstPage()) {
						} else {
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					showBaseToast("出错了:" + (response != null ? response.getErrorTip() : ""), Toast.LENGTH_SHORT);
				}
				hideBaseLoading();
				// The result overlay is hidden only when there are rows to show.
				if (!adapter.isEmpty()) {
					hideBaseResult();
				}
			}
		}
	};
	
	/**
	 * Collects the status and success response of the initial load. It is also passed as the first
	 * listener of later page requests, whose onFinish then counts down an already-zero latch,
	 * which has no effect.
	 */
	private StatusResponseListener<ResponseEntity<PageEntity<MyIssueListEntity>>, ResponseEntity<String>> listener;
    /**
     * One-shot latch with a count of 1, released when the first load finishes.
     */
    private CountDownLatch countDown;
	
	/**
	 * Shared paging state for every list request; scroll, refresh and doRequest all change its
	 * page before sending it.
	 */
	private PageForm form = new PageForm();
    private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);
    private NightClubIMApiV2 apiV2 = getApi(NightClubIMApiV2.class);
	
    private NightClubServiceApiV3 serviceApiV3 = getApi(NightClubServiceApiV3.class);
	private String token;
    
    private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			mLayoutSwipeRefresh.setRefreshing(false);
			String text = LegolasHelper.getErrorReason(error);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
			// A failed scroll load has its page rolled back so the next scroll retries the same
			// page.
			finishPageLoad(true);
		}
	};
	
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideBaseResult();
			showBaseLoading();
			request = serviceApiV3.getMyIssueList(form, token, null, responseListener, errorListener);
		}
	};
	
	public MyIssueActivity() {
		System.out.println("1");
		// getCurrentUser() is dereferenced directly, so a current user must exist when the
		// activity is constructed.
		token = AppManager.getInstance().getCurrentUser().getOauthToken();
		System.out.println("2");
		Log.d("d", "token：want：" + (token == null ? "null" : "***"));
		listener = new StatusResponseListener<ResponseEntity<PageEntity<MyIssueListEntity>>, ResponseEntity<String>>() {
			@Override
			public void onFinish() {
				super.onFinish();
				// 首次加载结束后唤醒 waitForShow
				if (countDown != null) {
					countDown.countDown();
				}
			}
		};
		token = AppManager.getInstance().getCurrentUser().getOauthToken();
		// The latch is created before the request is sent, so onFinish (which skips a null latch)
		// can always release waitForShow.
		countDown = new CountDownLatch(1);
		// The initial load starts before any view exists; its result is read later by show, not by
		// responseListener.
		serviceApiV3.getMyIssueList(form, token, listener, listener, listener);
	}
	
	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		showActionBarLeftAsUp();
	}
    
	@AfterInject
	protected void initAfterInject() {
		app = AppManager.getInstance();
		state = 0;
	}
	
	@AfterViews
	protected void initAfterViews() {
		init();
		adapter = new MyIssueListAdapter(this);
		adapter.setOnClickListener(clickListener);
		mLvContent.setAdapter(adapter);
		// The empty view takes the list's place whenever the adapter has no rows, and stays in its
		// loading state until show runs.
		mLvContent.setEmptyView(emptyView);

		// Later scroll, refresh and reload requests use this token value.
		token = AppManager.getInstance().getCurrentUser().getOauthToken();
		
		mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() { //监听listview滑动加载
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断滚动到底部
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount > 0) {
					// Only one next-page request runs at a time, and no further page is requested
					// once the form page is 10 or more. For example, with 20 first visible, 10
					// visible and 30 total, 20 + 10 >= 30, so the bottom is reached.
					// totalItemCount > 0 keeps an empty list from paging.
					if (!loadingPage && form.getPage() < 10) {
						loadingPage = true;
						form.nextPage();
						serviceApiV3.getMyIssueList(form, token, listener, responseListener, errorListener);
					}
				}
			}
		});
		mLayoutSwipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The form goes back to the start page, so scrolling pages on from the
						// beginning again.
						form.setPage(PageForm.START_PAGE_NUM);
						serviceApiV3.getMyIssueList(form, token, listener, responseListener, errorListener);
						mLayoutSwipeRefresh.setRefreshing(true);
					}
				});
		emptyView.showLoading();
		adapter.notifyDataSetChanged();
		// Starts the background wait for the initial load begun in the constructor.
		waitForShow();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(app.hasLoginedUser()==false){
				showBaseToast("您还没有登录", Toast.LENGTH_LONG);
			}else{
				Object obj = v.getTag();
				// Only views tagged with a MyIssueListEntity are handled. The button id picks the
				// state code for the dialog: 0 relist, 1 delist, 2 delete.
				if (obj != null && obj instanceof MyIssueListEntity) {
					MyIssueListEntity entity = (MyIssueListEntity) obj;
					switch (v.getId()) {
					case R.id.bt_state_up:
						Log.d("d", "上架");
						showDialog(entity, 0); break;
					case R.id.bt_state_down:
						Log.d("d", "下架");
						showDialog(entity, 1); break;
					case R.id.bt_delete:
						Log.d("d", "删除");
						showDialog(entity, 2);
						break;
					default:
						break;
					}
				}
			}
		}
	};

	
	private OnResponseListener<ResponseEntity> changeStateResponseListener = new OnResponseListener<ResponseEntity>() {
		@Override
		public void onResponse(ResponseEntity response) {
			if (canContinue()) {
				mLayoutSwipeRefresh.setRefreshing(false);
				// Only a success code toasts and reloads from the start page; any other code ends
				// silently once the spinner stops.
				if(response.getResultCode() == ResponseEntity.CODE_SUCCESS ){
					showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
					doRequest();
				}
			}
		}
	};
	
	private OnErrorListener ErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			mLayoutSwipeRefresh.setRefreshing(false);
			String text = LegolasHelper.getErrorReason(error);
			showBaseToast(text, Toast.LENGTH_SHORT);
		}
	};
	
	public void init(){
		// The sell tab starts selected.
		clickSell();
	}
	
	/**
	 * The tabs only toggle their selected state; neither sends a request.
	 */
	@Click(R.id.layout_buy)
	protected void clickBuy() {
		mTabBuy.setSelected(true);
		mTabSell.setSelected(false);
	}

	@Click(R.id.layout_sell)
	protected void clickSell() {
		mTabBuy.setSelected(false);
		mTabSell.setSelected(true);
	}
	
	@ItemClick(R.id.lv_content)
	protected void goBarDetail(int position){
		if(AppManager.getInstance().hasLoginedUser() ==true){
			// The ItemClick position counts list headers, so they are subtracted before indexing
			// the adapter.
			position = position - mLvContent.getHeaderViewsCount();
			MyIssueListEntity entity = adapter.getItem(position);
			Intent intent = new Intent(MyIssueActivity.this,RentTimeSellDetailsActivity_.class);
			Log.d("d", "值："+entity.getSid());
			// The detail screen receives the row's sid under the "ServiceId" key.
			intent.putExtra("ServiceId", entity.getSid());
			startActivity(intent);
		}else{
			showBaseToast("请先登陆", Toast.LENGTH_SHORT);
		}
	}
	
	private void showDialog(final MyIssueListEntity entity, final int state){ //state    0上架  1下架 2删除
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set, so the custom layout replaces the
		// default dialog content.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.commondialog);
		
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimTop);
		
		Button btCancel = (Button) window.findViewById(R.id.bt_cancel);
		Button btConfirm = (Button) window.findViewById(R.id.bt_confirm);
		TextView tvContent = (TextView)window.findViewById(R.id.tv_content);
		switch (state) {
		case 0:	tvContent.setText("你确定要重新上架吗？"); break;
		case 1: tvContent.setText("你确定要下架此服务吗？"); break;
		case 2: tvContent.setText("你确定要删除此服务吗？"); break;
		default: break;
		}
		
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The change is sent and the dialog closes at once; the outcome arrives later in
				// changeStateResponseListener.
				changeState(entity, state);
				dialog.cancel();
			}
		});
		
		tvContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	private void changeState(MyIssueListEntity entity, int state){
		// The state code is passed unchanged. The token comes from the current user here rather
		// than from the cached token field.
		serviceApiV3.updateMyService(app.getCurrentUser()
				.getOauthToken(), entity.getSid(), state, null, changeStateResponseListener, ErrorListener);
	}
	
	private void finishPageLoad(boolean failed) {
		// Example: a failed scroll load of page 3 puts the form back to page 2. A failure with
		// loadingPage false (refresh, reload or the initial load) leaves the page alone, and page
		// 1 is never decremented.
		if (loadingPage && failed && form.getPage() > 1) {
			form.setPage(form.getPage() - 1);
		}
		// The flag is cleared on success and on failure alike.
		loadingPage = false;
	}
	
	public void doRequest() {
		form.setPage(PageForm.START_PAGE_NUM);
		request = serviceApiV3.getMyIssueList(form, token, listener, responseListener, errorListener);
	}
	
	@Background
	protected void waitForShow() {
		try {
			// Blocks this background thread until the initial load's onFinish. Any exception,
			// including an interrupt, is swallowed, so show never runs and the empty view keeps
			// its loading state.
			countDown.await();
			show();
		} catch (Exception e) {
		}
	}
	
	@UiThread
	protected void show() {
		ResponseEntity<PageEntity<MyIssueListEntity>> response = listener.getSuccessResponse();
		// Both the listener's status and the response's own flag must report success, with a
		// non-null result.
		if (listener.isSuccess() && response != null && response.isSuccess() && response.getResult() != null) {
			adapter.clear();
			if (response.getResult().hasContent()) {
				for(MyIssueListEntity item : response.getResult().getContent()){
					adapter.add(item);
				}
			}
			// The empty state is set either way but is only visible when no rows were added.
			emptyView.showResultEmpty();
		} else {
			// An unsuccessful initial load shows the listener's error message in the empty view.
			emptyView.showResultError(listener.getErrorMsg());
		}

		adapter.notifyDataSetChanged();
	}

	@Override
    public void onResume() {    
        super.onResume();    
    }
}
