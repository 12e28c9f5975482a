/*
 * Lets the user write a comment on the item given by the tocid extra and submit it from the action
 * bar. The text field shows a live trimmed-length counter. Submit rejects blank text and otherwise
 * sends the trimmed text through serviceApi.tocComment. Three listeners follow that request:
 * pushRequestListener shows a loading dialog when it starts, and pushResponseListener hides it,
 * then either closes the keyboard and finishes on success or shows a failure toast.
 * pushErrorListener hides it, logs and toasts. Each listener acts only when canContinue() returns
 * true.
 */
package com.solnorel.android.nightclub.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.TocDetailItemEntity.TocReportItem;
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

@EActivity(R.layout.activity_toc_comment)
public class TocCommentActivity extends BaseAppActivity {

	private static Logger logger = LoggerFactory.getLogger(TocCommentActivity.class);

	@ViewById(R.id.et_input)
	protected EditText mEtInput;
	@ViewById(R.id.tv_text_lenght)
	protected TextView mTvTextLenght;
	
	@Extra
	protected int tocid;

	private NightClubServiceApiV2 serviceApi;

	/**
	 * Adds the up action and a right-hand submit text wired to submitListener.
	 */
	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		showActionBarLeftAsUp();
		showActionBarRightText(R.string.push_submit, submitListener);
	}

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		serviceApi = getApi(NightClubServiceApiV2.class);
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
	}

	/**
	 * Makes the system bars translucent, tints the status bar with the action bar color, and lets
	 * the decor view fit inside the bars.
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
	 * Runs on each text change. The counter is hidden when the field is empty but otherwise counts
	 * the trimmed text, so "  hi " shows 2 and a field of spaces only shows 0.
	 */
	@TextChange(R.id.et_input)
	protected void showInputLenght() {
		String text = mEtInput.getText().toString();
		if (TextUtils.isEmpty(text)) {
			mTvTextLenght.setVisibility(View.INVISIBLE);
		} else {
			mTvTextLenght.setVisibility(View.VISIBLE);
			mTvTextLenght.setText(getString(R.string.push_text_lenght, text.trim().length()));
		}
	}
	
	private View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String text=mEtInput.getText().toString();
			// Whitespace-only input counts as empty here, which matches the trimmed counter, and
			// only gets a toast.
			if (text.trim().length() <= 0) {
				showBaseToast("还是说点什么吧",  Toast.LENGTH_SHORT);
			} else {
				// The text is read again and trimmed, so leading and trailing spaces are not sent.
				serviceApi.tocComment(tocid, mEtInput.getText().toString()
						.trim(), pushRequestListener, pushResponseListener,
				pushErrorListener);
			}

		}
	};

	private OnResponseListener<ResponseEntity<TocReportItem>> pushResponseListener = new OnResponseListener<ResponseEntity<TocReportItem>>() {

		@Override
		public void onResponse(ResponseEntity<TocReportItem> response) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				// A null or unsuccessful response keeps the screen and its input, so the user can
				// submit again.
				if (response != null && response.isSuccess()) {
					closeKeyboard();
					finish();
				} else {
					Toast.makeText(TocCommentActivity.this, R.string.push_error_push_topic, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private OnRequestListener pushRequestListener = new OnRequestListener() {

		@Override
		public void onRequest(Request request) {
			if (canContinue()) {
				showBaseLoadingDialog(null, getString(R.string.push_loading_push_topic), null);
			}
		}
	};

	private OnErrorListener pushErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException exception) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				logger.error("回复失败了", exception);
				Toast.makeText(TocCommentActivity.this, R.string.push_error_push_topic, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
