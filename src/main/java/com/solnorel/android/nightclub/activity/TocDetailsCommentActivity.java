/*
 * Lets the user post a text comment on the item whose id arrives as the tocid extra, then closes
 * the screen once the server accepts it. Each text change shows or hides the send button. A click
 * re-checks the trimmed text and hands it to serviceApi.tocComment with three listeners. The
 * request listener raises a loading dialog, and the response and error listeners both dismiss it.
 * They then either finish the activity or show a failure toast, each guarded by canContinue().
 */
package com.solnorel.android.nightclub.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.view.TocDetailHeadView;
import com.solnorel.android.nightclub.view.TocDetailHeadView_;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.TocDetailItemEntity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_toc_details_comment)
public class TocDetailsCommentActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory.getLogger(TocDetailsCommentActivity.class);

	@ViewById(R.id.et_input)
	protected EditText mEtInput;
	@ViewById(R.id.et_sendmessage)
	protected EditText mEtSendMess;
	@ViewById(R.id.tv_text_lenght)
	protected TextView mTvTextLenght;
	@ViewById(R.id.btn_msg_input_mode_voice)
	protected Button mBtInputVoice;
	@ViewById(R.id.btn_more_msg_type)
	protected Button mBtMore;
	@ViewById(R.id.btn_msg_send)
	protected Button mBtSend;

	/**
	 * Id sent unchanged with every comment; it is injected from the launching Intent's extras.
	 */
	@Extra
	protected int tocid;

	protected TocDetailHeadView tocHeadView;

	private NightClubServiceApiV2 serviceApi;

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		showActionBarLeftAsUp();
	}

	private void setTranslucentStatus() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.actionbar_bg);
		getWindow().getDecorView().setFitsSystemWindows(true);
	}

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		// The API is obtained after injection and before views are bound, so serviceApi is ready
		// before any click can reach submitListener.
		this.serviceApi = getApi(NightClubServiceApiV2.class);
		tocHeadView = TocDetailHeadView_.build(this);
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		// Sending is wired in code here; the voice and extra-type buttons are hidden, leaving
		// typed text as the only input.
		mBtSend.setOnClickListener(submitListener);
		mBtMore.setVisibility(View.GONE);
		mBtInputVoice.setVisibility(View.GONE);
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String input = mEtSendMess.getText().toString();
			// The send button appears for any non-empty text, including spaces, so "   " trims to
			// length 0 here and only a toast is shown, with no request sent.
			if (input.trim().length() <= 0) {
				showBaseToast("还是说点什么吧", Toast.LENGTH_SHORT);
			} else {

				// The trimmed text is posted, so "  hi " is sent as "hi".
				serviceApi.tocComment(tocid, mEtSendMess.getText().toString().trim(), pushRequestListener,
						pushResponseListener, pushErrorListener);
			}
		}
	};

	@TextChange(R.id.et_sendmessage)
	protected void showInputLenght() {
		// Runs on every edit of et_sendmessage; the send button stays GONE while the field is
		// empty and becomes VISIBLE as soon as it holds one character.
		String input = mEtSendMess.getText().toString();
		if (TextUtils.isEmpty(input)) {
			mBtSend.setVisibility(View.GONE);
		} else {
			mBtSend.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private OnResponseListener<ResponseEntity<TocDetailItemEntity.TocReportItem>> pushResponseListener = new OnResponseListener<ResponseEntity<TocDetailItemEntity.TocReportItem>>() {
		@Override
		public void onResponse(ResponseEntity<TocDetailItemEntity.TocReportItem> response) {
			// When canContinue() is false all UI work in this callback is skipped.
			if (canContinue()) {
				hideBaseLoadingDialog();
				// A null or unsuccessful response keeps the screen open with the typed text so the
				// user can retry; only success closes the keyboard and finishes.
				if (response == null || !response.isSuccess()) {
					Toast.makeText(TocDetailsCommentActivity.this, R.string.push_error_push_topic, Toast.LENGTH_LONG)
							.show();
				} else {
					closeKeyboard();
					finish();
				}
			}
		}
	};

	private OnRequestListener pushRequestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request sent) {
			if (canContinue()) {
				showBaseLoadingDialog(null, getString(R.string.push_loading_push_topic), null);
			}
		}
	};

	private OnErrorListener pushErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException e) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				// A request failure logs the exception and shows the same toast as a rejected
				// response.
				logger.error("回复失败了", e);

				Toast.makeText(TocDetailsCommentActivity.this, R.string.push_error_push_topic, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
