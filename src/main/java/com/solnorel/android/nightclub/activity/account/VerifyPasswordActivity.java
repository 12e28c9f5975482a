/*
 * Checks the current user's password before the telephone number can be changed. A click on the
 * next button reads the user's OAuth token from AppManager, wraps the trimmed password in an
 * RSAPassword and calls checkPassword. The request listener shows a loading dialog, and the
 * response and error listeners hide it and either open the telephone change screen or show a
 * toast. This activity is not finished on success, so it stays on the back stack under the
 * telephone screen.
 */
package com.solnorel.android.nightclub.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.form.Password;
import com.solnorel.android.nightclub.webapi.form.RSAPassword;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 更换手机时验证密码
 * 
 */
@EActivity(R.layout.activity_verify_password)
public class VerifyPasswordActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory
			.getLogger(VerifyPasswordActivity.class);

	@ViewById(R.id.et_password)
	protected TextView mTvPassword;

	private NightClubServiceApiV3 serviceApi3;
	private AppManager app;
	/**
	 * The token and password are rebuilt on every click from the current user and the text field,
	 * so they always reflect the latest input.
	 */
	private String token;
	private Password password;

	@AfterInject
	protected void initAfterInject() {
		serviceApi3 = getApi(NightClubServiceApiV3.class);
		app = AppManager.getInstance();
	}

	@Override
	protected void initActionBarCustom(FrameLayout bar) {
		super.initActionBarCustom(bar);
		showActionBarLeftAsUp();
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
	}

	@Click(R.id.btn_next)
	protected void clickNext() {
		// A current user must already be signed in; the token comes from that user's stored OAuth
		// token.
		token = app.getCurrentUser().getOauthToken();
		password = new RSAPassword(mTvPassword.getText().toString().trim());
		serviceApi3.checkPassword(token, password, requestListener,
				responseListener, errorListener);
	}

	private OnRequestListener requestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request sent) {
			// The dialog is shown only when canContinue() returns true, and it uses cancelListener
			// as its dismiss handler.
			if (canContinue()) {
				showBaseLoadingDialog(R.string.verify_telephone_verify_loading,
						cancelListener);
			}
		}
	};

	private OnResponseListener<ResponseEntity<String>> responseListener = new OnResponseListener<ResponseEntity<String>>() {

		@Override
		public void onResponse(ResponseEntity<String> response) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				// There are three outcomes: success opens the next screen, a failed response shows
				// the server's own message, and a null response shows a generic verification
				// error.
				if ((response != null) && (response.isSuccess())) {
					verifySuccess();
				} else if (response != null) {
					String error = response.getMessage();
					showBaseToast(error, Toast.LENGTH_LONG);
				} else {
					showBaseToast(R.string.verify_password_verify_error,
							Toast.LENGTH_LONG);
				}
			}
		}
	};

	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				showBaseToast(R.string.verify_password_verify_error,
						Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * Cancelling the dialog only shows a toast, because no Request handle is kept in this class.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			showBaseToast(R.string.verify_telephone_verify_cancel,
					Toast.LENGTH_LONG);
		}
	};

	/**
	 * This starts the telephone change screen without finishing this one, so going back returns to
	 * the password check.
	 */
	private void verifySuccess() {
		showBaseToast("验证密码成功", Toast.LENGTH_SHORT);
		Intent intent = new Intent(this, VerifyPhoneActivity_.class);
		startActivity(intent);

	}
}
