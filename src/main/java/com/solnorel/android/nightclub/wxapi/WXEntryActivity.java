/*
 * Handles the WeChat SDK callback that returns to the app after an authorization or share request.
 * onCreate creates the IWXAPI handle and passes it the launch intent, and onNewIntent does the
 * same for a re-delivered intent; the SDK then reports back through onReq or onResp. For an
 * authorization with ERR_OK, the returned state string chooses between binding the code to the
 * signed-in user through the service API and forwarding the code to the registration screen. Other
 * authorization results, and all share results, show a toast and close. The bind reply goes to the
 * response or error listener, which update the shared AppManager user and bound flag.
 */
package com.solnorel.android.nightclub.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.account.WxRegisterActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.WxApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AuthorizeEntity;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

public class WXEntryActivity extends BaseAppActivity implements
        IWXAPIEventHandler {


    public final static String WX_APPID = "WX_APP_ID_PLACEHOLDER";
    public static final String WX_SECRET = "WX_SECRET_PLACEHOLDER";
    public static final String GRANT_TYPE = "authorization_code";
    protected String openid;
    protected String scope;
    protected String access_token;
    protected String refresh_token;
    protected String expires_in;
    private String wxcode;
    protected float latitude;
    protected float longitude;
    protected int citycode;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * 微信开放平台的 APP ID
     */
    private static final String APPID = "WX_APP_ID_PLACEHOLDER";

    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    private IWXAPI api;
    private WxApi wxapi;
    private NightClubBaseApiV2 baseApi;
    /**
     * Set in the field initializer rather than in onCreate, so it is ready before handleIntent can
     * lead to onResp and the bind call.
     */
    private NightClubServiceApiV3 serviceAPi3 = getApi(NightClubServiceApiV3.class);

    private Request request;
    private String token;
    /**
     * Shared singleton: the bind flow reads the current user's OAuth token from it and writes the
     * new user and bound flag back to it.
     */
    private AppManager app = AppManager.getInstance(); // 管理静态数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseApi = getApi(NightClubBaseApiV2.class);

        // The third argument turns off the SDK's signature check for this handle.
        api = WXAPIFactory.createWXAPI(this, APPID, false);
        // Hands the launch intent to the SDK, which decodes it and calls onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
        wxapi = this.getApi(WxApi.class);
    }

    @Override
    public void onReq(BaseReq req) {

        Toast.makeText(this, "WXEntryActivity onReq:" + req, Toast.LENGTH_LONG)
                .show();

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only used to hold the toast text in the non-OK branches.
        String result = "";
        // 1: 授权登录/绑定
        if (resp.getType() == 1) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast assumes a type-1 response is always a SendAuth.Resp; the code is a
                    // one-time value that the server exchanges, not a token.
                    String code = ((SendAuth.Resp) resp).code; // 微信给予code
                    String state = ((SendAuth.Resp) resp).state; // 用来定义谁要去调用微信
                    wxcode = code;

                    // The state is the value set when the request was started. The two checks are
                    // independent, so a state matching neither value takes no action in this
                    // branch.
                    if (state.equals("wechat_bind")) { // 绑定


                        // Assumes a user is already signed in; the bind call authenticates with
                        // that user's OAuth token.
                        this.token = app.getCurrentUser().getOauthToken();
                        // The third argument is passed as null. The reply arrives in
                        // wxBlindResponseListener, or in errorListener on failure.
                        serviceAPi3.WxBind(token, code, null,
                                wxBlindResponseListener, errorListener);


                    }
                    if (state.equals("wechat_login")) { // 登录


                        // Login does not call the server here: the code is handed to the
                        // registration screen under the "wxcode" extra, and this callback activity
                        // closes.
                        Intent intent = new Intent(WXEntryActivity.this,
                                WxRegisterActivity_.class);
                        intent.putExtra("wxcode", wxcode);
                        startActivity(intent);
                        finish();

                    }


                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "发送取消";
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "发送被拒绝";
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    result = "发送返回";
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        } else if (resp.getType() == 2) { // 2: 分享
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this, "分享成功!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "分享取消!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "发送被拒绝";
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    result = "发送返回";
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new one, not the launch
        // intent.
        setIntent(intent);
        api.handleIntent(intent, this);
        // Closes right after the hand-off, so nothing here waits for a later result.
        finish();
    }

    /**
     * After canContinue() fails, this returns without hiding the loading dialog. Success marks the
     * account bound; either way the screen closes.
     */
    private OnResponseListener<ResponseEntity<AuthorizeEntity>> wxBlindResponseListener = new OnResponseListener<ResponseEntity<AuthorizeEntity>>() {
        @Override
        public void onResponse(ResponseEntity<AuthorizeEntity> response) {
            if (!canContinue()) {
                return;
            } else {
                hideBaseLoadingDialog();
            }

            if (response.isSuccess()) {
                AuthorizeEntity entity = response.getResult();

                // The bind reply contains the user's full data. It replaces the current user and
                // is saved so that it survives a restart.
                AppUser user = entity.parseAppUser();

                AppManager.getInstance().setCurrentUser(user);

                AppManager.getInstance().saveCurrentUser();

                showBaseToast("绑定成功", Toast.LENGTH_SHORT);
                // Records that the account is now bound, which is what CancelRequestListener later
                // clears.
                app.setBlind(true);
                finishSignin(user);
            } else {
                String tip = response.getErrorTip();
                // The server's error tip is formatted into the sign-in failure message resource.
                String text = getString(R.string.signin_loading_fail, tip);

                showBaseToast(text, Toast.LENGTH_LONG);
                finish();
            }
        }
    };

    /**
     * Shared ending for a successful bind: announces the login by broadcast, returns RESULT_OK
     * with the caller's original extras, and closes.
     */
    private void finishSignin(AppUser user) {
        Intent intent = new Intent();
        // Components listening for this action are told that the signed-in user has changed.
        intent.setAction("com.solnorel.android.nightclub.appuser.login");
        this.sendBroadcast(intent);

        setResult(RESULT_OK, getOriginalExtrasIntent());

        finish();
    }

    //Error Listener
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException e) {
            // Unlike the success listener, this one still closes the activity when canContinue
            // fails.
            if (!canContinue()) {
                finish();
                return;
            }
            hideBaseLoadingDialog();
            // Turns the exception into readable text for the same failure message that the
            // response listener uses.
            String tip = LegolasHelper.getErrorReason(e);
            String text = getString(R.string.signin_loading_fail, tip);

            showBaseToast(text, Toast.LENGTH_LONG);
            finish();
        }
    };
    /**
     * Runs when the request is issued, not when its reply arrives. At that point it clears the
     * bound flag and opens the main screen.
     */
    private OnRequestListener CancelRequestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
                return;
            }
            showBaseToast("已解除绑定", Toast.LENGTH_SHORT);
            app.setBlind(false);
            goMainActivity();
        }
    };
    /**
     * Shows a failure toast but leaves the activity open.
     */
    private OnErrorListener CancelErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException e) {
            if (!canContinue()) {
                return;
            }
            hideBaseLoadingDialog();
            showBaseToast("绑定失败", Toast.LENGTH_SHORT);

        }
    };

    /**
     * Starts the main screen on top of this one without calling finish.
     */
    public void goMainActivity() {
        Intent intent = new Intent(this, MainActivityV2_.class);
        startActivity(intent);
    }


}
