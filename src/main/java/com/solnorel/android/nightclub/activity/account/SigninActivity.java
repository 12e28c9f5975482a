/*
 * Signs a user in with a username and password or through QQ authorization, then logs the same
 * user into the chat server. Password and QQ login both go through baseApi and share one set of
 * listeners. The request listener shows a cancellable loading dialog, and the error listener
 * reports failures. The response listener stores the returned user in AppManager and calls
 * finishSignin, which sets RESULT_OK with the original extras; the screen closes only when the
 * chat login succeeds. A back press instead returns RESULT_CANCELED, and the WeChat button only
 * sends an auth request through AppApplication.api, with no reply handled in this class.
 */
package com.solnorel.android.nightclub.activity.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AuthorizeEntity;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_signin)
public class SigninActivity extends BaseAppActivity {
    /**
     * Public static, so they outlive this instance; initAfterViews reassigns them every time the
     * screen is built.
     */
    public static String mAppid;
    public static QQAuth mQQAuth;
    private final String APP_ID = "YOUR_QQ_APP_ID";
    private static Logger logger = LoggerFactory.getLogger(SigninActivity.class);
    private NightClubBaseApiV2 baseApi;
    private Tencent mTencent;
    private UserInfo mInfo;
    /**
     * Holds the latest authorize or QQ login request, so cancelListener can cancel it when the
     * loading dialog is dismissed.
     */
    private Request request;

    @ViewById(R.id.et_username)
    protected EditText mEtUsername;

    @ViewById(R.id.et_password)
    protected EditText mEtPassword;

    @ViewById(R.id.layout_qq)
    protected View mQQlogin;

    @AfterInject
    protected void initAfterInject() {
        baseApi = getApi(NightClubBaseApiV2.class);
    }

