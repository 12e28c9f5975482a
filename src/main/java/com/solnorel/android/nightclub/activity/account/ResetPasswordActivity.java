/*
 * Lets a user set a new password in one of two modes chosen by the isForgot extra. In forgot mode
 * it first opens the telephone verification screen and keeps the telephone and verify key it
 * returns. Otherwise it asks for the old password, and takes the telephone from the logged-in user
 * or from a text field. On submit both password fields are checked locally, then a forget or reset
 * request goes through the API. Both requests share listeners that show a loading dialog and
 * report errors; on success they clear the current user, broadcast a logout and close with
 * RESULT_OK.
 */
package com.solnorel.android.nightclub.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.form.ForgetPasswordForm;
import com.solnorel.android.nightclub.webapi.form.RSAPassword;
import com.solnorel.android.nightclub.webapi.form.ResetPasswordForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseAppActivity {

    private static final int REQUESTCODE_VERIFYTELEPHONE = 12;

    private AppManager app;
    private NightClubBaseApiV2 api;

    /**
     * Read from the launching intent; SigninActivity sets it to true for a forgotten password.
     * When it is false, the screen runs in reset-with-old-password mode.
     */
    @Extra("isForgot")
    protected boolean isForgot;

    @ViewById(R.id.layout_telephone)
    protected LinearLayout mLayoutTelephone;

    @ViewById(R.id.et_telephone)
    protected EditText mEtTelephone;

    @ViewById(R.id.layout_old_password)
    protected LinearLayout mLayoutOldPassword;
    @ViewById(R.id.et_old_password)
    protected EditText mEtOldPassword;

    @ViewById(R.id.et_new_password)
    protected EditText mEtPassword;

    @ViewById(R.id.et_re_new_password)
    protected EditText mEtRePassword;

    /**
     * Filled only from the verification result in forgot mode, and passed unchanged into
     * ForgetPasswordForm.
     */
    protected String verifyKey;
    /**
     * Set in one of three ways: from the verification result in forgot mode, from the current user
     * when someone is logged in, or from mEtTelephone at submit time when that row is visible.
     */
    protected String telephone;

    @AfterInject
    protected void initAfterInject() {
        // Both are assigned after injection and before views are bound, so initAfterViews can use
        // app and the click handlers can use api.
        api = getApi(NightClubBaseApiV2.class);
        app = AppManager.getInstance();
    }

    @Override
    protected void initActionBarCustom(FrameLayout customLayoutContainer) {
        super.initActionBarCustom(customLayoutContainer);
        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {
        // Both rows are hidden here because the telephone comes back from the verification screen
        // and no old password is needed; until result() runs, telephone and verifyKey stay null.
        if (isForgot) {
            mLayoutTelephone.setVisibility(View.GONE);
            mLayoutOldPassword.setVisibility(View.GONE);
            setTitle(R.string.label_forget_password);
            // Passes this screen's title and showInvitation=false; SignupActivity starts the same
            // screen with true.
            Intent intent = new Intent(this, VerifyTelephoneActivity_.class);
            intent.putExtra("title", getTitle());
            intent.putExtra("showInvitation", false);
            startActivityForResult(intent, REQUESTCODE_VERIFYTELEPHONE);
        } else {
            setTitle(R.string.label_reset_password);

            // A logged-in user types no telephone: it is copied from the stored user now, and
            // clickSubmit reads mEtTelephone only while its row is visible.
            if (app.hasLoginedUser()) {
                mLayoutTelephone.setVisibility(View.GONE);
                telephone = app.getCurrentUser().getMobile();
            } else {
                mLayoutTelephone.setVisibility(View.VISIBLE);
            }
            mEtOldPassword.setVisibility(View.VISIBLE);
        }
    }

    @OnActivityResult(REQUESTCODE_VERIFYTELEPHONE)
    protected void result(int resultCode, Intent data) {
        // A cancelled verification or missing data closes this screen, since forgot mode has
        // nothing to submit without the telephone and verify key.
        if (resultCode == RESULT_OK && data != null) {
            telephone = data.getStringExtra("key_telephone");
            verifyKey = data.getStringExtra("key_verify_key");
        } else {
            finish();
        }
    }

    @Click(R.id.btn_submit)
    protected void clickSubmit() {
        // Both fields are trimmed, so whitespace-only input counts as empty, and " abc " matches
        // "abc".
        String password = mEtPassword.getText().toString().trim();
        String rePassword = mEtRePassword.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
            String reason = getString(R.string.signup_error_pwd_empty);
            showBaseToast(getString(R.string.signup_loading_fail, reason), Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.equals(password, rePassword) == false) {
            String reason = getString(R.string.signup_error_pwd_equals);
            showBaseToast(getString(R.string.signup_loading_fail, reason), Toast.LENGTH_SHORT);
            return;
        }

        // The forget path sends only the new password, with the telephone and key from
        // verification. The reset path sends both old and new passwords, each wrapped in
        // RSAPassword.
        if (isForgot) {
            ForgetPasswordForm form = new ForgetPasswordForm();
            form.setNewPassword(new RSAPassword(password));
            form.setVerifyKey(verifyKey);
            form.setTelephone(telephone);
            api.forgetPassword(form, requestListener, resetResponseListener, errorListener);
        } else {
            // A visible telephone row means no user is logged in, so the typed value is sent.
            if (mLayoutTelephone.getVisibility() == View.VISIBLE) {
                telephone = mEtTelephone.getText().toString().trim();
            }
            String oldPassword = mEtOldPassword.getText().toString().trim();
            ResetPasswordForm form = new ResetPasswordForm();
            form.setTelephone(telephone);
            form.setOldPassword(new RSAPassword(oldPassword));
            form.setNewPassword(new RSAPassword(password));
            api.resetPassword(form, requestListener, resetResponseListener, errorListener);
        }
    }

    /**
     * Handles replies to both forgetPassword and resetPassword. If canContinue() is false it
     * returns before touching the dialog. A null or unsuccessful entity shows the fail message
     * with the server's error tip, which may itself be null.
     */
    private OnResponseListener<ResponseEntity<Boolean>> resetResponseListener = new OnResponseListener<ResponseEntity<Boolean>>() {
        @Override
        public void onResponse(ResponseEntity<Boolean> responseEntity) {
            if (canContinue() == false) {
                return;
            }
            hideBaseLoadingDialog();
            if (responseEntity != null && responseEntity.isSuccess()) {
                showBaseToast(R.string.reset_psw_submit_success);
                resetSuccess();
            } else {
                String errorTip = responseEntity != null ? responseEntity.getErrorTip() : null;
                showBaseToast(getString(R.string.reset_psw_submit_fail, errorTip), Toast.LENGTH_LONG);
            }
        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            showBaseToast(R.string.reset_psw_submit_cancle);
        }
    };

    /**
     * Runs when a request starts and shows the loading dialog; cancelling the dialog triggers
     * cancelListener's toast.
     */
    private OnRequestListener requestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            if (canContinue() == false) {
                return;
            }
            showBaseLoadingDialog(R.string.reset_psw_submit_loading, cancelListener);
        }
    };

    /**
     * Handles network or request failures: hides the dialog and shows the reason that
     * LegolasHelper extracts from the exception.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException e) {
            if (canContinue() == false) {
                return;
            }
            hideBaseLoadingDialog();
            showBaseToast(getString(R.string.reset_psw_submit_fail, LegolasHelper.getErrorReason(e)), Toast.LENGTH_LONG);
        }
    };

    /**
     * setResult comes before finish so the caller receives RESULT_OK. The stored user is cleared
     * and the logout action is broadcast in both modes, including forgot mode, where no user may
     * be logged in.
     */
    private void resetSuccess() {
        setResult(RESULT_OK);
        //清除当前登录用户
        app.clearCurrentUser();
        //发送广播
        Intent intent = new Intent();
        intent.setAction("com.solnorel.android.nightclub.appuser.logout");
        AppApplication.getInstance().sendBroadcast(intent);
        finish();
    }

}
