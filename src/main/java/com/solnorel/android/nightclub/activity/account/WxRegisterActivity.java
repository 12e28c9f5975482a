/*
 * Completes a WeChat sign-in. It receives a WeChat authorization code as an extra and exchanges it
 * through WxApi for an openid and tokens. It then logs in to the app's own service with that
 * openid plus the current location. The steps are chained by callbacks: initAfterViews sends the
 * WeChat request, WxResponseListener sends the service login, and loginResponseListener either
 * stores the user and logs in to the chat server, or hands the code, openid and token to the phone
 * verification screen when the account has no WeChat binding. The token fields are written by the
 * first callback and read by the later ones, so they hold values only after the WeChat response
 * arrives.
 */
package com.solnorel.android.nightclub.activity.account;

import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.WxApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.common.WxResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AuthorizeEntity;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No views are bound from this layout; the activity only drives the request chain, the loading
 * dialog and toasts.
 */
@EActivity(R.layout.activity_none)
public class WxRegisterActivity extends BaseAppActivity {
    private static Logger logger = LoggerFactory.getLogger(WxRegisterActivity.class);
    /**微信的AppID*/
    public static final String WX_APPID = "YOUR_WX_APPID";
    /**微信的AppSercret*/
    public static final String WX_SECRET = "YOUR_WX_SECRET";
    /**
     * Fixed grant type sent with the code exchange, the value the WeChat OAuth token endpoint
     * takes for an authorization code.
     */
    public static final String GRANT_TYPE = "authorization_code";

    public static final String RESULTKEY_TELEPHONE = "key_telephone";
    public static final String RESULTKEY_WXCODE = "key_wxcode";
    public static final String RESULTKEY_VERIFY_KEY = "key_verify_key";
    public static final String RESULTKEY_INVITATION_CODE = "key_invitation_code";

    /**
     * Authorization code from the WeChat step; initAfterViews sends it without a check, and it is
     * forwarded again to the verification screen.
     */
    @Extra("wxcode")
    protected String wxcode;

    @Extra("showInvitation")
    protected boolean showInvitation;

    @Extra("title")
    protected String title;

    protected float latitude;//纬度
    protected float longitude;//经度
    protected int citycode;//城市代码
    protected String regcode;

    //获取wxapi返回值
    protected String access_token;
    protected String expires_in;
    protected String refresh_token;
    protected String openid;
    protected String scope;
    protected String telephone;

    private NightClubBaseApiV1 api;
    private WxApi wxapi;
    private NightClubServiceApiV3 ServiceApi3;
    private AppManager app;

    /**
     * Runs after extras are injected and before views, so all three API clients exist when
     * initAfterViews starts the request chain.
     */
    @AfterInject
    protected void initAfterInject() {
        api = getApi(NightClubBaseApiV1.class);
        wxapi = getApi(WxApi.class);
        ServiceApi3 = getApi(NightClubServiceApiV3.class);
    }

