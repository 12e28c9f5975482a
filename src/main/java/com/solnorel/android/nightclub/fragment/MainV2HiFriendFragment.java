/*
 * Shows the user's contacts as a paged ListView, loading each page through
 * NightClubIMApiV1.getContactList. A tap opens a chat with that contact, and a long press opens a
 * menu to view, remove or blacklist them. One PageForm holds the current page for every load, and
 * the three shared listeners read it to decide whether the empty view or the footer shows loading,
 * error or end-of-list states. initAfterInject builds the form, API and footer before
 * initAfterViews attaches them and starts the first load. The hasNextPage flag, set by each
 * successful response, controls whether tapping the footer fetches another page.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.AddFriendActivity_;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.SearchUserActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.adapter.HiFriendAdapter;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.view.MainV2HiFriendHeadView;
import com.solnorel.android.nightclub.view.MainV2HiFriendHeadView_;
import com.solnorel.android.nightclub.view.PageFooterView;
import com.solnorel.android.nightclub.view.PageFooterView_;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.ContactItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 新版主页的-好友-页
 *
 */
@EFragment(R.layout.fragment_main_v2_hi_friend)
public class MainV2HiFriendFragment extends BaseAppFragment {

	/**
	 * Class-wide logger, used to trace page loads and to record the error tip of a failed
	 * contact-list response.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(MainV2HiFriendFragment.class);

	/**
	 * API client obtained in initAfterInject; the contact list, removal and blacklist requests all
	 * go through it.
	 */
	private NightClubIMApiV1 IMApiV1;
	/**
	 * Paging state shared by all list loads: loadNextPage advances its page number, clickEmptyView
	 * and reloadData reset it, and errorListener steps it back after a later page fails.
	 */
	private PageForm form;

	private HiFriendAdapter adapter;
	protected LayoutInflater inflater;
	protected FragmentManager fragManager;

	/**
	 * True only when the last successful response reported another page; it starts false, so a
	 * footer tap before any response shows the no-more toast instead of sending a request.
	 */
	private boolean hasNextPage = false;

	@ViewById(R.id.imgbtn_actionbar_menu)
	protected ImageButton mImgActionBarMenu;
	@ViewById(R.id.imgbtn_actionbar_add)
	protected ImageButton mImgActionBarAdd;
	@ViewById(R.id.imgbtn_actionbar_search)
	protected ImageButton mImgActionBarSearch;
	@ViewById(R.id.lv_content)
	protected ListView mLvContent;
	protected MainV2HiFriendHeadView mHeadView;
	@ViewById(R.id.empty_view)
	protected EmptyView mEmptyView;

	/**
	 * Footer row that clickListItem treats as "load more"; it shows the loading, error, empty and
	 * end-of-list states for pages after the first.
	 */
	private PageFooterView mPageFooterView;

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");

		fragManager = this.getChildFragmentManager();
		inflater = getActivity().getLayoutInflater();

		IMApiV1 = getApi(NightClubIMApiV1.class);

		form = new PageForm();

