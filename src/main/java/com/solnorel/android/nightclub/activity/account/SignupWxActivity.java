/*
 * Lets a new user set a password once their telephone has been verified, then submits the signup.
 * As soon as the views are ready, a telephone verification screen is started for a result, and the
 * telephone, verify key and invitation code it returns are kept in fields. When the submit button
 * is clicked, the two password entries are checked and then copied with those fields into the
 * shared SignupForm, which is sent through the API's signup call. The three request listeners
 * drive a cancellable loading dialog; on success the returned user is stored, a user-info screen
 * is opened and this activity finishes.
 */
package com.solnorel.android.nightclub.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.UserInfoEntity;
import com.solnorel.android.nightclub.webapi.form.SignupForm;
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

@EActivity(R.layout.activity_signup)
public class SignupWxActivity extends BaseAppActivity {

    /**
     * Request code that ties the verification screen's result to result(); it must match the value
     * passed to startActivityForResult in initAfterViews.
     */
    private static final int REQUESTCODE_VERIFYTELEPHONEWX = 13;

    @ViewById(R.id.et_password)
    protected EditText mEtPassword;
    @ViewById(R.id.et_re_password)
    protected EditText mEtRePassword;

    @Extra("wxcode")
    protected String wxcode;
    /**
     * These three fields stay null until the verification screen returns RESULT_OK, and they are
     * read only by clickSignup.
     */
    protected String telephone;
    protected String verifyKey;
    protected String invitationCode;

    /**
     * A single form is reused for every submit; each submit overwrites all four of its fields
     * before sending.
     */
    protected SignupForm form = new SignupForm();
    private NightClubBaseApiV2 api;
    private NightClubServiceApiV3 serviceApi3;
    /**
     * Holds the most recent signup request so that cancelListener can cancel it when the user
     * dismisses the loading dialog.
     */
    private Request request;

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (request != null) {
                request.cancel();
            }
            showBaseToast(R.string.signup_loading_cancle);
        }
    };

    private OnRequestListener requestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request sent) {
            // UI work in each listener is skipped when canContinue() returns false, so callbacks
            // that arrive late do not touch this screen.
            if (canContinue()) {
                showBaseLoadingDialog(R.string.signup_loading, cancelListener);
            }
        }
    };

    private OnResponseListener<ResponseEntity<UserInfoEntity>> responseListener = new OnResponseListener<ResponseEntity<UserInfoEntity>>() {

        @Override
        public void onResponse(ResponseEntity<UserInfoEntity> response) {
            if (canContinue()) {
                hideBaseLoadingDialog();

                // A null response or an unsuccessful one both end in a failure toast; when the
                // response is null, an empty string fills the error-tip slot of the message.
                if ((response != null) && (response.isSuccess())) {
                    signupSuccess(response.getResult());
                } else {
                    showBaseToast(getString(R.string.signup_loading_fail,
                            response != null ? response.getErrorTip() : ""),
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
                // Transport errors use the same failure message format, with the reason taken from
                // LegolasHelper.
                showBaseToast(getString(R.string.signup_loading_fail,
                        LegolasHelper.getErrorReason(error)), Toast.LENGTH_LONG);
            }
        }
    };

    @AfterInject
    protected void initAfterInject() {
        api = getApi(NightClubBaseApiV2.class);
    }

    @Override
    protected void initActionBarCustom(FrameLayout bar) {
        super.initActionBarCustom(bar);
        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {
        // The verification screen is started before the user can enter a password, and
        // showInvitation=true asks it to collect an invitation code as well.
        Intent intent = new Intent(this, VerifyTelephoneActivityWx_.class);
        intent.putExtra("title", getTitle());
        intent.putExtra("showInvitation", true);
        startActivityForResult(intent, REQUESTCODE_VERIFYTELEPHONEWX);
    }

    @OnActivityResult(REQUESTCODE_VERIFYTELEPHONEWX)
    protected void result(int resultCode, Intent data) {
        // Any cancel result or missing data ends the whole signup by finishing this activity, so
        // clickSignup only runs once verification has succeeded.
        if (resultCode == RESULT_OK && data != null) {
            telephone = data.getStringExtra(VerifyPhoneActivity.RESULTKEY_TELEPHONE);
            verifyKey = data.getStringExtra(VerifyPhoneActivity.RESULTKEY_VERIFY_KEY);
            invitationCode = data.getStringExtra(VerifyPhoneActivity.RESULTKEY_INVITATION_CODE);
        } else {
            finish();
        }
    }

    @Click(R.id.btn_submit)
    protected void clickSignup() {
        // Both entries are trimmed before comparison, so "abc " and "abc" count as equal, and an
        // entry of only spaces counts as empty.
        final String password = mEtPassword.getText().toString().trim();
        final String rePassword = mEtRePassword.getText().toString().trim();

        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
            String error = getString(R.string.signup_error_pwd_empty);
            showBaseToast(getString(R.string.signup_loading_fail, error), Toast.LENGTH_SHORT);
        } else if (!TextUtils.equals(password, rePassword)) {
            String error = getString(R.string.signup_error_pwd_equals);
            showBaseToast(getString(R.string.signup_loading_fail, error), Toast.LENGTH_SHORT);
        } else {
            form.setKey(verifyKey);
            form.setTelephone(telephone);
            form.setPassword(password);
            form.setInvitecode(invitationCode);

            // The returned Request is stored so that the loading dialog's cancel can abort it.
            request = api.signup(form, requestListener, responseListener, errorListener);
        }
    }

    private void signupSuccess(UserInfoEntity user) {
        updateAppUser(user, false);

        showBaseToast(R.string.signup_loading_success);

        Intent intent = new Intent(this, InputUserInfoActivity_.class);
        startActivity(intent);
        // Finishing here takes the signup screen off the back stack once the user-info screen is
        // open.
        finish();
    }
}
