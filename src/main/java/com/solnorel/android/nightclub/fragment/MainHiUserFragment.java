/*
 * Shows a list of nearby users, with pull-to-refresh, a gender filter sheet and a dialog where the
 * signed-in user sets their own status. The first load starts in the constructor with a
 * StatusResponseListener that records the outcome and releases a CountDownLatch. After the views
 * are built, waitForShow waits on that latch on a background thread, then show fills the adapter
 * on the UI thread. Later loads from refresh, retry and the filter go through responseListener and
 * errorListener, which clear the list on a first page and append on later pages. getHeadandState
 * draws the user's portrait and status and caches the token and status labels; a status choice is
 * sent with ChangeMyState, stored on the current user and saved.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.adapter.NearbyUsersAdapter;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.NearbyUsersItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.widget.CircleImageView;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 附近的人
 */
@EFragment(R.layout.fragment_main_hiuser)
public class MainHiUserFragment extends BaseAppFragment {
	
	private static Logger logger = LoggerFactory.getLogger(MainHiUserFragment.class);
	
	/**
	 * Set in initAfterInject, so field initializers and the constructor must not read it.
	 */
	private AppManager app;
	/**
	 * Holds the last request started by retry or by the filter sheet; the constructor and swipe
	 * refresh do not store theirs here.
	 */
	private Request request;
	/**
	 * Last count handed to showUnreadMsg.
	 */
	private int unreadMsg = 0;
	
	@ViewById(R.id.lv_content)
	protected ListView mLvContent;
	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;
	
	@ViewById(R.id.img_head)
	protected CircleImageView iMHead;
	
	@ViewById(R.id.tv_statenow)
	protected TextView tVNowState;
	
	@ViewById(R.id.nowstate)
	protected Button bTNowState;
	
	@ViewById(R.id.empty_view)
	protected EmptyView emptyView;
	
	/**
	 * Created in initAfterViews; responseListener, errorListener and show all read it, and every
	 * request that uses the first two is started from a view event, after it exists.
	 */
	private NearbyUsersAdapter adapter;
	