		mHeadView = MainV2HiFriendHeadView_.build(getActivity());
		mPageFooterView = PageFooterView_.build(getActivity());
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		// Adds the footer only when the list has none yet, so running this again never stacks a
		// second footer row.
		if (mLvContent.getFooterViewsCount() <= 0) {
			mLvContent.addFooterView(mPageFooterView);
			mLvContent.setFooterDividersEnabled(false);
		}
		adapter = new HiFriendAdapter(getActivity());
		mLvContent.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Starts the first load with the form as built; the shared listeners render progress and
		// results into the views just bound.
		IMApiV1.getContactList(form, requestListener, responseListener,
				errorListener);
	}

	@Click(R.id.imgbtn_actionbar_add)
	protected void clickActionbarAdd() {
		Intent intent = new Intent(getActivity(), AddFriendActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.imgbtn_actionbar_search)
	protected void clickActionbarSearch() {
		Intent intent = new Intent(getActivity(), SearchUserActivity_.class);
		intent.putExtra("search_friends", true);
		startActivity(intent);
	}

	@Click(R.id.imgbtn_actionbar_menu)
	protected void clickActionbarMenu() {
		Activity activity = getActivity();
		// The sliding menu can only be toggled when the host is MainActivityV2; in any other
		// activity the click does nothing.
		if (activity instanceof MainActivityV2) {
			MainActivityV2 mainv2 = (MainActivityV2) activity;
			mainv2.toggleSlidingMenu(true);
		}
	}

	@Click(R.id.empty_view)
	protected void clickEmptyView() {
		// Tapping the empty view retries from the start page, so it serves both the first-load
		// error state and the empty-result state.
		form.setPage(PageForm.START_PAGE_NUM);
		IMApiV1.getContactList(form, requestListener, responseListener,
				errorListener);
	}

	@Click(R.id.btn_msg)
	protected void clickMessage() {
		Activity activity = getActivity();
		if (activity instanceof MainActivityV2) {
			MainActivityV2 mainv2 = (MainActivityV2) activity;
			mainv2.clickContMsg();
		}
	}

	@ItemClick(R.id.lv_content)
	protected void clickListItem(int position) {
		int index = position;
		// Positions are used directly as adapter indices, so any position at or past the count is
		// the footer row; e.g. with 20 contacts, position 20 calls loadNextPage.
		if (index >= adapter.getCount()) {
			loadNextPage();
		} else {
			ContactItemEntity entity = adapter.getItem(index);
			chatToUser(entity);
		}
	}

	@ItemLongClick(R.id.lv_content)
	protected void longClickListitem(int position) {
		// Header rows are ignored and the header count is subtracted to get an adapter index, e.g.
		// with one header position 3 is item 2; the footer fails the index < count test, so it is
		// ignored too.
		if (position < mLvContent.getHeaderViewsCount()) {
			return;
		}
		int index = position - mLvContent.getHeaderViewsCount();

		if (index < adapter.getCount()) {
			ContactItemEntity entity = adapter.getItem(index);
			if (entity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				// The order of this array's items gives which in LongClickSelectorListener: 0
				// opens the personal center, 1 removes, 2 blacklists and 3 only closes the dialog.
				builder.setItems(R.array.contact_list_selector,
						new LongClickSelectorListener(entity));
				builder.create().show();
			}
		}
	}

	private void showSetRemarkDialog(final ContactItemEntity item) {
		final Dialog dialog = new Dialog(getActivity(), R.style.Widget_Dialog);
		dialog.setContentView(R.layout.layout_contact_set_remark_dialog);
		final EditText mEtRemark = (EditText) dialog.findViewById(R.id.et_remark);
		Button mBtnOk = (Button) dialog.findViewById(R.id.btn_ok);
		Button mBtnCancle = (Button) dialog.findViewById(R.id.btn_cancle);

		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String remark = mEtRemark.getText().toString().trim();
				item.getUserId();
				new RemarkListener(item, remark);

				dialog.cancel();
			}
		});

		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Opens a one-to-one chat addressed by the contact's chat username rather than its user id.
	 */
	private void chatToUser(ContactItemEntity entity) {
		Intent intent = new Intent(getActivity(), ChatActivity_.class);
		intent.putExtra("chatType", ChatActivity.CHAT_TYPE_SINGLE);
		intent.putExtra("toEMUsername", entity.getEmChatUsername());
		startActivity(intent);
	}

	private void openUserDetail(ContactItemEntity entity) {
		Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
		String url = UrlManager.getUserIndexUrl(entity.getUserId());
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	/**
	 * Keeps the long-pressed contact so the option picked in the dialog acts on it after the list
	 * position is gone.
	 */
	private class LongClickSelectorListener implements DialogInterface.OnClickListener {
		private ContactItemEntity item;

		public LongClickSelectorListener(ContactItemEntity item) {
			this.item = item;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				Intent intent = new Intent(getActivity(),
						PersonalCenterActivity_.class);
				intent.putExtra("inviteUserId", item.getUserId());
				startActivity(intent);
			} else if (which == 1) {
				RemoveListener listener = new RemoveListener(item);
				// One RemoveListener acts as request, response and error listener, so the record
				// it holds is the row dropped from the adapter on success.
				IMApiV1.removeContact(item.getUserId(), listener, listener,
						listener);
			} else if (which == 2) {
				BlackListener listener = new BlackListener(item);
				// BlackListener plays all three listener roles in the same way, and on success
				// takes the contact out of the list.
				IMApiV1.removeContactToBlack(item.getUserId(), 1l, listener,
						listener, listener);
			} else if (which == 3) {
				dialog.cancel();
			}
		}

	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		// nextPage moves the form forward before the request; if that page fails, errorListener
		// moves it back, so the next footer tap asks for the same page.
		if (hasNextPage) {
			form.nextPage();
			IMApiV1.getContactList(form, requestListener, responseListener,
					errorListener);
		} else {
			// With no further page no request is sent, and the toast is the only feedback.
			showBaseToast(R.string.loading_no_more);
		}
	}

	private class RemarkListener implements OnRequestListener,
			OnResponseListener<ResponseEntity<Boolean>>, OnErrorListener {

		private ContactItemEntity record;
		private String remark;

		private RemarkListener(ContactItemEntity record, String remark) {
			this.record = record;
			this.remark = remark;
		}

		@Override
		public void onRequest(Request request) {
			if (canContinue()) {
				showBaseLoadingDialog();
			}
		}

		@Override
		public void onResponse(ResponseEntity<Boolean> response) {
			if (!canContinue()) {
				return;
			}
			hideBaseLoadingDialog();
			String errorTip = "";
			if (response != null && response.isSuccess()) {
				if (Boolean.TRUE.equals(response.getResult())) {
					showBaseToast(R.string.contact_remark_success);
				} else {
					errorTip = getString(R.string.contact_remark_fail, errorTip);
					showBaseToast(errorTip, Toast.LENGTH_SHORT);
				}
			} else {
				errorTip = getString(R.string.contact_remark_fail,
						response == null ? "" : response.getErrorTip());
				showBaseToast(errorTip, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(LegolasException error) {
			if (!canContinue()) {
				return;
			}
			hideBaseLoadingDialog();

			String errorTip = getString(R.string.contact_remark_fail,
					LegolasHelper.getErrorReason(error));
			showBaseToast(errorTip, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 加入黑名单
	 *
	 */
	private class BlackListener implements OnRequestListener,
			OnResponseListener<ResponseEntity<Integer>>, OnErrorListener {

		/**
		 * Contact to remove from the adapter once the server confirms the blacklist.
		 */
		private ContactItemEntity record;

		private BlackListener(ContactItemEntity record) {
			this.record = record;
		}

		@Override
		public void onRequest(Request request) {
			// Shows the loading dialog only when canContinue() holds; the response and error
			// callbacks check the same condition before hiding it.
			if (!canContinue()) {
				return;
			}
			showBaseLoadingDialog();
		}

		@Override
		public void onResponse(ResponseEntity<Integer> response) {
			if (!canContinue()) {
				return;
			}
			hideBaseLoadingDialog();
			String errorTip = "";
			if (response != null && response.isSuccess()) {
				// Success here needs the result to equal 1; any other value, null included, shows
				// the removal-failed toast with an empty reason.
				if (Integer.valueOf(1).equals(response.getResult())) {
					adapter.remove(record);
					adapter.notifyDataSetChanged();
				} else {
					errorTip = getString(R.string.contact_remove_fail, "");
					showBaseToast(errorTip, Toast.LENGTH_SHORT);
				}
			} else {
				// Transport-level failure or a null response: the server's error tip, or an empty
				// string for null, is formatted into the failure message.
				errorTip = getString(R.string.contact_remove_fail,
						response == null ? "" : response.getErrorTip());
				showBaseToast(errorTip, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(LegolasException error) {
			if (!canContinue()) {
				return;
			}
			hideBaseLoadingDialog();

			// Errors from the request layer are turned into readable text by LegolasHelper before
			// being formatted into the same failure message.
			String errorTip = getString(R.string.contact_remove_fail,
					LegolasHelper.getErrorReason(error));
			showBaseToast(errorTip, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 删除好友
	 *
	 */
	private class RemoveListener implements OnRequestListener,
			OnResponseListener<ResponseEntity<Boolean>>, OnErrorListener {

		/**
		 * Contact to drop from the adapter once the server confirms the removal.
		 */
		private ContactItemEntity record;

		private RemoveListener(ContactItemEntity record) {
			this.record = record;
		}

		@Override
		public void onRequest(Request request) {
			if (!canContinue()) {
				return;
			}
			showBaseLoadingDialog();
		}

		@Override
		public void onResponse(ResponseEntity<Boolean> response) {
			if (!canContinue()) {
				return;
			}
			hideBaseLoadingDialog();
			String errorTip = "";
			if (response != null && response.isSuccess()) {
				// Only a TRUE result removes the row; FALSE or a null result shows the failure
				// toast. Like blacklisting, removal updates the list locally without reloading it.
				if (Boolean.TRUE.equals(response.getResult())) {
					adapter.remove(record);
					adapter.notifyDataSetChanged();
				} else {
					errorTip = getString(R.string.contact_remove_fail, "");
					showBaseToast(errorTip, Toast.LENGTH_SHORT);
				}
			} else {
				errorTip = getString(R.string.contact_remove_fail,
						response == null ? "" : response.getErrorTip());
				showBaseToast(errorTip, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(LegolasException error) {
			if (!canContinue()) {
				return;
			}
			hideBaseLoadingDialog();

			String errorTip = getString(R.string.contact_remove_fail,
					LegolasHelper.getErrorReason(error));
			showBaseToast(errorTip, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Shared by every page load: a first-page load shows the spinner in the empty view and hides
	 * the footer, while later pages show the spinner in the footer.
	 */
	private OnRequestListener requestListener = new OnRequestListener() {

		@Override
		public void onRequest(Request request) {
			logger.debug("load Contact page : {}, size : {}", form.getPage(),
					form.getSize());
			if (form.isFirstPage()) {
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyView.showLoading();
				mPageFooterView.hide();
			} else {
				mPageFooterView.showLoading();
			}
		}
	};

	private OnErrorListener errorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException error) {
			// Same split for errors. responseListener also calls this with null when a response is
			// unsuccessful or has no result, so those cases show the same error views.
			if (form.isFirstPage()) {
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyView.showResultError();
			} else {
				mPageFooterView.showError();
				// Step back to the last loaded page so a footer tap asks for the failed page again.
				form.setPage(form.getPage() - 1);
			}
		}

	};

	private OnResponseListener<ResponseEntity<PageEntity<ContactItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<ContactItemEntity>>>() {

		@Override
		public void onResponse(
				ResponseEntity<PageEntity<ContactItemEntity>> response) {
			// Nothing is updated unless canContinue() holds; otherwise the response is dropped.
			if (canContinue()) {
				if (response == null || !response.isSuccess()
						|| response.getResult() == null) {
					logger.error("onResponse has error : {}",
							response == null ? null : response.getErrorTip());
					errorListener.onError(null);
					return;
				}

				PageEntity<ContactItemEntity> page = response.getResult();
				// The page's own first-page flag, not the form's, decides clearing, so a first
				// page replaces the rows while later pages append to them.
				if (page.isFirstPage()) {
					adapter.clear();
				}
				// A page with no content leaves the rows as they are and shows the footer's empty
				// state.
				if (response.getResult().hasContent()) {
					adapter.addAll(response.getResult().getContent());
				} else {
					mPageFooterView.showEmpty();
				}

				// Every successful response resets hasNextPage, and the last page sets the footer
				// to the no-more text.
				if (!response.getResult().hasNextPage()) {
					hasNextPage = false;
					mPageFooterView.showResult(getString(R.string.loading_no_more));
				} else {
					hasNextPage = true;
				}

				// If no rows remain after merging, the footer is hidden and the empty state is
				// shown (tapping it reloads from the start page); otherwise the empty view is
				// hidden so the list shows.
				if (adapter.isEmpty()) {
					mPageFooterView.hide();

					mEmptyView.setVisibility(View.VISIBLE);
					mEmptyView.showResultEmpty();
				} else {
					mEmptyView.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Full refresh: clears the rows at once, resets page number and size to the defaults, then
	 * requests the first page through the same shared listeners.
	 */
	public void reloadData() {
		adapter.clear();
		form.setPage(PageForm.START_PAGE_NUM);
		form.setSize(PageForm.DEFAULT_PAGE_SIZE);
		IMApiV1.getContactList(form, requestListener, responseListener,
				errorListener);
	}

}
