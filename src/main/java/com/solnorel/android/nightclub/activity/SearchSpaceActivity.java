/*
 * Runs a live search for spaces: each edit of the input cancels the pending search and sends a new
 * one with the trimmed text and a shared page form. Results come back to responseListener, which
 * clears the list on a first page and appends each page's content. Tapping a row opens the bar
 * details screen for that item's shop id.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.adapter.SearchSpaceAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.SearchSpaceItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_search_space)
public class SearchSpaceActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory
			.getLogger(SearchSpaceActivity.class);

	@ViewById(R.id.et_input)
	protected EditText mEtSearch;

	@ViewById(R.id.lv_space)
	protected ListView mLvSpace;

	private NightClubServiceApiV2 serviceApiV2;

	private SearchSpaceAdapter adapter;

	/**
	 * One form is reused by every search and never changed here, so each search sends the form's
	 * default paging.
	 */
	private PageForm form = new PageForm();
	/**
	 * Most recent search, kept so the next edit can cancel it and only the newest query stays
	 * pending.
	 */
	private Request request;

	/**
	 * A failed or null response leaves the current rows in place but still triggers a redraw.
	 * Nothing runs when canContinue() is false.
	 */
	private OnResponseListener<ResponseEntity<PageEntity<SearchSpaceItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<SearchSpaceItemEntity>>>() {

		@Override
		public void onResponse(
				ResponseEntity<PageEntity<SearchSpaceItemEntity>> response) {
			if (canContinue()) {
				if (response != null && response.isSuccess()
						&& response.getResult() != null) {
					PageEntity<SearchSpaceItemEntity> page = response
							.getResult();
					if (page.isFirstPage()) {
						adapter.clear();
					}
					if (page.hasContent()) {
						adapter.addAll(page.getContent());
					}
					if (adapter.isEmpty()) {
					}
				}

				adapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Shows the failure reason only while canContinue() allows it.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				showBaseToast(LegolasHelper.getErrorReason(error),
						Toast.LENGTH_SHORT);
			}
		}
	};

	@AfterInject
	protected void initAfterInject() {
		serviceApiV2 = getApi(NightClubServiceApiV2.class);
	}

	/**
	 * Requests focus on the input so the user can type a query right away.
	 */
	@AfterViews
	protected void initAfterViews() {
		adapter = new SearchSpaceAdapter(this);
		mLvSpace.setAdapter(adapter);
		mLvSpace.setFooterDividersEnabled(false);
		mEtSearch.requestFocus();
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

	/**
	 * Uses the position as the adapter index directly and passes the item's shop id under the
	 * "barId" key.
	 */
	@ItemClick(R.id.lv_space)
	protected void clickListItem(int position) {
		SearchSpaceItemEntity item = adapter.getItem(position);
		Intent intent = new Intent(this,
				BarDetailsActivity_.class);
		intent.putExtra("barId", item.getShopId());

		startActivity(intent);
	}

	/**
	 * Runs after every text change, including deletions, so each keystroke cancels the previous
	 * search before sending the trimmed text.
	 */
	@AfterTextChange(R.id.et_input)
	protected void searchTextChange() {
		if (request != null) {
			request.cancel();
		}
		String text = mEtSearch.getText().toString().trim();
		request = serviceApiV2.searchHiSpaces(text, form, null,
				responseListener, errorListener);
		logger.debug("reuqest:{}", request.getUrl());
	}

	/**
	 * Finishes the activity without any other cleanup.
	 */
	@Click(R.id.btn_cancel)
	protected void clickCancel() {
		finish();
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
}
