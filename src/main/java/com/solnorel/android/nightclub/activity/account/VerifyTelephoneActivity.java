/*
 * Runs the phone verification screen, which returns a verification key to its caller when a code
 * sent by SMS checks out. The user enters or gets a prefilled phone number, and sendAgain asks the
 * server to send a code. A successful send response stores the token and the number it belongs to,
 * then starts a countdown that keeps the send button disabled. goNext checks the code against that
 * token and number through the verify listeners, and verifySuccess passes back the key, number and
 * invitation code. A receiver registered after the views are ready copies a six-digit code from
 * incoming SMS into the code field; onDestroy unregisters it and stops the countdown.
 */
package com.solnorel.android.nightclub.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV1;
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

@EActivity(R.layout.activity_verify_telephone)
public class VerifyTelephoneActivity extends BaseAppActivity {
    private static Logger logger = LoggerFactory.getLogger(VerifyTelephoneActivity.class);

    /**
     * Keys of the extras that verifySuccess puts into the result Intent for the calling activity.
     */
    public static final String RESULTKEY_VERIFY_KEY = "key_verify_key";
    public static final String RESULTKEY_TELEPHONE = "key_telephone";
    public static final String RESULTKEY_INVITATION_CODE = "key_invitation_code";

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
    /**
     * When true the invitation-code field is shown; otherwise it is removed from the layout.
     */
    @Extra("showInvitation")
    protected boolean showInvitation;

    /**
     * Filled by goNext from the input field and returned by verifySuccess, so it always holds the
     * number that was verified.
     */
    protected String telephone;

    private NightClubBaseApiV1 api;

    //发送验证码的 token
    private String token = "";
    //发送验证码请求中的号码，以及 token 对应的号码
    private String sendingTelephone;
    /**
     * Set only when a send succeeds, by copying sendingTelephone. If the user edits the number
     * afterwards, goNext refuses to verify until a new send succeeds for the new number.
     */
    private String tokenTelephone;
    /**
     * Matches exactly six digits that are not next to other digits: "code 123456." yields 123456,
     * while "1234567" yields nothing.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    private AtomicInteger timeWait = new AtomicInteger(MAX_WAIT_TIME);
    private static final int MAX_WAIT_TIME = 60; //60s 倒数时间
    /**
     * Tick period in milliseconds. The first tick runs at once and decrements 60 to 59, so the
     * button shows "(59)" and is enabled again after about 59 seconds.
     */
    private static final int STEP_WAIT = 1000;