	private OnResponseListener<ResponseEntity<PageEntity<NearbyUsersItemEntity>>> responseListener = 
	//有网后返回
			new OnResponseListener<ResponseEntity<PageEntity<NearbyUsersItemEntity>>>() {
				@Override
				public void onResponse(
						ResponseEntity<PageEntity<NearbyUsersItemEntity>> response) {
					// When canContinue returns false the response is ignored entirely, including
					// the spinner reset.
					if (canContinue()) {
						mLayoutSwipeRefresh.setRefreshing(false);// 停止刷新
						if (response != null && response.isSuccess()
								&& response.getResult() != null) {
							if (app.hasLoginedUser()) {
								getHeadandState();
							}
							PageEntity<NearbyUsersItemEntity> page = response
									.getResult();
							// A first-page result replaces the list and later pages append; swipe
							// refresh resets form to START_PAGE_NUM, so its result clears the old
							// rows first.
							if (page.isFirstPage()) {
								adapter.clear();
							}
							// 添加数据
							if (response.getResult().hasContent()) {
								adapter.addAll(response.getResult().getContent());
							} else if (!page.isFirstPage()) {// 最后一行显示没有更多数据
								// An empty later page only brings this toast; an empty first page
								// gets no toast and instead leads to the empty result view below.
								showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
							}
							adapter.notifyDataSetChanged();
						} else {
							// With a null response errorTip stays null, so the toast ends with the
							// text null.
							String errorTip = response != null ? response.getErrorTip() : null;
							logger.error("onResponse has error : {}",
									errorTip);
							showBaseToast("出错了:" + errorTip,Toast.LENGTH_SHORT);
						}
						hideBaseLoading();
						// Runs after success and failure alike: an empty adapter shows the result
						// view with retry, while rows from an earlier load stay visible.
						if (adapter.isEmpty()) {
							showBaseResult(R.drawable.icon_kulian,R.string.loading_empty, retryClickListener);
						} else {
							hideBaseResult();
						}
					}
				}
			};
	//重试加载
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reuses form as it stands, so the page last set is asked for again, and passes no
			// request listener.
			hideBaseResult();
			showBaseLoading();
			request = api.getNearbyUsers(form, null, responseListener,errorListener);
		}
	};
	//错误的监听
	private OnErrorListener errorListener = 
			new OnErrorListener() {
				//传进错误引用，获得错误信息
				@Override
				public void onError(LegolasException e) {
					// Mirrors the tail of responseListener: stop the spinner, toast the reason
					// from LegolasHelper, then pick the retry view or the list by whether the
					// adapter is empty.
					if (canContinue()) {
						mLayoutSwipeRefresh.setRefreshing(false);// 停止刷新
						String text = LegolasHelper.getErrorReason(e);
						showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
						hideBaseLoading();
						if (adapter.isEmpty()) {
							showBaseResult(R.drawable.icon_kulian,R.string.loading_empty, retryClickListener);
						} else {
							hideBaseResult();
						}
					}
				}
			};
	
	
	
	/**
	 * Passed to ChangeMyState as its OnRequestListener, so the confirmation toast comes from
	 * onRequest; the status calls pass null as their fourth argument.
	 */
	private OnRequestListener StateRequestListener=new OnRequestListener(){

		@Override
		public void onRequest(Request sent) {
			if(canContinue())
			{
			showBaseToast("状态已更改",Toast.LENGTH_SHORT);
			}	
		}	
	};
	
	private OnErrorListener StateErrorListener=new OnErrorListener(){
		@Override
		public void onError(LegolasException e) {
			if(canContinue())
			{
				// The click handler has already set and saved dataType before this runs, so only
				// the dialog and the toast change here.
				hideBaseLoadingDialog();
				showBaseToast("更改状态失败",Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * One PageForm shared by every nearby-users request; only swipe refresh changes it, resetting
	 * it to START_PAGE_NUM.
	 */
	private PageForm form = new PageForm();
	/**
	 * Field initializers run in order before the constructor body, so api exists when the
	 * constructor sends the first request.
	 */
	private NightClubIMApiV2 api = getApi(NightClubIMApiV2.class);
	/**
	 * Acts as request, response and error listener of the first load and keeps its outcome for
	 * show; swipe refresh also passes it, but only as the request listener.
	 */
	private StatusResponseListener<ResponseEntity<PageEntity<NearbyUsersItemEntity>>, ResponseEntity<String>> listener = new StatusResponseListener<ResponseEntity<PageEntity<NearbyUsersItemEntity>>, ResponseEntity<String>>() {
		@Override
		public void onFinish() {
			super.onFinish();
			// countDown is assigned by its own initializer before the constructor body runs, so it
			// is set by the time a request made there finishes.
			if (countDown != null) {
				countDown.countDown();
			}
		}
	};

	/**
	 * Count of one: the first onFinish opens it for good, and since a latch cannot be reset any
	 * later await returns at once with whatever listener then holds.
	 */
	private CountDownLatch countDown = new CountDownLatch(1);

	/**
	 * Starts the first load when the object is built, before any view exists; the latch and
	 * waitForShow hold the result back until the views are ready, whichever finishes first.
	 */
	public MainHiUserFragment() {
		api.getNearbyUsers(form, listener, listener, listener);
	}
	
	@AfterInject
	protected void initAfterInject(){
		logger.debug("initAfterInject");
		// AndroidAnnotations runs this after injection and before initAfterViews, so app is ready
		// for the login check there.
		app = AppManager.getInstance();
		serviceapi = getApi(NightClubServiceApiV3.class);
	}
	
	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		if (app.hasLoginedUser()) {
			getHeadandState();
		}
		adapter = new NearbyUsersAdapter(getActivity());
		mLvContent.setAdapter(adapter);

		// The list shows emptyView only while the adapter has no items, which is why show can call
		// showResultEmpty even after adding rows.
		mLvContent.setEmptyView(emptyView);

		mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});

		mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {// 下拉刷新
				// Resetting to the start page makes responseListener treat the result as a first
				// page and clear the old rows.
				form.setPage(PageForm.START_PAGE_NUM);
				// Here listener is only the request listener; the result goes to responseListener
				// or errorListener, which both stop the spinner.
				api.getNearbyUsers(form, listener, responseListener, errorListener);
				mLayoutSwipeRefresh.setRefreshing(true);
				if (app.hasLoginedUser()) {
					getHeadandState();
				}
			}
		});
		//刷新
		emptyView.showLoading();
		adapter.notifyDataSetChanged();

		// Returns at once, because waitForShow runs on a background thread; the UI thread is never
		// blocked while the first load is pending.
		waitForShow();
	}
	
	@Background
	protected void waitForShow() {
		logger.debug("waitForShow");
		try {
			// Blocks until listener.onFinish; an interruption or any other exception is swallowed,
			// show is skipped and emptyView stays in its loading state.
			countDown.await();
			show();
		} catch (Exception e) {
		}
	}

	//后台执行，之后回到主线程
	@UiThread
	protected void show() {
		// Both the listener's own status and the server's success flag must hold; otherwise the
		// listener's error message goes to emptyView.
		ResponseEntity<PageEntity<NearbyUsersItemEntity>> response = listener
				.getSuccessResponse();
		if (listener.isSuccess() && response != null && response.isSuccess()) {
			logger.debug("load success");

			
			// Clearing first makes the list hold exactly the items of this response.
			adapter.clear();
			if (response.getResult() != null && response.getResult().hasContent()) {
				for (NearbyUsersItemEntity entity : response.getResult()
						.getContent()) {
					adapter.add(entity);
				}
			}
			emptyView.showResultEmpty();
		} else {
			logger.debug("load fail");
			emptyView.showResultError(listener.getErrorMsg());
		}
		adapter.notifyDataSetChanged();
	}
	
	@ItemClick(R.id.lv_content)
	protected void goHiBarDetail(int position) {
		if (AppManager.getInstance().hasLoginedUser()) {
			//去PersonalCenterActivity Hello之请求
			position = position - mLvContent.getHeaderViewsCount();

			// The index has already had header rows removed: with one header, a tap on list row 3
			// reads adapter item 2.
			NearbyUsersItemEntity clickEntity = adapter.getItem(position);
			
			Intent personalcenterintent=new Intent(getActivity(),PersonalCenterActivity_.class);
			Log.d("UserId", "UserId:"+clickEntity.getUserId());
			// The clicked user's id travels as the extra inviteUserId.
			personalcenterintent.putExtra("inviteUserId", clickEntity.getUserId());
			startActivity(personalcenterintent);
		} else {
			showBaseToast("请先登陆",Toast.LENGTH_SHORT);
		}
	}
	
	
	//点击筛选
	@Click(R.id.siftnow)
	protected void clickActionBarSift(){
		// The filter needs a signed-in user because every option sends the current user's token.
		if(app.hasLoginedUser()){
			showDialogSift();
		}else
		{
			showBaseToast("请先登录",Toast.LENGTH_SHORT);
		}
	}
	//点击状态
	@Click(R.id.nowstate)
	protected void clickActionState(){
		if(app.hasLoginedUser()){
			getHeadandState();
			showDialog(app.getCurrentUser().getdataType());
			
		}else
		{
			showBaseToast("请先登录",Toast.LENGTH_SHORT);
		}
	}
	
	//点击侧滑键
	@Click(R.id.hibarhead)
	protected void clickActionBarMenu() {
		FragmentActivity activity = getActivity();
		// Does nothing when the host is any other activity.
		if (activity instanceof MainActivityV2) {
			((MainActivityV2) activity).toggleSlidingMenu(true);
		}
	}
	
	//点击个人主页
	@Click(R.id.title_user)
	protected void clickTitleUser() {
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivityV2) {
			((MainActivityV2) activity).clickHiBarTitleToc();
		}
	}

	String token;
	private NightClubServiceApiV3 serviceapi;
	private String state;
	private String[] arrstate;
	/**
	 * Needs `arrstate` and `token`, which only `getHeadandState` sets; `clickActionState` runs it
	 * first, as the user may have signed in after the pane was built.
	 */
	private void showDialog(int state){

		// Content is set after show(), and the button lookups below search that layout through the
		// dialog's window.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();//创建对话框
		dialog.show();//显示对话框
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alertdialog);//设置内容
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);//设置对话框大小
		window.setWindowAnimations(R.style.AnimBottom); //添加动画
		Button ok=(Button)window.findViewById(R.id.btn_ok);
		Button cancel=(Button)window.findViewById(R.id.btn_cancel);
		final Button btstate=(Button)window.findViewById(R.id.nowstate);
		
		Button bt1=(Button)window.findViewById(R.id.button1);
		Button bt2=(Button)window.findViewById(R.id.button2);
		Button bt3=(Button)window.findViewById(R.id.button3);
		Button bt4=(Button)window.findViewById(R.id.button4);
		Button bt5=(Button)window.findViewById(R.id.button5);
		Button bt6=(Button)window.findViewById(R.id.button6);
		Button bt7=(Button)window.findViewById(R.id.button7);
		Button bt8=(Button)window.findViewById(R.id.button8);
		Button bt9=(Button)window.findViewById(R.id.button9);
	
		
	// State 0 shows a fixed label; states 1 to 9 use arrstate at index state minus one, so state 3
	// shows arrstate[2].
	if(app.getCurrentUser().getdataType()==0)
	{
		btstate.setText("空闲中");
	}else{
		btstate.setText(arrstate[app.getCurrentUser().getdataType()-1]);
	}
		
		bt1.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// bt1 and bt3 to bt9 send the token cached by getHeadandState, while bt2 reads it
				// fresh from the current user.
				serviceapi.ChangeMyState(token, 1, StateRequestListener, null, StateErrorListener);
				app.getCurrentUser().setdataType(1);
				// Unlike the other options, this label is a literal rather than taken from
				// arrstate.
				tVNowState.setText("约喝酒");
				// Every option calls `saveCurrentUser`, so the choice is kept after a restart.
				app.saveCurrentUser();
				dialog.cancel();
			}
		});
		
		bt2.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String token=app.getCurrentUser().getOauthToken();
				serviceapi.ChangeMyState(token, 2, StateRequestListener, null, StateErrorListener);
				app.getCurrentUser().setdataType(2);
				tVNowState.setText(arrstate[app.getCurrentUser().getdataType()-1]);
				app.saveCurrentUser();
				dialog.cancel();

			}
		});
		
		bt3.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serviceapi.ChangeMyState(token, 3, StateRequestListener, null, StateErrorListener);
				app.getCurrentUser().setdataType(3);
				tVNowState.setText(arrstate[app.getCurrentUser().getdataType()-1]);
				app.saveCurrentUser();
				dialog.cancel();
			}
		});
		
		bt4.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serviceapi.ChangeMyState(token, 4, StateRequestListener, null, StateErrorListener);
				app.getCurrentUser().setdataType(4);
				tVNowState.setText(arrstate[app.getCurrentUser().getdataType()-1]);
				app.saveCurrentUser();
				dialog.cancel();
			}
		});
		
		bt5.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serviceapi.ChangeMyState(token, 5, StateRequestListener, null, StateErrorListener);
				app.getCurrentUser().setdataType(5);
				tVNowState.setText(arrstate[app.getCurrentUser().getdataType()-1]);
				app.saveCurrentUser();
				dialog.cancel();
			}
		});
		
		bt6.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serviceapi.ChangeMyState(token, 6, StateRequestListener, null, StateErrorListener);
				app.getCurrentUser().setdataType(6);
				tVNowState.setText(arrstate[app.getCurrentUser().getdataType()-1]);
				app.saveCurrentUser();
				dialog.cancel();			
				}
		});
		
		bt7.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serviceapi.ChangeMyState(token, 7, StateRequestListener, null, StateErrorListener);
				app.getCurrentUser().setdataType(7);
				tVNowState.setText(arrstate[app.getCurrentUser().getdataType()-1]);
				app.saveCurrentUser();
				dialog.cancel();
			}
		});
		