    @Override
    protected void initActionBarCustom(FrameLayout customLayoutContainer) {
        super.initActionBarCustom(customLayoutContainer);
        showActionBarLeftAsUp();
        // The right-hand action bar text opens sign up, the same target as the btn_sigup click.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SigninActivity.this, SignupActivity_.class));
            }
        };
        showActionBarRightText(R.string.signin_btn_register, listener);
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        Context ctxContext = this.getApplicationContext();
        mAppid = APP_ID;
        // QQAuth gets the application context while Tencent gets the activity; clickQQ works only
        // through mQQAuth.
        mQQAuth = QQAuth.createInstance(mAppid, ctxContext);
        mTencent = Tencent.createInstance(mAppid, this);
    }

    @Click(R.id.btn_sigup)
    protected void clickSignup() {
        logger.debug("clickRegister");
        startActivity(new Intent(this, SignupActivity_.class));
    }

    /**
     * Shows the toast and sets RESULT_OK with the original extras. The screen then closes only
     * after loginChatServer() logs into the chat server. If the chat login fails, the failure is only logged
     * and the screen stays open.
     */
    private void finishSignin(AppUser appUser) {
        showBaseToast(getString(R.string.signin_loading_success, appUser.getName()), Toast.LENGTH_LONG);
        setResult(RESULT_OK, getOriginalExtrasIntent());
        Log.d("d", "登录登出用户"+appUser.getEmChatUsername()+appUser.getName());
        AppManager.getInstance().hasLoginedUser();
        Log.d("d", "登录登出用户"+appUser.getEmChatUsername()+appUser.getName());
        loginChatServer(appUser);
    }

    @Click(R.id.btn_signin)
    protected void clickSignin() {
        // Both inputs are trimmed, and an empty one stops here with a toast and no request.
        String username = mEtUsername.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showBaseToast(getString(R.string.signin_loading_fail, "用户名和密码均不能为空."), Toast.LENGTH_LONG);
            return;
        }
        // The password is wrapped in RSAPassword before sending, and the returned request is kept
        // so the loading dialog's cancel can stop it.
        RSAPassword pswd = new RSAPassword(password);
        request = baseApi.authorize(username, pswd, requestListener, responseListener, errorListener);

    }


    @Click(R.id.layout_qq)
    protected void clickQQ() {
        // Works as a toggle: without a valid session it starts a QQ login reported to a
        // BaseUiListener, and with a valid session a tap only logs out of QQ and sends nothing to
        // the server.
        if (!mQQAuth.isSessionValid()) {
            IUiListener listener = new BaseUiListener();
            //all表示获取所有权限
            mQQAuth.login(this, "all", listener);
        } else {
            mQQAuth.logout(this);

        }
    }

    @Click(R.id.layout_weixin)
    protected void clickWeixin() {
        // Only scope and state are set before the request is sent; nothing in this class receives
        // the reply.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        AppApplication.api.sendReq(req);
    }

    @Click(R.id.btn_forget_password)
    protected void clickForgetPassword() {
        logger.debug("clickForgetPassword");
        Intent intent = new Intent(this, ResetPasswordActivity_.class);
        // Opens the reset screen in forgot mode without waiting for a result.
        intent.putExtra("isForgot", true);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with the original extras, so the caller can tell that sign in
        // was abandoned.
        setResult(RESULT_CANCELED, getOriginalExtrasIntent());
        finish();
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // request is still null if the dialog is cancelled before any request was assigned;
            // the toast shows in either case.
            if (request != null) {
                request.cancel();
            }
            showBaseToast(R.string.signin_loading_cancel, Toast.LENGTH_LONG);
        }
    };


    private OnRequestListener requestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            if (canContinue() == false) {
                return;
            }
            showBaseLoadingDialog(cancelListener);
        }
    };


    /**
     * Shared by password login and QQ login. On failure it shows the error tip and leaves the
     * current user untouched. On success the AuthorizeEntity becomes an AppUser, which is set as
     * the current user and saved before finishSignin. The user therefore stays stored even if the
     * chat login fails later.
     */
    private OnResponseListener<ResponseEntity<AuthorizeEntity>> responseListener = new OnResponseListener<ResponseEntity<AuthorizeEntity>>() {
        @Override
        public void onResponse(ResponseEntity<AuthorizeEntity> responseEntity) {
            if (canContinue() == false) {
                return;
            }
            hideBaseLoadingDialog();
            if (responseEntity.isSuccess() == false) {
                showBaseToast(getString(R.string.signin_loading_fail, responseEntity.getErrorTip()), Toast.LENGTH_LONG);
                return;
            }
            AuthorizeEntity entity = responseEntity.getResult();
            AppUser appUser = entity.parseAppUser();
            System.out.println("user.getdataType():" + appUser.getdataType());
            AppManager.getInstance().setCurrentUser(appUser);
            AppManager.getInstance().saveCurrentUser();
            finishSignin(appUser);

        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException e) {
            if (canContinue() == false) {
                return;
            }
            hideBaseLoadingDialog();
            String text = getString(R.string.signin_loading_fail, LegolasHelper.getErrorReason(e));
            showBaseToast(text, Toast.LENGTH_LONG);
        }
    };

    /**
     * Logs in with the chat username and password carried in AppUser. Both callbacks post their
     * work with runOnUiThread, so finish() runs on the UI thread, and progress updates are
     * ignored.
     */
    public void loginChatServer(AppUser appUser) {
        Log.d("d", "环信账号：" + appUser.getEmChatUsername());
        EMChatManager.getInstance().login(appUser.getEmChatUsername(), appUser.getEmChatPassword(), new EMCallBack() {//回调
            @Override
            public void onSuccess() {

                // 登陆成功，关闭页面
                runOnUiThread(new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("登录聊天服务器失败：", message);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });
    }


    /**
     * Receives the result of the QQ login started in clickQQ. onComplete casts the response to
     * JSONObject and calls thirdloginqq only when both openid and access_token are present, using
     * the same listeners as password login. A reply missing either key is dropped without a
     * message. onError and onCancel do nothing.
     */
    private class BaseUiListener implements IUiListener {


        public void onComplete(Object response) {
            if (null == response) {
                showBaseToast("QQ授权失败", Toast.LENGTH_SHORT);
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse.has("access_token") && jsonResponse.has("openid")) {

                try {
                    request = baseApi.thirdloginqq(jsonResponse.getString("openid"), jsonResponse.getString("access_token"),
                            requestListener, responseListener, errorListener);
                } catch (JSONException e) {
                    // A JSONException from getString is reported as a QQ login failure, and no
                    // request is sent.
                    showBaseToast("QQ登录失败", Toast.LENGTH_SHORT);
                }
            }
        }

        protected void doComplete(JSONObject values) {

        }


        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }
}