    @AfterInject
    protected void initAfterInject() {
        // The API is fetched after injection, so it is ready before any click handler can run.
        api = getApi(NightClubBaseApiV1.class);
    }

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);

        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        if (showInvitation) {
            mEtInvitationCode.setVisibility(View.VISIBLE);
        } else {
            mEtInvitationCode.setVisibility(View.GONE);
        }

        String phone = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phone = tm.getLine1Number();
            // Keeps only the last 11 characters: a 14-character value drops its first three
            // characters, such as a country prefix.
            if (phone != null && phone.length() > 11) {
                phone = phone.substring(phone.length() - 11);
            }
        } catch (Throwable t) {
            logger.warn("get telephone fail.", t);
        }

        if (!TextUtils.isEmpty(phone)) {
            mEtTelephone.setText(phone);
        }

        //自动填充验证码
        initAutoFillCode();
    }

    @Click(R.id.btn_verifyTo_next)
    protected void goNext() {
        telephone = mEtTelephone.getText().toString().trim();
        if (TextUtils.isEmpty(telephone) || !TextUtils.isDigitsOnly(telephone)) {
            showBaseToast(R.string.verify_telephone_send_telephone_error, Toast.LENGTH_LONG);
            return;
        }

        String verifyCode = mEtVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showBaseToast("验证码不能为空", Toast.LENGTH_SHORT);
            return;
        }

        // Blocks a code from being checked against a number other than the one it was sent to.
        // This also covers the case where no send has succeeded yet, because tokenTelephone is
        // then null.
        if (!telephone.equals(tokenTelephone)) {
            showBaseToast("手机号与接收验证码的号码不一致", Toast.LENGTH_LONG);
            return;
        }

        // The token from the send response ties this check to that send; the outcome arrives
        // through the three verify listeners.
        api.verifysms(token, verifyCode, this.verifyRequestListener,
                this.verifyResponseListener, this.verifyErrorListener);
    }

    @Click(R.id.tv_agreement)
    protected void clickAgreement() {
        Intent intent = new Intent(this, AppWebViewActivity_.class);
        UrlManager.getInstance();
        intent.putExtra("URL", UrlManager.agreement());
        startActivity(intent);
    }

    @Click(R.id.btn_send_msg)
    protected void sendAgain() {
        String telephone = mEtTelephone.getText().toString().trim();
        if (TextUtils.isEmpty(telephone) || !TextUtils.isDigitsOnly(telephone)) {
            showBaseToast(R.string.verify_telephone_send_telephone_error, Toast.LENGTH_LONG);
            return;
        }

        // Recorded before the request; it becomes tokenTelephone only on success, so a failed send
        // keeps the previous token and number pair.
        sendingTelephone = telephone;
        api.sendsms(telephone, this.sendRequestListener, this.sendResponseListener, this.sendErrorListener);
    }

    /**
     * An empty invitation field is still returned, as an empty string. finish() closes the screen
     * with RESULT_OK.
     */
    private void verifySuccess(String verifyKey) {
        Intent data = new Intent();
        data.putExtra(RESULTKEY_VERIFY_KEY, verifyKey);
        data.putExtra(RESULTKEY_TELEPHONE, telephone);

        String invitationCode = mEtInvitationCode.getText().toString().trim();
        data.putExtra(RESULTKEY_INVITATION_CODE, invitationCode);

        setResult(RESULT_OK, data);
        finish();
    }

    private OnRequestListener sendRequestListener = new OnRequestListener() {

        @Override
        public void onRequest(Request request) {
            if (canContinue()) {
                // Disables the button and clears any old code while the send request is in flight.
                mBtnSendMsg.setText(R.string.verify_telephone_btn_sending);
                mBtnSendMsg.setEnabled(false);
                mEtVerifyCode.getText().clear();
            }
        }
    };

    private OnResponseListener<ResponseEntity<String>> sendResponseListener =
            new OnResponseListener<ResponseEntity<String>>() {

                @Override
                public void onResponse(ResponseEntity<String> response) {
                    if (canContinue()) {
                        // A null response or a non-success code restores the button through
                        // showSendFail, and the stored token is left as it was.
                        if (response == null || response.getResultCode() != ResponseEntity.CODE_SUCCESS) {
                            showSendFail();
                        } else {
                            token = response.getResult();
                            tokenTelephone = sendingTelephone;
                            if (response.getOther() != null) {
                                // A value in the response's other field overwrites whatever the
                                // user typed in the invitation field.
                                mEtInvitationCode.setText("" + response.getOther());
                            }
                            // Each successful send starts a fresh 60-step countdown on a new
                            // Timer.
                            timeWait = new AtomicInteger(MAX_WAIT_TIME);
                            timer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // This runs on the timer thread; showSendAgain is @UiThread,
                                    // so the button change happens on the main thread.
                                    showSendAgain(timeWait.decrementAndGet());
                                }
                            };
                            timer.schedule(timerTask, 0, STEP_WAIT);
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

    private Timer timer;

    @UiThread
    protected void showSendAgain(int time) {
        // At zero the button is enabled again and the timer is cancelled, so no more ticks arrive.
        if (time <= 0) {
            mBtnSendMsg.setEnabled(true);
            mBtnSendMsg.setText(getString(R.string.verify_telephone_btn_again, ""));
            timer.cancel();
        } else {
            mBtnSendMsg.setEnabled(false);
            mBtnSendMsg.setText(getString(R.string.verify_telephone_btn_again, "(" + time + ")"));
        }
    }

    /**
     * Puts the button back to its resend state so the user can try again at once, with no
     * countdown.
     */
    private void showSendFail() {
        showBaseToast(R.string.verify_telephone_send_fail, Toast.LENGTH_LONG);
        mBtnSendMsg.setText(getString(R.string.verify_telephone_btn_again, ""));
        mBtnSendMsg.setEnabled(true);
    }

    /**
     * Only shows a toast when the user cancels the loading dialog.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            showBaseToast(R.string.verify_telephone_verify_cancel, Toast.LENGTH_LONG);
        }
    };

    private OnRequestListener verifyRequestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            if (canContinue()) {
                showBaseLoadingDialog(R.string.verify_telephone_verify_loading, cancelListener);
            }
        }
    };

    private OnResponseListener<ResponseEntity<String>> verifyResponseListener =
            new OnResponseListener<ResponseEntity<String>>() {
                @Override
                public void onResponse(ResponseEntity<String> response) {
                    if (canContinue()) {
                        hideBaseLoadingDialog();
                        // Success here is judged by isSuccess(), while the send response compares
                        // getResultCode() with CODE_SUCCESS.
                        if (response != null && response.isSuccess()) {
                            verifySuccess(response.getResult());
                        } else {
                            showBaseToast(R.string.verify_telephone_verify_fail, Toast.LENGTH_LONG);
                        }
                    }
                }

            };

    private OnErrorListener verifyErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast(R.string.verify_telephone_verify_error, Toast.LENGTH_LONG);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer field is null until a send has succeeded; cancelling it stops ticks from
        // reaching a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        unregisterReceiver(smsReceiver);
    }

    private String strContent;
    private EditText et;

    private void initAutoFillCode() {
        // The handler is created on the thread that runs initAfterViews. The receiver stores the
        // code in strContent and then posts a message, and the handler copies that code into the
        // field.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mEtVerifyCode.setText(strContent);
            }

        };
        filter2 = new IntentFilter();
        filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Asks for the highest priority among receivers of this broadcast.
        filter2.setPriority(Integer.MAX_VALUE);

        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each raw PDU is parsed on its own, so a message split into parts is searched
                // part by part and the last part with a match wins.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    String message = sms.getMessageBody();
                    Log.d("logo", "message     length=" + (message == null ? 0 : message.length()));

                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     " + from);
                    // Only messages with a sender address are searched for a code.
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            strContent = code;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        };
        registerReceiver(smsReceiver, filter2);
    }

    private Handler handler;
    private IntentFilter filter2;
    private BroadcastReceiver smsReceiver;

    private String patternCode(String patternContent) {
        if (TextUtils.isEmpty(patternContent)) {
            return null;
        }
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(patternCoder);
        Matcher matcher = p.matcher(patternContent);
        if (matcher.find())
            return matcher.group();
        return null;
    }

    /*输入流转换成String的方法*/
    public static String getString(InputStream inputStream) {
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
}
