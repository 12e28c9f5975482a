/*
 * Registers an account from a phone number, an SMS verification code, a password and an optional
 * invitation code, sent together with the openid and access token passed in as extras. Sending a
 * code starts a one-second countdown on a Timer thread that keeps the send button disabled until
 * it reaches zero. An SMS receiver registered in initAfterViews pulls a standalone six-digit
 * number out of incoming messages and hands it to the main thread through a Handler, which fills
 * the code field. A successful registration stores the returned user, sends a login broadcast and
 * returns to the main screen. onDestroy cancels the timer and unregisters the receiver.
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
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.WxApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AuthorizeEntity;
import com.solnorel.android.nightclub.webapi.form.SignupWxForm;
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

@EActivity(value = R.layout.activity_signwx)
public class VerifyTelephoneActivityWx extends BaseAppActivity {
    public static final String RESULTKEY_TELEPHONE = "key_telephone";
    public static final String RESULTKEY_VERIFY_KEY = "key_verify_key";
    public static final String RESULTKEY_INVITATION_CODE = "key_invitation_code";
    public static final String RESULTKEY_WXCODE = "key_wxcode";
    /**
     * Chooses whether initAfterViews shows or hides the invitation code field; when it is hidden
     * the field stays empty and an empty invite code is submitted.
     */
    @Extra("showInvitation")
    protected boolean showInvitation;

    /**
     * Set by goNext from the trimmed phone field; sendAgain reads the field into its own local
     * instead.
     */
    protected String telephone;
    protected String regcode;
    @ViewById(R.id.et_telephone)
    protected EditText mEtTelephone;
    @ViewById(R.id.et_verify_code)
    protected EditText mEtVerifyCode;
    @ViewById(R.id.et_invitation_code)
    protected EditText mEtInvitationCode;
    @ViewById(R.id.et_password)
    protected EditText mEtPassword;
    @ViewById(R.id.btn_send_msg)
    protected Button mBtnSendMsg;

    /**
     * Copied unchanged into the registration form on every submit.
     */
    @Extra("openid")
    protected String openid;
    @Extra("accessToken")
    protected String accessToken;

    /**
     * Filled from the app location in goNext just before submitting.
     */
    protected int citycode;
    protected float latitude;
    protected float longitude;


    private static Logger logger = LoggerFactory.getLogger(VerifyTelephoneActivityWx.class);

    /**
     * STEP_WAIT is the timer period in milliseconds and MAX_WAIT_TIME the starting count. With
     * delay 0 the first tick runs at once and turns 60 into 59, so the button shows (59) straight
     * away; the 60th tick, about 59 seconds later, yields 0 and re-enables it.
     */
    private static final int STEP_WAIT = 1000;
    private static final int MAX_WAIT_TIME = 60;
    @Extra("title")
    protected String title;
    @Extra("wxcode")
    protected String wxcode;
    public static final String WX_APPID = "YOUR_WX_APPID";
    public static final String WX_SECRET = "YOUR_WX_SECRET";
    public static final String GRANT_TYPE = "authorization_code";

    /**
     * Decremented on the Timer thread and replaced with a fresh counter on each successful send,
     * so every countdown starts again from 60.
     */
    private AtomicInteger timeWait = new AtomicInteger(MAX_WAIT_TIME);


    /**
     * Holds the result string of the last successful send-code response.
     */
    private String token = "";


    private NightClubBaseApiV1 api;
    private AppManager app;
    private WxApi wxapi;

    /**
     * Creates the API clients before any view exists; api serves sendAgain and ServiceApi3 serves
     * goNext.
     */
    @AfterInject
    protected void initAfterInject() {
        api = getApi(NightClubBaseApiV1.class);
        wxapi = getApi(WxApi.class);
        ServiceApi3 = getApi(NightClubServiceApiV3.class);

    }

    private NightClubServiceApiV3 ServiceApi3;


    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {

        if (showInvitation) {
            mEtInvitationCode.setVisibility(View.VISIBLE);
        } else {
            mEtInvitationCode.setVisibility(View.GONE);
        }

        // Tries to prefill the SIM's line number. A longer value keeps only its last 11
        // characters, so a 14-character number with a 3-character prefix is cut to the final 11.
        // Any failure, including a denied permission, is logged and leaves the field empty.
        String phone = null;
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            phone = tm.getLine1Number();
            if (phone != null && phone.length() > 11) {
                phone = phone.substring(phone.length() - 11);
            }
        } catch (Throwable throwable) {
            logger.warn("get telephone fail.", throwable);
        }
        // Leaves the field untouched when no number was found or the lookup failed.
        if (!TextUtils.isEmpty(phone)) {
            mEtTelephone.setText(phone);
        }
        Log.d("d", "值：WX_APPID:" + WX_APPID + "wxcode:" + wxcode + "GRANT_TYPE:" + GRANT_TYPE);

        // Built here on the main thread. Message 1 copies strContent, which the receiver writes
        // just before sending the message, into the code field, so the view is only touched on the
        // main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mEtVerifyCode.setText(strContent);
                        break;
                }
            }
        };
        // Listens for the incoming-SMS broadcast at the highest priority, so this receiver sits
        // among the first receivers of that ordered broadcast.
        filter2 = new IntentFilter();
        filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter2.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each PDU is parsed and searched on its own, so the parts of a multi-part message
                // are matched separately.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    // 短信的内容
                    String message = sms.getMessageBody();
                    Log.d("logo", "message     " + message);
                    // 短信的发送号码
                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     " + from);

                    // Only messages with a non-empty sender address are scanned for a code.
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            // When several messages match, the last one processed wins.
                            strContent = code;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }

            }
        };
        // Paired with the unregisterReceiver call in onDestroy; the two must stay matched.
        registerReceiver(smsReceiver, filter2);
    }

    /**
     * Checks, in order, that the phone is non-empty and digits only, that the code is non-empty
     * and that the password is non-empty, stopping at the first failure with a toast. The
     * invitation code may be empty. It then reads the app location, fills the shared form and
     * calls wxRegister, whose outcome reaches the login listeners.
     */
    @Click(value = R.id.btn_signin)
    protected void goNext() {
        telephone = mEtTelephone.getText().toString().trim();
        if (TextUtils.isEmpty(telephone) || !TextUtils.isDigitsOnly(telephone)) {
            showBaseToast(R.string.verify_telephone_send_telephone_error, Toast.LENGTH_LONG);
        } else {

            String verifyCode = mEtVerifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                showBaseToast("验证码不能为空", Toast.LENGTH_SHORT);
            } else {
                String invitationCode = mEtInvitationCode.getText().toString().trim();

                Log.d("d", "值：" + telephone + "invitationCode:" + invitationCode + "wxcode:" + wxcode);

                String password = mEtPassword.getText().toString().trim();


                if (TextUtils.isEmpty(password)) {
                    showBaseToast(this.getString(R.string.signin_loading_fail, "密码不能为空."),
                            Toast.LENGTH_LONG);
                } else {
                    //定位
                    latitude = (float) (AppManager.getInstance().getAppLocation().getLatitude());
                    longitude = (float) (AppManager.getInstance().getAppLocation().getLontitude());
                    // Integer.parseInt throws NumberFormatException if the stored city code is
                    // null or not numeric.
                    citycode = Integer.parseInt(AppManager.getInstance().getAppLocation().getCitycode());


                    // The same form object is reused on every tap; each submit overwrites every
                    // field set here.
                    form.setTelephone(telephone);
                    form.setPassword(password);
                    form.setRegcode(verifyCode);
                    form.setOpenid(openid);
                    form.setAccessToken(accessToken);
                    form.setLatitude(latitude);
                    form.setLongitude(longitude);
                    form.setInvitecode(invitationCode);
                    Log.d("d", "telephone:" + telephone + "验证码:" + verifyCode + "openid:" + openid + "latitude:" + latitude + "longitude:" + longitude+"invitationCode:"+invitationCode);

                    ServiceApi3.wxRegister(form, loginRequestListener, loginResponseListener, loginErrorListener);
                }
            }
        }
    }

    protected SignupWxForm form = new SignupWxForm();


    /**
     * Opens the user agreement URL in the in-app web view through the "URL" extra.
     */
    @Click(R.id.tv_user_agreement)
    protected void clickAgreement() {
        Intent intent = new Intent(this, AppWebViewActivity_.class);
        intent.putExtra("URL", UrlManager.getInstance().agreement());
        startActivity(intent);
    }

    /**
     * Reads the whole stream as UTF-8 and appends "\n" after every line, so "a\r\nb" becomes
     * "a\nb\n". An IOException partway through returns whatever was read before it.
     */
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

    /**
     * Runs on the UI thread because the timer's task calls it from the Timer thread. A positive
     * count disables the button and shows it in brackets, such as "(42)"; zero or less re-enables
     * the button, clears the count and cancels the timer.
     */
    @UiThread
    protected void showSendAgain(int time) {
        if (time <= 0) {
            mBtnSendMsg.setEnabled(true);
            mBtnSendMsg.setText(this.getString(R.string.verify_telephone_btn_again, ""));
            timer.cancel();
        } else {
            mBtnSendMsg.setEnabled(false);
            mBtnSendMsg.setText(this.getString(R.string.verify_telephone_btn_again, "(" + time + ")"));
        }
    }

    /**
     * Resets the button so the user can ask for a new code; used for both a failed response and a
     * request error.
     */
    private void showSendFail() {
        showBaseToast(R.string.verify_telephone_send_fail, Toast.LENGTH_LONG);
        mBtnSendMsg.setText(this.getString(R.string.verify_telephone_btn_again, ""));
        mBtnSendMsg.setEnabled(true);
    }

    /**
     * Uses the same phone check as goNext, but keeps the number in a local, so the telephone field
     * is not updated here.
     */
    @Click(R.id.btn_send_msg)
    protected void sendAgain() {
        String telephone = mEtTelephone.getText().toString().trim();
        if (TextUtils.isEmpty(telephone) || !TextUtils.isDigitsOnly(telephone)) {
            showBaseToast(R.string.verify_telephone_send_telephone_error, Toast.LENGTH_LONG);
        } else {
            api.sendsms(telephone, sendRequestListener, sendResponseListener, sendErrorListener);
        }
    }

    private OnRequestListener sendRequestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            // Like every listener here, it does its view work only when canContinue() returns
            // true.
            if (canContinue()) {
                mBtnSendMsg.setText(R.string.verify_telephone_btn_sending);
                mBtnSendMsg.setEnabled(false);
                // Clears the previous code so an old value cannot be submitted with the new
                // request.
                mEtVerifyCode.getText().clear();
            }
        }
    };

    private OnResponseListener<ResponseEntity<String>> sendResponseListener = new OnResponseListener<ResponseEntity<String>>() {
        @Override
        public void onResponse(ResponseEntity<String> response) {
            if (canContinue()) {

                // A null response and any result code other than CODE_SUCCESS are both treated as
                // a failed send.
                if (response == null || response.getResultCode() != ResponseEntity.CODE_SUCCESS) {
                    showSendFail();
                } else {
                    token = response.getResult();
                    timeWait = new AtomicInteger(MAX_WAIT_TIME);
                    // 每秒倒计时一次，结束后允许重新发送
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            showSendAgain(timeWait.decrementAndGet());
                        }
                    };
                    timer.schedule(task, 0, STEP_WAIT);
                }
            }
        }
    };
    private OnErrorListener sendErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            if (canContinue()) {
                showSendFail();
            }
        }
    };
    /**
     * Passed to the registration loading dialog; on cancel it only shows a toast.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            showBaseToast(R.string.verify_telephone_verify_cancel, Toast.LENGTH_LONG);
        }
    };

    private OnRequestListener loginRequestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            if (canContinue()) {
                // Shows the loading dialog, which can be cancelled, while wxRegister is in flight.
                showBaseLoadingDialog(R.string.signup_loading, cancelListener);
            }
        }
    };

    private OnResponseListener<ResponseEntity<AuthorizeEntity>> loginResponseListener = new OnResponseListener<ResponseEntity<AuthorizeEntity>>() {
        @Override
        public void onResponse(ResponseEntity<AuthorizeEntity> response) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                // On success the parsed user becomes the current user and is saved before
                // finishSignin broadcasts the login.
                if (response != null && response.isSuccess()) {
                    AuthorizeEntity entity = response.getResult();
                    AppUser user = entity.parseAppUser();
                    AppManager.getInstance().setCurrentUser(user);
                    AppManager.getInstance().saveCurrentUser();
                    finishSignin(user);

                } else {
                    // With a null response the message is formatted with an empty reason.
                    showBaseToast(VerifyTelephoneActivityWx.this.getString(R.string.signup_loading_fail,
                            response != null ? response.getErrorTip() : ""), Toast.LENGTH_LONG);
                }
            }
        }
    };

    private OnErrorListener loginErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            if (canContinue()) {
                // Hides the dialog first so the error toast is not left behind an open loading
                // dialog.
                hideBaseLoadingDialog();
                showBaseToast(VerifyTelephoneActivityWx.this.getString(R.string.signup_loading_fail,
                        LegolasHelper.getErrorReason(exception)), Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Same toast and broadcast as finishSignin, but it only finishes this screen instead of
     * returning to the main screen.
     */
    private void signupSuccess(AppUser user) {
        showBaseToast(this.getString(R.string.signin_loading_success, user.getName()),
                Toast.LENGTH_LONG);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solnorel.android.nightclub.appuser.login");
        sendBroadcast(broadcastIntent);
        setResult(RESULT_OK, getOriginalExtrasIntent());
        finish();
    }

    /**
     * Shows a welcome toast with the user's name, broadcasts the login action, sets RESULT_OK with
     * the extras this screen was started with, then goes to the main screen.
     */
    private void finishSignin(AppUser user) {
        showBaseToast(this.getString(R.string.signin_loading_success, user.getName()),
                Toast.LENGTH_LONG);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solnorel.android.nightclub.appuser.login");
        sendBroadcast(broadcastIntent);

        setResult(RESULT_OK, getOriginalExtrasIntent());
        goMainActivity();
    }


    private Timer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops further ticks, which would otherwise keep posting button updates after
        // the screen is gone; the field is null until a send has succeeded.
        if (timer != null) {
            timer.cancel();
        }
        unregisterReceiver(smsReceiver);
    }


//    sms verify start

    private IntentFilter filter2;
    private BroadcastReceiver smsReceiver;
    private Handler handler;
    private EditText et;
    private String strContent;

    /**
     * Compiles patternCoder on every call and returns the first match, or null for empty text or
     * no match.
     */
    private String patternCode(String patternContent) {
        if (!TextUtils.isEmpty(patternContent)) {
            // The lookarounds reject digits that belong to a longer run: in "ref 1234567, code
            // 654321" the seven-digit run is skipped and 654321 is returned.
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return null;
    }

    // 匹配独立的6位数字验证码
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
//    sms verify end

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Finishes this screen before starting the main one.
     */
    public void goMainActivity() {
        this.finish();
        // 清除栈中主界面之上的界面并回到主界面
        Intent intent = new Intent(VerifyTelephoneActivityWx.this, MainActivityV2_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        VerifyTelephoneActivityWx.this.startActivity(intent);
    }
}
