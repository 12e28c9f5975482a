/*
 * Lists users near the current user, loading them through IMApiV2.getNearbyUsers with a PageForm
 * for paging. After the views are bound, the first request is sent with the refresh spinner turned
 * on by hand. Pull-to-refresh resets the form to the start page and asks again. Both callbacks
 * stop the spinner: a response shows a toast when canContinue() holds, and an error shows a toast
 * with the reason.
 */
package com.solnorel.android.nightclub.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.adapter.NearbyUsersAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.NearbyUsersItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_nearby_users)
public class NearbyUsersActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory.getLogger(NearbyUsersActivity.class);
	
	private NightClubIMApiV2 IMApiV2;
	private NearbyUsersAdapter adapter;
	/**
	 * Paging state sent with every request; refresh resets it to PageForm.START_PAGE_NUM.
	 */
	private PageForm form;
	private Request request;
	
	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;

	@ViewById(R.id.lv_contacts)
	protected ListView mLvContact;
	
	@Override
	protected void initActionBarCustom(FrameLayout layoutCustom) {
		super.initActionBarCustom(layoutCustom);
		showActionBarLeftAsUp();
	}

	@AfterInject
	protected void initAfterInject() {
		// Set up in @AfterInject, so it exists before initAfterViews sends the first request.
		IMApiV2 = getApi(NightClubIMApiV2.class);
		form = new PageForm();
	}

	@AfterViews
	protected void initAfterViews() {
		
		adapter = new NearbyUsersAdapter(this);
		mLvContact.setAdapter(adapter);
		mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				form.setPage(PageForm.START_PAGE_NUM);
				IMApiV2.getNearbyUsers(form, null, responseListener, errorListener);
			}
		});
		// Turned on by hand because the first load is not started by a user pull, which would show
		// the spinner by itself.
		mLayoutSwipeRefresh.setRefreshing(true);
		// The request is kept so its URL can be logged; no status listener is passed.
		request = IMApiV2.getNearbyUsers(form, null, responseListener, errorListener);
		logger.debug("request:{}", request.getUrl());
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

	@ItemClick(R.id.lv_contacts)
	protected void clickListItem(int position) {
		// The position is used directly as the adapter index, which assumes the list has no header
		// views.
		NearbyUsersItemEntity entity = adapter.getItem(position);
		Log.d("UserId", "UserId:" + entity.getUserId());
	}

	@Override
	protected void onPause() {
		logger.debug("onPause....");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.debug("onResume....");
	}

	private OnResponseListener<ResponseEntity<PageEntity<NearbyUsersItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<NearbyUsersItemEntity>>>() {
		@Override
		public void onResponse(ResponseEntity<PageEntity<NearbyUsersItemEntity>> response) {
			// Stopped before the canContinue() check, so the spinner ends even when the rest is
			// skipped.
			mLayoutSwipeRefresh.setRefreshing(false);
			if(canContinue()){
				Log.d("d", "试一下");
				showBaseToast("试一下", Toast.LENGTH_SHORT);
			}
		}
	};

	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideBaseResult();
			showBaseLoading();
			request = IMApiV2.getNearbyUsers(form, null, responseListener, errorListener);
		}
	};
	
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException exception) {
			// Only stops the spinner and shows the reason, so any rows already shown stay on
			// screen.
			mLayoutSwipeRefresh.setRefreshing(false);
			String text = LegolasHelper.getErrorReason(exception);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
		}
	};
}
