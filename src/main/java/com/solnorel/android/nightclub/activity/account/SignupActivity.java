/*
 * Registers a new account in two stages. As soon as the views are bound it opens the telephone
 * verification screen with invitation input enabled. It keeps the telephone, verify key and
 * invitation code that screen returns, and leaving verification without a result closes this
 * screen too. Submitting checks the two password fields and sends a SignupForm built from those
 * values. The loading dialog can cancel the stored request; on success the returned user info goes
 * to updateAppUser, then InputUserInfoActivity opens and this screen closes.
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_signup)
public class SignupActivity extends BaseAppActivity {

    /**
     * Same value as in ResetPasswordActivity; each activity matches only the results of the
     * requests it started itself.
     */
    private static final int REQUESTCODE_VERIFYTELEPHONE = 12;


    private NightClubBaseApiV2 api;

    @ViewById(R.id.et_password)
    protected EditText mEtPassword;

    @ViewById(R.id.et_re_password)
    protected EditText mEtRePassword;

    protected String verifyKey;
    protected String telephone;
    protected String invitationCode;


    /**
     * One form instance is reused across submits, and each submit overwrites all four fields
     * before sending.
     */
    protected SignupForm form = new SignupForm();

    @AfterInject
    protected void initAfterInject() {
        api = getApi(NightClubBaseApiV2.class);
    }

    @Override
    protected void initActionBarCustom(FrameLayout customLayoutContainer) {
        super.initActionBarCustom(customLayoutContainer);
        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {
        // Started from @AfterViews, so the verification screen opens on top as soon as this layout
        // is bound, with showInvitation=true.
        Intent intent = new Intent(this, VerifyTelephoneActivity_.class);
        intent.putExtra("title", getTitle());
        intent.putExtra("showInvitation", true);
        startActivityForResult(intent, REQUESTCODE_VERIFYTELEPHONE);
    }

    @OnActivityResult(REQUESTCODE_VERIFYTELEPHONE)
    protected void result(int resultCode, Intent data) {
        // Cancelling verification or returning no data closes this screen, because signup needs
        // the telephone and verify key.
        if (resultCode == RESULT_OK && data != null) {
            telephone = data.getStringExtra("key_telephone");
            verifyKey = data.getStringExtra("key_verify_key");
            // invitationCode may be null when no code was returned; it is passed to the form as
            // is.
            invitationCode = data.getStringExtra("key_invitation_code");
        } else {
            finish();
        }
    }

    @Click(R.id.btn_sigup)
    protected void clickSignup() {
        // Trimmed first, so whitespace-only input counts as empty, and " abc " matches "abc".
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

        form.setKey(verifyKey);
        form.setTelephone(telephone);
        form.setPassword(password);
        form.setInvitecode(invitationCode);
        // Stored so cancelListener can cancel it if the loading dialog is dismissed.
        request = api.signup(form, requestListener, responseListener, errorListener);
    }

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
        public void onRequest(Request request) {
            if (canContinue() == false) {
                return;
            }
            showBaseLoadingDialog(R.string.signup_loading, cancelListener);
        }
    };

    /**
     * If canContinue() is false it returns before touching the dialog. A null or unsuccessful
     * entity shows the fail message with the error tip, which may be null.
     */
    private OnResponseListener<ResponseEntity<UserInfoEntity>> responseListener = new OnResponseListener<ResponseEntity<UserInfoEntity>>() {
        @Override
        public void onResponse(ResponseEntity<UserInfoEntity> responseEntity) {
            if (canContinue() == false) {
                return;
            }
            hideBaseLoadingDialog();
            if (responseEntity != null && responseEntity.isSuccess()) {
                signupSuccess(responseEntity.getResult());
            } else {
                String errorTip = responseEntity != null ? responseEntity.getErrorTip() : null;
                showBaseToast(getString(R.string.signup_loading_fail, errorTip), Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Hides the dialog and shows the reason LegolasHelper extracts from the exception.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException e) {
            if (canContinue() == false) {
                return;
            }
            hideBaseLoadingDialog();
            showBaseToast(getString(R.string.signup_loading_fail, LegolasHelper.getErrorReason(e)), Toast.LENGTH_LONG);
        }
    };


    /**
     * updateAppUser receives the server's user info before the next screen starts, and finish()
     * removes this screen, so going back from InputUserInfoActivity does not return here.
     */
    private void signupSuccess(UserInfoEntity result) {
        updateAppUser(result, false);
        showBaseToast(R.string.signup_loading_success);
        Intent intent = new Intent(this, InputUserInfoActivity_.class);
        startActivity(intent);
        finish();
    }

}
