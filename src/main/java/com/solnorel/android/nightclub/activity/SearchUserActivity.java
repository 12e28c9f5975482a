/*
 * Searches users as the input changes, and can also send friend requests from a button inside each
 * row. The search_friends extra decides the hint text and is handed to the adapter. Each edit
 * cancels the pending search, writes the trimmed text into the shared form and sends it to
 * responseListener and errorListener. A row button sends an add-contact request behind a loading
 * dialog; cancelling that dialog aborts the request. Tapping a row opens the user's own center or
 * another user's personal center.
 */
package com.solnorel.android.nightclub.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.adapter.SearchUserAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.SearchUserItemEntity;
import com.solnorel.android.nightclub.webapi.form.SearchUserForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_search_user)
public class SearchUserActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory
			.getLogger(SearchUserActivity.class);

	@ViewById(R.id.et_input)
	protected EditText mEtSearch;

	@ViewById(R.id.lv_users)
	protected ListView mLvUsers;

	/**
	 * Read from the intent under "search_friends"; it is false when the extra is absent.
	 */
	@Extra(value = "search_friends")
	protected boolean searchFriends;

	private AppManager app;

	private NightClubIMApiV1 serviceApiV1;

	private SearchUserAdapter adapter;

	/**
	 * Reused by every search; its search key is overwritten on each keystroke.
	 */
	private SearchUserForm form = new SearchUserForm();
	private Request request;
	/**
	 * Kept so cancelling the loading dialog can abort the pending add-contact request.
	 */
	private Request addRequest;

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			showBaseToast("申请取消", Toast.LENGTH_SHORT);
			if (addRequest != null) {
				addRequest.cancel();
			}
		}
	};

	/**
	 * Expects the row's item as the clicked view's tag and ignores clicks whose tag is anything
	 * else. The dialog and the request are started together so cancelListener can abort the
	 * request.
	 */
	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof SearchUserItemEntity) {
				SearchUserItemEntity item = (SearchUserItemEntity) obj;
				showBaseLoadingDialog("", "正在申请添加好友...", cancelListener);
				addRequest = serviceApiV1.addContact(item.getUserId(), null,
						addResponseListener, addErrorListener);
			}

		}
	};

	/**
	 * Hides the dialog first, then shows one of three toasts: a null response, a failure with its
	 * error tip, or success.
	 */
	private OnResponseListener<ResponseEntity<Integer>> addResponseListener = new OnResponseListener<ResponseEntity<Integer>>() {

		@Override
		public void onResponse(ResponseEntity<Integer> response) {
			hideBaseLoadingDialog();
			if (response == null) {
				showBaseToast("申请加为好友失败", Toast.LENGTH_SHORT);
			} else if (!response.isSuccess()) {
				showBaseToast("申请加为好友失败," + response.getErrorTip(),
						Toast.LENGTH_SHORT);
			} else {
				showBaseToast("申请加为好友成功", Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * Hides the dialog and appends the failure reason to the failure message.
	 */
	private OnErrorListener addErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException error) {
			hideBaseLoadingDialog();
			showBaseToast("申请加为好友失败" + LegolasHelper.getErrorReason(error),
					Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Clears the list on a first page and appends content. On failure it toasts the response's
	 * error tip, or a generic message when the response is null. Nothing runs when canContinue()
	 * is false.
	 */
	private OnResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>>() {

		@Override
		public void onResponse(
				ResponseEntity<PageEntity<SearchUserItemEntity>> response) {
			if (canContinue()) {
				if (response != null && response.isSuccess()
						&& response.getResult() != null) {
					PageEntity<SearchUserItemEntity> page = response
							.getResult();
					if (page.isFirstPage()) {
						adapter.clear();
					}
					if (page.hasContent()) {
						adapter.addAll(page.getContent());
					}
					if (adapter.isEmpty()) {
					}
				} else {
					showBaseToast(response == null ? "出错了"
							: response.getErrorTip(), Toast.LENGTH_SHORT);
				}

				adapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Shows the search failure reason only while canContinue() allows it.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				showBaseToast("搜索失败" + LegolasHelper.getErrorReason(error),
						Toast.LENGTH_SHORT);
			}
		}
	};

	@AfterInject
	protected void initAfterInject() {
		serviceApiV1 = getApi(NightClubIMApiV1.class);
	}

	/**
	 * Chooses the contact or user hint from searchFriends and gives the adapter the same flag,
	 * along with the add-button listener.
	 */
	@AfterViews
	protected void initAfterViews() {
		Log.d("d", "12323" + searchFriends);
		if (searchFriends) {
			mEtSearch.setHint(R.string.search_contact_hint_title);
		} else {
			mEtSearch.setHint(R.string.search_user_hint_title);
		}
		adapter = new SearchUserAdapter(this, searchFriends);
		adapter.setOnClickListener(addClickListener);
		mLvUsers.setAdapter(adapter);
		mLvUsers.setFooterDividersEnabled(false);
		mEtSearch.requestFocus();
	}

	/**
	 * Cancelling first keeps only the newest query pending; the form's search key is updated
	 * before the request is built from it.
	 */
	@AfterTextChange(R.id.et_input)
	protected void searchTextChange() {
		if (request != null) {
			request.cancel();
		}
		String text = mEtSearch.getText().toString().trim();
		form.setSearchkey(text);
		request = serviceApiV1.searchUser(form, null, responseListener,
				errorListener);
		logger.debug("reuqest:{}", request.getUrl());
	}

	/**
	 * Closes the keyboard before finishing.
	 */
	@Click(R.id.btn_cancel)
	protected void clickCancel() {
		closeKeyboard();
		finish();
	}

	/**
	 * Uses the position as the adapter index directly. If the item's user id equals the current
	 * user's, it opens the user's own center; otherwise it opens the personal center with that id
	 * under "inviteUserId".
	 */
	@ItemClick(R.id.lv_users)
	protected void clickListItem(int position) {
		Log.d("d", "试一下");
		SearchUserItemEntity item = adapter.getItem(position);
		app = AppManager.getInstance();
		if (app.getCurrentUser().getUserId() == item.getUserId()) {
			Intent intent = new Intent(this,
					MyPersonCenterActivity_.class);

			intent.putExtra("inviteUserId", item.getUserId());

			startActivity(intent);
		} else {
			Intent intent = new Intent(this,
					PersonalCenterActivity_.class);

			intent.putExtra("inviteUserId", item.getUserId());

			startActivity(intent);
		}
		
	}
}
