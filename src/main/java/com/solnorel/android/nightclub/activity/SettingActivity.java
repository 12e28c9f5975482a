/*
 * Builds the settings screen. It shows a debug-only advanced row and the installed version, and
 * sends each row tap to another screen, an external app or a share chooser. It also handles
 * sign-out and WeChat binding. Rows that need an account check AppManager for a logged-in user;
 * without one they open sign-in with a request code, and a successful sign-in result opens the
 * wanted screen. The bind state is shown by toggling the mTvBlind and mTvUnblind rows and is
 * reapplied in onResume. Unbinding goes through a confirm dialog and a serviceApiV3 call, whose
 * listeners update the same rows.
 */
package com.solnorel.android.nightclub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.solnorel.android.library.autoupdate.AppUpdateService;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.account.InputUserInfoActivity_;
import com.solnorel.android.nightclub.activity.account.ResetPasswordActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.account.VerifyPasswordActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AuthorizeEntity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseAppActivity {

    private static final int REQUESTCODE_BLACK_LIST = 122;
    private static final int REQUESTCODE_INPUT_USER_INFO = 123;

    @ViewById(R.id.btn_signout)
    protected Button mBtnSignout;

    @ViewById(R.id.tv_version)
    protected TextView mTvVersion;
    @ViewById(R.id.layout_adv_setting)
    protected RelativeLayout mLayoutAdvSetting;

    @ViewById(R.id.layout_reset_password)
    protected RelativeLayout mLayoutResetPassword;

    @ViewById(R.id.tv_blind)
    protected RelativeLayout mTvBlind;

    @ViewById(R.id.tv_unblind)
    protected RelativeLayout mTvUnblind;

    @StringRes(R.string.text_share_title)
    protected String shareTitle;

    @StringRes(R.string.text_share_content)
    protected String shareContent;

    private Logger logger = LoggerFactory.getLogger(SettingActivity.class);
    /**
     * Shared singleton that this screen reads and writes for the current user, the first-setting
     * flag and the bind flag.
     */
    private AppManager app = AppManager.getInstance();

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
        // The unbind request sent from dialog() uses the API instance stored here.
        serviceApiV3 = getApi(NightClubServiceApiV3.class);
    }

    @AfterViews
    protected void initAfterViews() {
        // The advanced row is shown only when the application reports a debug build.
        if (AppApplication.getInstance().isDebug()) {
            mLayoutAdvSetting.setVisibility(View.VISIBLE);
        } else {
            mLayoutAdvSetting.setVisibility(View.GONE);
        }

        Log.d("d", "isThirdLogin：" + app.getCurrentUser().isThirdLogin());

        // On the first visit the bind flag is set from whether the current user logged in through
        // a third party. The first-setting flag is then saved as false, so later visits take the
        // else branch and only mirror the stored flag in the rows.
        if (AppManager.getInstance().isFirstSetting()) {
            Log.d("d", "isFirstSetting()" + AppManager.getInstance().isFirstSetting());
            if (app.getCurrentUser().isThirdLogin()){
                mTvUnblind.setVisibility(View.GONE);
                mTvBlind.setVisibility(View.VISIBLE);
                app.setBlind(true);
            }else{
                // Only the flag changes here; the rows are set again in onResume, which runs after
                // this method and reads getAppLocation().isBlind().
                app.setBlind(false);
            }
            AppManager.getInstance().setAndSaveFirstSetting(false);
        }else {
            if (app.getAppLocation().isBlind()){
                mTvUnblind.setVisibility(View.GONE);
                mTvBlind.setVisibility(View.VISIBLE);
            }else {
                mTvUnblind.setVisibility(View.VISIBLE);
                mTvBlind.setVisibility(View.GONE);
            }
        }

        Log.d("d", "isThirdLogin：" + app.getCurrentUser().isThirdLogin()+"app.getAppLocation().isBlind()"+app.getAppLocation().isBlind()+"AppManager.getInstance().isFirstSetting()"+AppManager.getInstance().isFirstSetting());

        String packageName = getPackageName();
        try {
            // The row shows name and code together, e.g. versionName 1.2.0 with versionCode 12
            // gives 1.2.0(12). If the package lookup throws, the row is hidden instead.
            PackageInfo info = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            mTvVersion.setText(String.format("%s(%s)", info.versionName,
                    info.versionCode));
            mTvVersion.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            mTvVersion.setVisibility(View.GONE);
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

    @Click(R.id.layout_about_app)
    protected void clickAbout() {
        startActivity(new Intent(this, AboutActivity_.class));
    }

    @Click(R.id.layout_app_update)
    protected void clickCheckUpdate() {
        AppUpdateService.checkUpdate(this, false);
    }

    @Click(R.id.layout_app_score)
    protected void clickAppScore() {
        try {
            // The market: scheme opens this package's store page. When no installed app can handle
            // it, startActivity throws ActivityNotFoundException and a toast is shown instead of
            // crashing.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.setting_list_item_share_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.layout_send_to_friends)
    protected void clickSendToFriends() {

        // A plain-text ACTION_SEND carrying the share title and content string resources, which
        // the system offers to apps that accept text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        startActivity(intent);
    }

    @Click(R.id.layout_adv_setting)
    protected void clickAdvSetting() {
        Toast.makeText(this, "等着.....", Toast.LENGTH_SHORT).show();
    }

    @Click(R.id.layout_setting_black_list)
    protected void clickBlackListUsers() {
        // A logged-in user goes straight through by calling the result handler with RESULT_OK.
        // Otherwise sign-in opens, and its result comes back to openBlackListUsers under
        // REQUESTCODE_BLACK_LIST.
        if (app.hasLoginedUser()) {
            openBlackListUsers(Activity.RESULT_OK);
        } else {
            Intent intent = new Intent(this, SigninActivity_.class);
            startActivityForResult(intent, REQUESTCODE_BLACK_LIST);
        }
    }

    @OnActivityResult(REQUESTCODE_BLACK_LIST)
    protected void openBlackListUsers(int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent(this, BlackListUsersActivity_.class);
            startActivity(intent);
        }
    }

    @Click(R.id.layout_setting_input_user_info)
    protected void clickInputUserInfo() {
        // Same pattern as the black-list row, using REQUESTCODE_INPUT_USER_INFO so the result
        // reaches openInputUserInfo.
        if (app.hasLoginedUser()) {
            openInputUserInfo(Activity.RESULT_OK);
        } else {
            Intent intent = new Intent(this, SigninActivity_.class);
            startActivityForResult(intent, REQUESTCODE_INPUT_USER_INFO);
        }
    }

    @OnActivityResult(REQUESTCODE_INPUT_USER_INFO)
    protected void openInputUserInfo(int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent(this, InputUserInfoActivity_.class);
            startActivity(intent);
        }
    }

    @Click(R.id.layout_setting_reset_password)
    protected void clickResetPassword() {
        Intent intent = new Intent(this,
                ResetPasswordActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.layout_clear_cache)
    protected void clickClearCache() {
        // The loading dialog is cancellable; cancelling it hides the dialog and shows an aborted
        // toast.
        showBaseLoadingDialog(null, "正在清除缓存...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideBaseLoadingDialog();
                showBaseToast("清除缓存被终止.", Toast.LENGTH_SHORT);
            }
        });


        waitForClearCache();
    }

    @Background
    protected void waitForClearCache() {
        try {
            TimeUnit.SECONDS.sleep(5);
        } catch (InterruptedException e) {
        }
        closeClearCacheDialog();
    }

    @UiThread
    protected void closeClearCacheDialog() {
        hideBaseLoadingDialog();
        showBaseToast("恭喜，清除缓存完成!", Toast.LENGTH_SHORT);
    }

    @Click(R.id.btn_signout)
    protected void clickBtnSignout() {
        // Sign-out clears the stored user and hides the button. It then sends the logout action as
        // a broadcast through the application context, so registered receivers can react.
        app.clearCurrentUser();
        mBtnSignout.setVisibility(View.GONE);
        logger.debug("clickBtnSignout");
        showBaseToast(R.string.setting_tip_signout);
        Intent intent = new Intent();
        intent.setAction("com.solnorel.android.nightclub.appuser.logout");
        AppApplication.getInstance().sendBroadcast(intent);
    }

    @Click(R.id.layout_about_wx_bind)
    protected void clickWxBind() {

        //send oauth request
        SendAuth.Req req = new SendAuth.Req();
        // WeChat OAuth request for the user-info scope. The state value comes back with the reply,
        // which marks it as a bind request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_bind";
        AppApplication.api.sendReq(req);
    }

    @Click(R.id.layout_about_wx_unbind)
    protected void clickWxUnBind() {

        // Unbinding always asks for confirmation first; the request is sent only from the dialog's
        // positive button.
        dialog();
    }
    @Click(R.id.layout_setting_change_phone)
    protected void clickChangePhone() {
        Intent it = new Intent(this, VerifyPasswordActivity_.class);
        startActivity(it);
    }
    @Click(R.id.layout_setting_statement)
    protected void clickStatement(){
        Intent intent = new Intent(this, AppWebViewActivity_.class);
        intent.putExtra("URL", UrlManager.getInstance().statement());
        startActivity(intent);
    }

    private NightClubServiceApiV3 serviceApiV3;

    /**
     * Handles the unbind reply. A non-null successful response clears the bind flag and switches
     * the rows to the unbound state; any other response only shows a toast. Both branches act only
     * when canContinue() is true.
     */
    private OnResponseListener<ResponseEntity<AuthorizeEntity>> CancelResponseListener = new OnResponseListener<ResponseEntity<AuthorizeEntity>>() {
        @Override
        public void onResponse(ResponseEntity<AuthorizeEntity> response) {
            if (canContinue() && response != null && response.isSuccess()) {
                showBaseToast("已解除绑定", Toast.LENGTH_SHORT);
                app.setBlind(false);
                mTvUnblind.setVisibility(View.VISIBLE);
                mTvBlind.setVisibility(View.GONE);
            } else if (canContinue()) {
                showBaseToast("绑定失败", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Request failures arrive here; when canContinue() allows, it hides the loading dialog and
     * shows a toast.
     */
    private OnErrorListener CancelErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast("绑定失败", Toast.LENGTH_SHORT);
            }
        }
    };

    private void dialog() {
        // One listener serves both buttons, told apart by which. The negative button only shows a
        // toast. The positive button sends the unbind request with the current user's OAuth token,
        // and the reply goes to the two listeners above.
        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE:
                        Toast.makeText(SettingActivity.this, "取消", Toast.LENGTH_SHORT).show();
                        break;
                    case Dialog.BUTTON_POSITIVE:
                        String token = app.getCurrentUser().getOauthToken();
                        serviceApiV3.wxBindCancel(token, null, CancelResponseListener, CancelErrorListener);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\n              是否取消微信绑定?");
        builder.setPositiveButton("确认", dialogOnClickListener);
        builder.setNegativeButton("取消", dialogOnClickListener);
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the sign-out button and bind rows reflect
        // changes made elsewhere, such as a sign-in finished from one of the rows above.
        mBtnSignout.setVisibility(app.hasLoginedUser() ? View.VISIBLE
                : View.GONE);
        if (app.getAppLocation().isBlind()){
            mTvUnblind.setVisibility(View.GONE);
            mTvBlind.setVisibility(View.VISIBLE);
        }else{
            mTvUnblind.setVisibility(View.VISIBLE);
            mTvBlind.setVisibility(View.GONE);
        }
    }


}