    @Override
    protected void initActionBarCustom(FrameLayout mLayoutBody) {
        super.initActionBarCustom(mLayoutBody);
        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {
        //使用微信登录
        Log.d("d", "值：" + "WX_APPID:" + WX_APPID + "wxcode:" + wxcode + "GRANT_TYPE:" + GRANT_TYPE);
        // The listener fields are set by their initializers when the object is built, so they are
        // non-null by the time this request is sent.
        wxapi.getWxReturn(WX_APPID, WX_SECRET, wxcode, GRANT_TYPE,null, WxResponseListener, WxErrorListener);
    }
    private OnResponseListener<WxResponseEntity> WxResponseListener = new OnResponseListener<WxResponseEntity>() {
        @Override
        public void onResponse(WxResponseEntity response) {
            // Responses arrive asynchronously; work goes on only while canContinue() returns true,
            // and otherwise the response is dropped without closing the activity.
            if (canContinue()) {
                Log.d("d","return");
                openid = response.getOpenid();
                access_token = response.getAccess_token();
                expires_in = response.getExpires_in();
                refresh_token = response.getRefresh_token();
                scope = response.getScope();
                Log.d("d", "值：" + "openid:"+openid+"expires_in:"+expires_in+"scope:"+scope);
                // Without an openid there is no identity to log in with, so the flow stops here
                // with a toast instead of calling the service with null.
                if (openid != null) {
                    latitude = (float)app.getInstance().getAppLocation().getLatitude();
                    longitude = (float)app.getInstance().getAppLocation().getLontitude();
                    // parseInt throws NumberFormatException if the stored city code is null or not
                    // numeric; for example "021" becomes 21.
                    citycode = Integer.parseInt(app.getInstance().getAppLocation().getCitycode());
                    Log.d("d", "值openid!=null："+"latitude:"+latitude+"longitude:"+longitude+"citycode:"+citycode);
                    // Second request: the service looks up the account for this openid, and the
                    // answer goes to loginResponseListener or LoginErrorListener.
                    ServiceApi3.WxLogin(openid, latitude, longitude, citycode, null,loginResponseListener, LoginErrorListener);
                } else {
                    hideBaseLoadingDialog();
                    showBaseToast("获取返回数据失败", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        }
    };
    private OnErrorListener WxErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException e) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast("获取返回数据失败", Toast.LENGTH_SHORT);
                finish();
            }
        }
    };
    //登陆
    private OnResponseListener<ResponseEntity<AuthorizeEntity>> loginResponseListener = new OnResponseListener<ResponseEntity<AuthorizeEntity>>() {
        @Override
        public void onResponse(ResponseEntity<AuthorizeEntity> response) {
            // Unlike the other callbacks, this one still closes the activity when canContinue() is
            // false.
            if (!canContinue()) {
                finish();
            }else {
                hideBaseLoadingDialog();

                if (response.isSuccess()) {

                    AuthorizeEntity authorizeEntity = response.getResult();

                    // The user is made current and saved before navigation, so the screens opened
                    // next see the signed-in user.
                    AppUser appUser = authorizeEntity.parseAppUser();

                    AppManager.getInstance().setCurrentUser(appUser);

                    AppManager.getInstance().saveCurrentUser();

                    finishSignin(appUser);

                } else{
                    // The unbound case is detected only by text: the error tip is formatted into
                    // signin_loading_fail and compared with one exact fixed string. Any other
                    // failure text shows a toast and closes the activity.
                    if (!"登陆失败 用户未绑定微信".equals(getString(R.string.signin_loading_fail, response.getErrorTip()))){
                        showBaseToast(getString(R.string.signin_loading_fail, response.getErrorTip()), Toast.LENGTH_SHORT);
                        finish();
                    }else {
                        // Unbound account: passes the code, openid and access token from the
                        // WeChat step, so the verification screen can carry on with the same
                        // WeChat identity.
                        Intent intent = new Intent(WxRegisterActivity.this,VerifyTelephoneActivityWx_.class);
                        intent.putExtra("wxcode",wxcode);
                        intent.putExtra("openid",openid);
                        intent.putExtra("accessToken",access_token);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
    };
    private OnErrorListener LoginErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException e) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                // LegolasHelper turns the network exception into reason text, which fills the same
                // failure message used for service errors.
                showBaseToast(getString(R.string.signin_loading_fail, LegolasHelper.getErrorReason(e)), Toast.LENGTH_SHORT);
                finish();
            }
        }
    };

    /**
     * Broadcasts the login action to any registered receiver, then returns RESULT_OK with the
     * original extras and closes.
     */
    private void signupSuccess(AppUser appUser) {
        showBaseToast(getString(R.string.signin_loading_success, appUser.getName()), Toast.LENGTH_LONG);
        Intent loginIntent = new Intent();
        loginIntent.setAction("com.solnorel.android.nightclub.appuser.login");
        sendBroadcast(loginIntent);
        setResult(RESULT_OK, getOriginalExtrasIntent());
        finish();
    }

    /**
     * The chat login is asynchronous, so setResult and goMainActivity run before it completes; a
     * chat failure only shows a toast and does not undo the app sign-in.
     */
    private void finishSignin(AppUser appUser) {
        showBaseToast(getString(R.string.signin_loading_success, appUser.getName()), Toast.LENGTH_LONG);
        loginChatServer(appUser);
        setResult(RESULT_OK, getOriginalExtrasIntent());
        goMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loginChatServer(AppUser appUser){
        //登录环信服务器
        Log.d("d","环信账号："+appUser.getEmChatUsername());
        // Uses the chat credentials carried by the app user. Both callbacks switch to the UI
        // thread with runOnUiThread before touching the activity.
        EMChatManager.getInstance().login(appUser.getEmChatUsername(), appUser.getEmChatPassword(), new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // By this point goMainActivity has normally already finished the activity,
                        // and a second finish() has no further effect.
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WxRegisterActivity.this, "登录聊天服务器失败："+message,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void goMainActivity() {
        this.finish();
        Intent i = new Intent(WxRegisterActivity.this, MainActivityV2_.class);
        // If a main activity is already in the task, the activities above it are cleared instead
        // of stacking a new one on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
