/*
 * Lets a logged-in user withdraw wallet balance, which requires a bound Alipay account. On start
 * it loads the wallet, which fills the balance text and sets alipayBound. The withdraw button
 * checks the entered amount against that text and flag before sending the request, and a
 * successful withdraw reloads the wallet. While no account is bound, the bind row opens an input
 * dialog; an accepted phone number or email is sent to the server and, on success, is shown and
 * marks the account bound. A call dialog works the same as the one in WalletBillDetailsActivity.
 */
package com.solnorel.android.nightclub.activity.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.utils.Util;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.WalletEntity;
import com.solnorel.android.nightclub.widget.CustomProgressDialog;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activty_with_draw_cash)
public class WithdrawCashActivity extends BaseAppActivity {
	private AppManager app;
	private NightClubServiceApiV3 apiV3;
	/**
	 * Set from each wallet response, and set to true after a successful bind. It gates both
	 * withdrawing and opening the bind dialog, and stays false until the first wallet response
	 * arrives.
	 */
	private boolean alipayBound;
	/**
	 * Null until the first withdraw. Each withdraw replaces it with a new progress dialog that the
	 * cash listeners dismiss.
	 */
	private CustomProgressDialog dialog;
	@ViewById(R.id.tv_money)
	protected TextView mTvMoney;
	@ViewById(R.id.tv_cash)
	protected EditText mTvCash;
	@ViewById(R.id.tv_alipay_code)
	protected TextView mTvAlipayCode;
	@ViewById(R.id.tv_call)
	protected TextView mTvCall;
	/**
	 * Written on every confirm in the bind dialog, even when the input is rejected, and shown by
	 * BindResponseListener once the bind succeeds.
	 */
	private String alipayAccount;
	private String aliypay;

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		this.showActionBarLeftAsUp();
	}

	@AfterInject
	protected void initAfterInject() {
		app = AppManager.getInstance();
		apiV3 = getApi(NightClubServiceApiV3.class);
	}

	@AfterViews
	protected void initAfterViews() {
		// No progress dialog is shown here: the wallet loads in the background, and mTvMoney keeps
		// its layout text until the response arrives.
		if (app.hasLoginedUser()) {
			apiV3.getWallet(app.getCurrentUser().getOauthToken(), null,
					responseListener, errorListener);
		} else {
			showBaseToast("登录异常，请重新登录", Toast.LENGTH_SHORT);
		}
	}

	private void setTranslucentStatus() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.actionbar_bg);
		getWindow().getDecorView().setFitsSystemWindows(true);
	}

	/**
	 * Checks run in this order: empty amount, unbound Alipay, amount below 50, amount above
	 * balance. The balance is parsed back from the text set by responseListener, and the amount
	 * must be a whole number. For example, a balance of 80.00 rejects 100 and accepts 80, while 49
	 * is rejected before the balance is checked.
	 */
	@Click(R.id.bt_drawcash)
	protected void drawCash() {
		double money = Double.parseDouble(mTvMoney.getText().toString());
		if (TextUtils.isEmpty(mTvCash.getText())) {
			showBaseToast("请先输入你要提现的金额", Toast.LENGTH_SHORT);
		} else {
			int cash = Integer.parseInt(mTvCash.getText().toString());
			if (!alipayBound) {
				showBaseToast("请先绑定支付宝账户", Toast.LENGTH_SHORT);
			} else {
				if (cash < 50.0) {
					showBaseToast("提现金额必须超过50", Toast.LENGTH_SHORT);
				} else if (money < cash) {
					showBaseToast("提现金额必须大于账号余额", Toast.LENGTH_SHORT);
				} else {
					// The request is sent before the progress dialog is built. Both response
					// branches and ErrorListener dismiss it.
					apiV3.drawCash(app.getCurrentUser().getOauthToken(), cash,
							null, cashResponseListener, ErrorListener);
					dialog = new CustomProgressDialog(this,
							"正在加载中...",
							R.anim.frame2);
					dialog.show();
				}
			}
		}
	}

	@Click(R.id.ll_bind_alipay)
	protected void bindAlipay() {
		Log.d("d", "d:" + alipayBound);
		// Once an account is bound, the row only reports that fact; there is no path here to bind
		// a different account.
		if (!alipayBound) {
			showDialog();
		} else {
			showBaseToast("支付宝已绑定", Toast.LENGTH_SHORT);
		}

	}

	@Click(R.id.tv_call)
	protected void clickCall() {
		showDialogCall();
	}

	/**
	 * Handles both the first load and the reload after a withdraw.
	 */
	private OnResponseListener<ResponseEntity<WalletEntity>> responseListener = new OnResponseListener<ResponseEntity<WalletEntity>>() {
		@Override
		public void onResponse(ResponseEntity<WalletEntity> response) {
			if (canContinue()) {

				Log.d("d",
						response.getMessage() + ":" + response.getResultCode());
				if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
					WalletEntity entity = response.getResult();
					// The pattern always gives two decimals and at least one integer digit, so
					// 12.5 becomes 12.50 and 0.3 becomes 0.30. drawCash parses this text back into
					// the balance.
					DecimalFormat df = new DecimalFormat("######0.00");
					mTvMoney.setText("" + df.format(entity.getWallet()));
					alipayBound = entity.getAlipay();
					Log.d("d", "d" + entity.getAlipay());
					// Shows the bound account number, or the bind prompt text when no account is
					// bound.
					if (entity.getAlipay()) {
						mTvAlipayCode.setText(entity.getAlipayNumber());
					} else {
						mTvAlipayCode.setText("立即绑定");
					}
				} else {
					showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Used only for wallet loads, which never show a progress dialog, so there is nothing to
	 * dismiss.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			String errorReason = LegolasHelper.getErrorReason(error);
			showBaseToast("加载出错了," + errorReason,
					Toast.LENGTH_SHORT);
		}
	};
	private OnResponseListener<ResponseEntity> cashResponseListener = new OnResponseListener<ResponseEntity>() {
		@Override
		public void onResponse(ResponseEntity response) {
			if (canContinue()) {
				Log.d("d",
						response.getMessage() + ":" + response.getResultCode());
				// On success the wallet is fetched again so the balance and bound state reflect
				// the withdrawal. Failures show the server's error tip instead of its message.
				if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
					apiV3.getWallet(app.getCurrentUser().getOauthToken(), null,
							responseListener, errorListener);
					showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
					dialog.dismiss();
				} else {
					showBaseToast(response.getErrorTip(), Toast.LENGTH_SHORT);
					dialog.dismiss();
				}

			}
		}
	};

	// Shared by the withdraw and the bind requests; the progress dialog only exists after a withdraw
	private OnErrorListener ErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			String errorReason = LegolasHelper.getErrorReason(error);
			showBaseToast("出错了," + errorReason, Toast.LENGTH_SHORT);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};
	/**
	 * A failed bind leaves alipayBound unchanged, so the bind row can be tapped again.
	 */
	private OnResponseListener<ResponseEntity> BindResponseListener = new OnResponseListener<ResponseEntity>() {
		@Override
		public void onResponse(ResponseEntity response) {
			if (canContinue()) {
				Log.d("d",
						response.getMessage() + ":" + response.getResultCode());
				if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
					// alipayAccount holds the account last submitted from the bind dialog.
					mTvAlipayCode.setText(alipayAccount);
					alipayBound = true;
					showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
				} else {
					showBaseToast(response.getErrorTip(), Toast.LENGTH_SHORT);
				}

			}
		}
	};

	/**
	 * Replaces the dialog content with the input layout after show(). The value read on confirm
	 * comes from that layout's tv_content, not from the EditText passed to setView.
	 */
	private void showDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		EditText editText = new EditText(this);
		dialog.setView(editText);
		dialog.show();

		Window window = dialog.getWindow();

		window.setContentView(R.layout.inputdialog);
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		window.setWindowAnimations(R.style.AnimTop);

		Button btCancel = (Button) window.findViewById(R.id.bt_cancel);
		Button btConfirm = (Button) window.findViewById(R.id.bt_confirm);
		final EditText tvContent = (EditText) window
				.findViewById(R.id.tv_content);
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = tvContent.getText().toString().trim();
				alipayAccount = content;
				Log.d("d", "content" + content + Util.isMobileNO(content)
						+ Util.emailFormat(content));
				// Input that Util accepts as neither a mobile number nor an email keeps the dialog
				// open and shows a toast. Accepted input is sent, and the dialog closes without
				// waiting for the result.
				if (Util.isMobileNO(content) || Util.emailFormat(content)) {
					apiV3.bindAlipay(app.getCurrentUser().getOauthToken(),
							content, null, BindResponseListener, ErrorListener);
					dialog.cancel();
				} else {
					showBaseToast("请输入正确的手机号或者正确的邮箱",
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Same call confirmation as in the bill details screen. After show() the custom layout is
	 * installed at full width, and confirming starts an ACTION_CALL to the fixed number before the
	 * dialog closes.
	 */
	private void showDialogCall() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		Window window = dialog.getWindow();

		window.setContentView(R.layout.commondialog);
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		window.setWindowAnimations(R.style.AnimTop);

		Button btCancel = (Button) window.findViewById(R.id.bt_cancel);
		Button btConfirm = (Button) window.findViewById(R.id.bt_confirm);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);

		tvContent.setText("确定拨打夜嗨客服电话？");
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:000-00000000"));
				startActivity(intent);
				dialog.cancel();
			}
		});
		tvContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
}
