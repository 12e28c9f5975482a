/*
 * Changes the signed-in user's telephone number by using an SMS verification code. When the views
 * are ready, the title is set, the field is pre-filled from the device's line number, and a
 * receiver is registered that pulls a six-digit code out of incoming SMS into the code field
 * through a main-thread Handler. The send button validates the number and calls sendsms; a
 * successful reply stores a token and starts a once-per-second countdown that keeps the button
 * disabled. The next button sends that token, the code and the number to updateTelephone, and on
 * success the stored user's mobile is updated, a result is set and the main screen opens.
 * onDestroy stops the timer and unregisters the receiver.
 */
package com.solnorel.android.nightclub.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_verify_phone)
public class VerifyPhoneActivity extends BaseAppActivity {

	/**
	 * These result extra keys are also read by the signup screen when it handles its verification
	 * result.
	 */
	public static final String RESULTKEY_TELEPHONE = "key_telephone";
	public static final String RESULTKEY_VERIFY_KEY = "key_verify_key";
	public static final String RESULTKEY_INVITATION_CODE = "key_invitation_code";

	/**
	 * The timer ticks every 1000 ms, and the counter starts at 60, so the resend button stays
	 * disabled for about 60 seconds.
	 */
	private static final int STEP_WAIT = 1000;
	private static final int MAX_WAIT_TIME = 60;

	private static Logger logger = LoggerFactory
			.getLogger(VerifyPhoneActivity.class);

	@ViewById(R.id.btn_send_msg)
	protected Button mBtnSendMsg;
	@ViewById(R.id.et_telephone)
	protected EditText mEtTelephone;
	@ViewById(R.id.et_verify_code)
	protected EditText mEtVerifyCode;
	@ViewById(R.id.et_invitation_code)
	protected EditText mEtInvitationCode;

	@Extra("title")
	protected String title;
	@Extra("showInvitation")
	protected boolean showInvitation;
	@ViewById(R.id.img_confirm)
	protected ImageView ImgConfim;

	protected String telephone;

	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;
	/* 提取的字符串 */
	private String strContent;

	/**
	 * Matches exactly six digits that have no digit directly before or after them: in "code
	 * 123456." it finds 123456, while "1234567" gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private NightClubBaseApiV1 api;
	private NightClubServiceApiV3 serviceApi3;

	/**
	 * A new counter is created on each successful send, so a resend restarts the countdown at 60.
	 */
	private AtomicInteger timeWait = new AtomicInteger(MAX_WAIT_TIME);
	private Timer timer;
	private Handler handler;

	/**
	 * The token stays empty until a send succeeds, and goNext passes whatever value it holds at
	 * that moment, so sendsms must succeed before next is pressed.
	 */
	private String token = "";
	private EditText et;

	@AfterInject
	protected void initAfterInject() {
		api = getApi(NightClubBaseApiV1.class);
		serviceApi3 = getApi(NightClubServiceApiV3.class);
	}

	@Override
	protected void initActionBarCustom(FrameLayout bar) {
		super.initActionBarCustom(bar);
		showActionBarLeftAsUp();
	}

	@AfterViews
	protected void initAfterViews() {
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}