bt8.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serviceapi.ChangeMyState(token, 8, StateRequestListener, null, StateErrorListener);
				app.getCurrentUser().setdataType(8);
				tVNowState.setText(arrstate[app.getCurrentUser().getdataType()-1]);
				app.saveCurrentUser();
				dialog.cancel();
			}
		});
		
bt9.setOnClickListener(new android.view.View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		serviceapi.ChangeMyState(token, 9, StateRequestListener, null, StateErrorListener);
		app.getCurrentUser().setdataType(9);
		tVNowState.setText(arrstate[app.getCurrentUser().getdataType()-1]);
		app.saveCurrentUser();
		dialog.cancel();
	}
}); 
		
}

	private void showDialogSift(){

		// Same dialog setup as showDialog, but with the filter layout pinned to the bottom of the
		// screen.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();//创建对话框
		dialog.show();//显示对话框
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alertdialogbottom);//设置内容
        
		window.setGravity(Gravity.BOTTOM);//设置对齐方式
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);//设置对话框大小
		window.setWindowAnimations(R.style.AnimBottom); //添加动画
		
		LinearLayout cancel=(LinearLayout)window.findViewById(R.id.btn_cancel);
		LinearLayout lyall=(LinearLayout)window.findViewById(R.id.lyall);
		LinearLayout lyboy=(LinearLayout)window.findViewById(R.id.lyboy);
		LinearLayout lygirl=(LinearLayout)window.findViewById(R.id.lygirl);
		
		lyall.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each option sends getNearbyUsersNew with the current token, location and shared
				// form, passing 0 from lyall, 1 from lyboy and 2 from lygirl; form's page is not
				// reset, so responseListener clears the list only when form is on a first page.
				String token=app.getCurrentUser().getOauthToken();
				double longitude=app.getAppLocation().getLatitude();
				double latitude=app.getAppLocation().getLontitude();
				request = api.getNearbyUsersNew(form, token, longitude, latitude, 0,0,null , responseListener, errorListener);
			dialog.cancel();
			}
		});
		
		lyboy.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String token=app.getCurrentUser().getOauthToken();
				double longitude=app.getAppLocation().getLatitude();
				double latitude=app.getAppLocation().getLontitude();
				System.out.println("longitude:"+longitude+"latitude:"+latitude);
				request = api.getNearbyUsersNew(form, token, longitude, latitude, 1,0,null , responseListener, errorListener);
			dialog.cancel();
			}
		});
		
		lygirl.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String token=app.getCurrentUser().getOauthToken();
				double longitude=app.getAppLocation().getLatitude();
				double latitude=app.getAppLocation().getLontitude();
				request = api.getNearbyUsersNew(form, token, longitude, latitude, 2,0,null , responseListener, errorListener);
			dialog.cancel();
			}
		});
		
		//点取消按钮退出
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			dialog.cancel();
			}
		});
		
		}
	
		
	private void getHeadandState(){
		// Caches the token that most status options in showDialog send.
		token=app.getCurrentUser().getOauthToken();
		ImageLoader.getInstance().displayImage(app.getCurrentUser().getPortraitUrl(),iMHead);
		System.out.println(app.getCurrentUser().getPortraitUrl());
		AppUser.Sex sex = app.getCurrentUser().getSex();
		// Sex must not be null, since switching on a null enum throws NullPointerException; values
		// other than BOY and GRIL leave the border as it was.
		switch (sex) {
		case BOY:
			iMHead.setBorderColor(getResources().getColor(R.color.boy));
			break;
		case GRIL:
			iMHead.setBorderColor(getResources().getColor(R.color.gril));
			break;
		}
		// Reloaded on every call; state 9 needs the resource array to hold at least nine entries.
		arrstate=getResources().getStringArray(R.array.nearby_state_selector);
		int statenow=app.getCurrentUser().getdataType();
		System.out.println("statenow:"+statenow);
		// Maps state n in 1 to 9 to arrstate[n-1], so 4 shows arrstate[3]; any other value,
		// including 0, falls to default and shows arrstate[6].
		switch (statenow) {
		case 1:
			tVNowState.setText(arrstate[0]);
			break;
			
		case 2:
			tVNowState.setText(arrstate[1]);
			break;
			
		case 3:
			tVNowState.setText(arrstate[2]);
			break;
			
		case 4:
			tVNowState.setText(arrstate[3]);
			break;
			
		case 5:
			tVNowState.setText(arrstate[4]);
			
			break;
			
		case 6:
			tVNowState.setText(arrstate[5]);
			
			break;
			
		case 7:
			tVNowState.setText(arrstate[6]);
			
			break;
			
		case 8:
			tVNowState.setText(arrstate[7]);
			
			break;
			
		case 9:
			tVNowState.setText(arrstate[8]);
			
			break;

		default:
			tVNowState.setText(arrstate[6]);
			break;
		}	
	}


	@UiThread
	public void showUnreadMsg(int unreadMsg){
		// Runs on the UI thread through AndroidAnnotations and only records the count.
		this.unreadMsg = unreadMsg;
	}

    @Override
    public void onResume() {
    	// Adds nothing to the base fragment's resume handling.
    	super.onResume();
    }
}