		// Pre-filling is best effort: getLine1Number may return null or throw, and any Throwable
		// is logged and ignored. A 14-character result is cut to its last 11 characters.
		String phone = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			phone = tm.getLine1Number();
			if ((phone != null) && (phone.length() > 11)) {
				phone = phone.substring(phone.length() - 11);
			}
		} catch (Throwable t) {
			logger.warn("get telephone fail.", t);
		}

		if (!TextUtils.isEmpty(phone)) {
			mEtTelephone.setText(phone);
		}

		/**
		 * 监听短信Start
		 * */
		handler = new Handler() {
			public void handleMessage(Message msg) {
				mEtVerifyCode.setText(strContent);
			}
		};

		filter2 = new IntentFilter();
		// 获取短信的Action
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The filter is given the highest integer priority before registration.
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();

				// The SMS_RECEIVED broadcast carries its raw PDUs under "pdus"; each PDU is turned
				// into one SmsMessage in the loop.
				Object[] pdus = (Object[]) bundle.get("pdus");

				for (Object pdu : pdus) {
					byte[] bytes = (byte[]) pdu;

					SmsMessage smsMessage = SmsMessage.createFromPdu(bytes);
					String message = smsMessage.getMessageBody();

					Log.d("logo", "message     " + message);

					// The confirm icon lights up for every received message, before any code is
					// found in it.
					ImgConfim.setImageResource(R.drawable.icon_confirm_light);

					// 发件人手机号
					String from = smsMessage.getOriginatingAddress();

					Log.d("logo", "from     " + from);

					// A code is extracted only when the sender address is non-empty; when several
					// messages hold codes, the last match ends up in strContent.
					if (!TextUtils.isEmpty(from)) {

						String code = patternCode(message);

						if (!TextUtils.isEmpty(code)) {
							strContent = code;

							// The message's what value is not read by handleMessage; the message
							// only triggers the text update.
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		// 注册广播
		registerReceiver(smsReceiver, filter2);

	}

	@Click(R.id.btn_next)
	protected void goNext() {
		telephone = mEtTelephone.getText().toString().trim();

		if (TextUtils.isEmpty(telephone) || !TextUtils.isDigitsOnly(telephone)) {
			showBaseToast(R.string.verify_telephone_send_telephone_error,
					Toast.LENGTH_LONG);
		} else {
			String verifyCode = mEtVerifyCode.getText().toString().trim();

			// This reads the same field as telephone; the trimmed value is sent as the new number.
			String newTelephone = mEtTelephone.getText().toString().trim();
			
			if (TextUtils.isEmpty(verifyCode)) {
				showBaseToast("验证码不能为空", Toast.LENGTH_SHORT);
			} else {
				// The token comes from the most recent successful sendsms response.
				serviceApi3.updateTelephone(token, verifyCode, newTelephone,
						verifyRequestListener, verifyResponseListener,
						verifyErrorListener);
			}
		}
	}

	// 把流转成string
	public static String getString(InputStream inputStream) {
		// Reads the whole stream as UTF-8, one line at a time, adding "\n" after every line
		// including the last, and returns what was read before any IOException. This static
		// overload takes an InputStream, so calls such as getString(R.string...) still resolve to
		// the Context method.
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private OnRequestListener sendRequestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request sent) {
			if (canContinue()) {
				// While a send is in flight the button is disabled and any old code is cleared, so
				// a stale code is not submitted with the new token.
				mBtnSendMsg.setText(R.string.verify_telephone_btn_sending);
				mBtnSendMsg.setEnabled(false);
				mEtVerifyCode.getText().clear();
			}
		}
	};

	private OnResponseListener<ResponseEntity<String>> sendResponseListener = new OnResponseListener<ResponseEntity<String>>() {

		@Override
		public void onResponse(ResponseEntity<String> response) {
			if (canContinue()) {
				// Success here is judged by the result code equalling CODE_SUCCESS, and the result
				// string is kept as the token for updateTelephone.
				if (response == null || response.getResultCode() != ResponseEntity.CODE_SUCCESS) {
					showSendFail();
				} else {

					token = response.getResult();

					timeWait = new AtomicInteger(MAX_WAIT_TIME);
					timer = new Timer();
					TimerTask timerTask1 = new TimerTask() {
						@Override
						public void run() {
							showSendAgain(timeWait.decrementAndGet());
						}
					};
					// With a delay of 0, the first tick runs at once and shows 59 (60
					// decremented), and then one tick runs per second.
					timer.schedule(timerTask1, 0, STEP_WAIT);
				}
			}
		}
	};

	private OnErrorListener sendErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				showSendFail();
			}
		}
	};

	@UiThread
	protected void showSendAgain(int time) {
		// When the counter reaches 0 the button is re-enabled without a number and the latest
		// timer is cancelled. Because this method is marked @UiThread, its view changes run on the
		// UI thread even when called from the Timer thread.
		if (time <= 0) {
			mBtnSendMsg.setEnabled(true);
			mBtnSendMsg.setText(getString(R.string.verify_telephone_btn_again,
					""));
			timer.cancel();
		} else {
			mBtnSendMsg.setEnabled(false);
			mBtnSendMsg.setText(getString(R.string.verify_telephone_btn_again,
					"(" + time + ")"));
		}
	}

	private void showSendFail() {
		showBaseToast(R.string.verify_telephone_send_fail, Toast.LENGTH_LONG);
		// On failure the button goes back to its resend label and is enabled, with no countdown.
		mBtnSendMsg.setText(getString(R.string.verify_telephone_btn_again, ""));
		mBtnSendMsg.setEnabled(true);
	}

	@Click(R.id.btn_send_msg)
	protected void sendAgain() {
		// This local variable shadows the field, so sending a code does not change the telephone
		// that verifySuccess saves.
		String telephone = mEtTelephone.getText().toString().trim();

		if (TextUtils.isEmpty(telephone) || !TextUtils.isDigitsOnly(telephone)) {
			showBaseToast(R.string.verify_telephone_send_telephone_error,
					Toast.LENGTH_LONG);
		} else {
			api.sendsms(telephone, sendRequestListener, sendResponseListener,
					sendErrorListener);
		}
	}

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			showBaseToast(R.string.verify_telephone_verify_cancel,
					Toast.LENGTH_LONG);
		}
	};

	private OnRequestListener verifyRequestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request sent) {
			if (canContinue()) {
				showBaseLoadingDialog(R.string.verify_telephone_verify_loading,
						cancelListener);
			}
		}
	};

	private OnResponseListener<ResponseEntity<String>> verifyResponseListener = new OnResponseListener<ResponseEntity<String>>() {

		@Override
		public void onResponse(ResponseEntity<String> response) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				if ((response != null) && (response.isSuccess())) {
					verifySuccess(response.getResult());
				} else {
					String error = (response != null) ? response.getMessage()
							: getString(R.string.verify_telephone_verify_error);
					showBaseToast(error, Toast.LENGTH_LONG);
				}

			}
		}
	};

	private OnErrorListener verifyErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				showBaseToast(R.string.verify_telephone_verify_error,
						Toast.LENGTH_LONG);
			}
		}
	};

	private void verifySuccess(String key) {
		showBaseToast("更换手机号成功", Toast.LENGTH_SHORT);
		// The new number is written into the stored current user and saved, so the change lasts
		// beyond this screen.
		AppManager.getInstance().getCurrentUser().setMobile(telephone);
		AppManager.getInstance().saveCurrentUser();
		
		Intent data = new Intent();
		data.putExtra(RESULTKEY_TELEPHONE, telephone);
		// The result is set for any caller, but the activity is not finished; the main screen is
		// started on top of it.
		setResult(RESULT_OK, data);
		
		Intent intent=new Intent(this, MainActivityV2_.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// This unregister pairs with the registerReceiver call in initAfterViews.
		unregisterReceiver(smsReceiver);
	}

	/**
	 * estimate match the string with the pattern
	 */
	private String patternCode(String patternContent) {
		// Null or empty text yields null; otherwise only the first six-digit match is returned, or
		// null if there is none.
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
}
