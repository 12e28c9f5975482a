/*
 * Drives the account screens with Robolectric against the in-process backend, as a user would:
 * fill fields, click, wait for a screen to finish or to queue the next activity, then check
 * toasts, the user stored in AppManager and the chat session. Robolectric starts no activity by
 * itself, so each next screen is built from the intent the previous one queued. Results between
 * screens are handed back with receiveResult. Numbers come from newTelephone and SMS codes from
 * the backend, so no two tests share an account.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.google.gson.JsonObject;
import com.easemob.chat.EMChatManager;
import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.SettingActivity_;
import com.solnorel.android.nightclub.activity.account.InputUserInfoActivity_;
import com.solnorel.android.nightclub.activity.account.ResetPasswordActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.account.SignupActivity_;
import com.solnorel.android.nightclub.activity.account.VerifyPasswordActivity_;
import com.solnorel.android.nightclub.activity.account.VerifyPhoneActivity_;
import com.solnorel.android.nightclub.activity.account.VerifyTelephoneActivityWx_;
import com.solnorel.android.nightclub.activity.account.VerifyTelephoneActivity_;
import com.solnorel.android.nightclub.activity.account.WxRegisterActivity_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.receiver.EmUserStateChangeReceiver;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Sign-in by QQ and WeChat, registration, profile, passwords, phone, WeChat binding, sign-out. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void signInWithQQ() {
        // setup() takes the screen through create, start and resume, so its click handlers are
        // live before the clicks below.
        SigninActivity_ signin = started(Robolectric.buildActivity(SigninActivity_.class)).setup().get();
        // The QQ button needs no further screen; the sign-in screen finishing is the sign that the
        // whole login has ended.
        signin.findViewById(R.id.layout_qq).performClick();
        waitFor("the sign-in screen to close", signin::isFinishing);
        AppUser user = AppManager.getInstance().getCurrentUser();
        assertTrue(user.isThirdLogin());
        // The chat session is signed in under the chat name stored on the app user.
        assertEquals(user.getEmChatUsername(), EMChatManager.getInstance().getCurrentUser());

        // QQ gives this phone's user the same openid again: the same account
        AppManager.getInstance().clearCurrentUser();
        // A fresh sign-in screen, because the first one has finished.
        SigninActivity_ again = started(Robolectric.buildActivity(SigninActivity_.class)).setup().get();
        again.findViewById(R.id.layout_qq).performClick();
        waitFor("the second sign-in", again::isFinishing);
        // Ids are compared because clearCurrentUser dropped the first instance, and the second
        // sign-in stores a new one.
        assertEquals(user.getUserId(), AppManager.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void signUpWithWeChat() {
        SigninActivity_ signin = started(Robolectric.buildActivity(SigninActivity_.class)).setup().get();
        // The WeChat path goes through WXEntryActivity to WxRegisterActivity, each taken from the
        // intent the previous screen queued.
        signin.findViewById(R.id.layout_weixin).performClick();
        WXEntryActivity entry = follow(signin, WXEntryActivity.class);
        WxRegisterActivity_ register = follow(entry, WxRegisterActivity_.class);
        // peek leaves the intent queued, so follow on the next line can still take it.
        waitFor("the unknown WeChat user to be sent to sign up", () -> shadowOf(register).peekNextStartedActivity() != null);
        VerifyTelephoneActivityWx_ verify = follow(register, VerifyTelephoneActivityWx_.class);
        String telephone = newTelephone();
        // No number has been entered yet, so the bad-number toast is expected.
        verify.findViewById(R.id.btn_signin).performClick();
        assertEquals(string(R.string.verify_telephone_send_telephone_error), lastToast());
        sendCode(verify, telephone);
        // Empties the code that sendCode filled in, to reach the empty-code check.
        text(verify, R.id.et_verify_code, "");
        verify.findViewById(R.id.btn_signin).performClick();
        assertEquals("验证码不能为空", lastToast());
        // With the right code but no password, the sign-in failure toast wraps the empty-password
        // text.
        text(verify, R.id.et_verify_code, backend.lastSmsCode(telephone));
        verify.findViewById(R.id.btn_signin).performClick();
        assertEquals(string(R.string.signin_loading_fail, "密码不能为空."), lastToast());
        text(verify, R.id.et_password, "secret1");
        verify.findViewById(R.id.btn_signin).performClick();
        waitFor("the WeChat sign-up to finish", verify::isFinishing);
        // A finished WeChat sign-up goes on to the main screen.
        assertEquals(MainActivityV2_.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals(telephone, AppManager.getInstance().getCurrentUser().getMobile());
        // Signing in again through WeChat must reach the same mobile, so the WeChat identity is
        // now tied to this number.
        assertEquals(telephone, signInWithWeChat().getMobile());
    }

    @Test
    public void registerWithPhoneNumber() {
        SigninActivity_ signin = started(Robolectric.buildActivity(SigninActivity_.class)).setup().get();
        signin.findViewById(R.id.btn_sigup).performClick();
        SignupActivity_ signup = follow(signin, SignupActivity_.class);
        // The sign-up screen opens phone verification itself, and follow checks that it was the
        // next activity started.
        VerifyTelephoneActivity_ verify = follow(signup, VerifyTelephoneActivity_.class);
        String telephone = verifyTelephone(verify);
        // Robolectric delivers no activity result on its own, so the verification screen's result
        // intent is handed to the sign-up screen here.
        shadowOf(signup).receiveResult(new Intent(signup, VerifyTelephoneActivity_.class), Activity.RESULT_OK,
                shadowOf(verify).getResultIntent());
        text(signup, R.id.et_password, "secret1");
        // The repeat password differs, so the first submit must be refused with the not-equal
        // toast and send nothing.
        text(signup, R.id.et_re_password, "secret2");
        signup.findViewById(R.id.btn_sigup).performClick();
        assertEquals(string(R.string.signup_loading_fail, string(R.string.signup_error_pwd_equals)), lastToast());
        text(signup, R.id.et_re_password, "secret1");
        signup.findViewById(R.id.btn_sigup).performClick();
        waitFor("the sign-up to finish", signup::isFinishing);
        // A finished sign-up goes on to profile entry.
        assertEquals(InputUserInfoActivity_.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(telephone, AppManager.getInstance().getCurrentUser().getMobile());
        // The backend now answers an authorize for this number with the success code.
        assertEquals(ResponseEntity.CODE_SUCCESS, api("/v2/authorize?telephone=" + telephone + "&password=x").get("code").getAsInt());
    }

    @Test
    public void cancellingSignUpStoresNoUser() {
        SigninActivity_ signin = started(Robolectric.buildActivity(SigninActivity_.class)).setup().get();
        signin.findViewById(R.id.btn_sigup).performClick();
        SignupActivity_ signup = follow(signin, SignupActivity_.class);
        VerifyTelephoneActivity_ verify = follow(signup, VerifyTelephoneActivity_.class);
        verifyTelephone(verify);
        shadowOf(signup).receiveResult(new Intent(signup, VerifyTelephoneActivity_.class), Activity.RESULT_OK,
                shadowOf(verify).getResultIntent());
        text(signup, R.id.et_password, "secret1");
        text(signup, R.id.et_re_password, "secret1");
        signup.findViewById(R.id.btn_sigup).performClick();
        // the user cancels while the request is out, before its answer is delivered
        Dialog loading = ShadowDialog.getLatestDialog();
        // Calls the loading dialog's own cancel listener, as cancelling the dialog does, while the
        // sign-up request is still out.
        shadowOf(loading).getOnCancelListener().onCancel(loading);
        // Lets the request finish and its delivery run. The checks below show that the answer
        // changed nothing: the screen stays open and no user is stored.
        requestsAnswered();
        assertEquals(string(R.string.signup_loading_cancle), lastToast());
        assertFalse(signup.isFinishing());
        assertFalse(AppManager.getInstance().hasLoginedUser());
    }

    @Test
    public void phoneVerificationRejectsABadNumberAndAnEmptyCode() {
        VerifyTelephoneActivity_ verify = started(Robolectric.buildActivity(VerifyTelephoneActivity_.class)).setup().get();
        // A number with a dash and seven digits is refused before any code is sent.
        text(verify, R.id.et_telephone, "139-0000");
        verify.findViewById(R.id.btn_send_msg).performClick();
        assertEquals(string(R.string.verify_telephone_send_telephone_error), lastToast());
        // A valid, unused number with no code reaches the empty-code check instead.
        text(verify, R.id.et_telephone, newTelephone());
        verify.findViewById(R.id.btn_verifyTo_next).performClick();
        assertEquals("验证码不能为空", lastToast());
    }

    @Test
    public void editingTheNumberAfterTheCodeIsSentIsNotVerified() {
        VerifyTelephoneActivity_ verify = started(Robolectric.buildActivity(VerifyTelephoneActivity_.class)).setup().get();
        // The code goes to the first number.
        sendCode(verify, newTelephone());
        // The field is then changed to a second number, so the code and the number no longer
        // belong together.
        text(verify, R.id.et_telephone, newTelephone());
        verify.findViewById(R.id.btn_verifyTo_next).performClick();
        // Waits for every request to be answered and delivered, so a late success would show up as
        // a finished screen.
        requestsAnswered();
        assertFalse("a code sent to another number verifies nothing", verify.isFinishing());
    }

    @Test
    public void fillInBasicProfile() throws Exception {
        signedInUser();
        // The picture flow needs mounted external storage and the stub MediaProvider below
        // registered under the MediaStore authority.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        InputUserInfoActivity_ input = started(Robolectric.buildActivity(InputUserInfoActivity_.class)).setup().get();
        // No picture has been chosen yet, so submitting gives the select-image toast.
        input.findViewById(R.id.btn_submit).performClick();
        assertEquals(string(R.string.input_userinfo_error_select_image), lastToast());

        assertTrue("the head that opens the picker shows", input.findViewById(R.id.img_head).isShown());
        input.findViewById(R.id.img_head).performClick();
        // Item 0 of the picker dialog is the camera, as the check of the started intent's action
        // confirms.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(input).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera: a 320x320 JPEG is written to the file path that the app put in
        // EXTRA_OUTPUT.
        Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data. The app answers by starting a crop, whose result
        // brings the bitmap back under "data".
        shadowOf(input).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(input).getNextStartedActivityForResult().intent;
        shadowOf(input).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        // Sex, nickname and birthday are filled in; the birthday is typed as yyyy-MM-dd text.
        input.findViewById(R.id.layout_sex_girl).performClick();
        text(input, R.id.et_nickname, "Lin");
        text(input, R.id.et_birthday, "1995-05-01");
        input.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after the backend has saved the profile.
        waitFor("the profile to be saved", input::isFinishing);
        assertEquals(string(R.string.input_userinfo_submit_success), lastToast());
        // The stored user is updated with the submitted nickname.
        assertEquals("Lin", AppManager.getInstance().getCurrentUser().getName());
    }

    @Test
    public void recoverAForgottenPassword() {
        String telephone = newAccount("secret1");
        SigninActivity_ signin = started(Robolectric.buildActivity(SigninActivity_.class)).setup().get();
        signin.findViewById(R.id.btn_forget_password).performClick();
        ResetPasswordActivity_ reset = follow(signin, ResetPasswordActivity_.class);
        VerifyTelephoneActivity_ verify = follow(reset, VerifyTelephoneActivity_.class);
        // sendCode already typed the right code, so the next click verifies straight away.
        sendCode(verify, telephone);
        verify.findViewById(R.id.btn_verifyTo_next).performClick();
        waitFor("the phone to be verified", verify::isFinishing);
        // The result is handed back here, as in sign-up.
        shadowOf(reset).receiveResult(new Intent(reset, VerifyTelephoneActivity_.class), Activity.RESULT_OK,
                shadowOf(verify).getResultIntent());

        // The new-password fields are still empty, so the empty-password toast is expected.
        reset.findViewById(R.id.btn_submit).performClick();
        assertEquals(string(R.string.signup_loading_fail, string(R.string.signup_error_pwd_empty)), lastToast());
        text(reset, R.id.et_new_password, "secret9");
        text(reset, R.id.et_re_new_password, "secret9");
        reset.findViewById(R.id.btn_submit).performClick();
        waitFor("the new password to be saved", reset::isFinishing);
        assertEquals(string(R.string.reset_psw_submit_success), lastToast());
    }

    @Test
    public void changePassword() {
        signedInUser();
        changePasswordInSettings();
        // A saved password change also signs the user out of the app and ends the chat session.
        assertFalse("the user is signed out", AppManager.getInstance().hasLoginedUser());
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    /** Menu › Settings › change password, from secret1 to secret2; returns when the change is saved. */
    private static void changePasswordInSettings() {
        SettingActivity_ settings = started(Robolectric.buildActivity(SettingActivity_.class)).setup().get();
        settings.findViewById(R.id.layout_setting_reset_password).performClick();
        ResetPasswordActivity_ reset = follow(settings, ResetPasswordActivity_.class);
        text(reset, R.id.et_old_password, "secret1");
        text(reset, R.id.et_new_password, "secret2");
        // The third field differs from the second, so the first submit must be refused.
        text(reset, R.id.et_re_new_password, "secret3");
        reset.findViewById(R.id.btn_submit).performClick();
        assertEquals(string(R.string.signup_loading_fail, string(R.string.signup_error_pwd_equals)), lastToast());
        text(reset, R.id.et_re_new_password, "secret2");
        reset.findViewById(R.id.btn_submit).performClick();
        // The second submit matches and finishes the screen once the backend has saved it.
        waitFor("the password change", reset::isFinishing);
        assertEquals(string(R.string.reset_psw_submit_success), lastToast());
    }

    @Test
    public void changeTheBoundPhoneNumber() {
        AppUser user = signedInUser();
        SettingActivity_ settings = started(Robolectric.buildActivity(SettingActivity_.class)).setup().get();
        settings.findViewById(R.id.layout_setting_change_phone).performClick();
        VerifyPasswordActivity_ password = follow(settings, VerifyPasswordActivity_.class);
        text(password, R.id.et_password, "secret1");
        // The phone screen is queued only after the backend accepts the password, so the wait
        // below watches for it.
        password.findViewById(R.id.btn_next).performClick();
        waitFor("the password check", () -> shadowOf(password).peekNextStartedActivity() != null);
        assertEquals("验证密码成功", lastToast());
        VerifyPhoneActivity_ phone = follow(password, VerifyPhoneActivity_.class);
        String telephone = newTelephone();
        sendCode(phone, telephone);
        // Empties the code that sendCode filled in, to reach the empty-code check on this screen
        // too.
        text(phone, R.id.et_verify_code, "");
        phone.findViewById(R.id.btn_next).performClick();
        assertEquals("验证码不能为空", lastToast());
        text(phone, R.id.et_verify_code, backend.lastSmsCode(telephone));
        phone.findViewById(R.id.btn_next).performClick();
        // The phone screen queues the main screen once the backend has taken the new number.
        waitFor("the new phone number", () -> shadowOf(phone).peekNextStartedActivity() != null);
        assertEquals("更换手机号成功", lastToast());
        assertEquals(MainActivityV2_.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        // The new number signs in to the same user id.
        JsonObject signin = api("/v2/authorize?telephone=" + telephone + "&password=x");
        assertEquals(signin.toString(), user.getUserId(), signin.getAsJsonObject("result").get("userId").getAsLong());
        changePasswordInSettings(); // the password change sends the stored number, now the new one
    }

    @Test
    public void bindAndUnbindWeChat() {
        AppUser user = signedInUser();
        ActivityController<SettingActivity_> controller = started(Robolectric.buildActivity(SettingActivity_.class)).setup();
        SettingActivity_ settings = controller.get();
        // Not yet bound, so the unbound label shows.
        assertTrue(settings.findViewById(R.id.tv_unblind).isShown());
        settings.findViewById(R.id.layout_about_wx_bind).performClick();
        // Paused while WeChat's screen is in front and resumed after, so the bound label is
        // checked as on return from WeChat.
        controller.pause();
        WXEntryActivity entry = follow(settings, WXEntryActivity.class);
        waitFor("the WeChat bind", entry::isFinishing);
        assertEquals("绑定成功", lastToast());
        controller.resume();
        assertTrue(settings.findViewById(R.id.tv_blind).isShown());
        // the server no longer knows the session: the unbind is refused and the account stays bound
        AppManager.getInstance().getCurrentUser().setOauthToken("stale");
        settings.findViewById(R.id.layout_about_wx_unbind).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor reads the latest toast, so it returns as soon as the refusal has been shown.
        waitFor("the refused unbind", () -> "绑定失败".equals(lastToast()));
        // The app's own bind flag stays set after the refusal.
        assertTrue(AppManager.getInstance().getAppLocation().isBlind());
        assertTrue(settings.findViewById(R.id.tv_blind).isShown());
        // Signing in again through WeChat reaches the same account and replaces the stored user
        // that has the stale token before the second unbind.
        assertEquals(user.getUserId(), signInWithWeChat().getUserId());

        settings.findViewById(R.id.layout_about_wx_unbind).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the WeChat unbind", () -> "已解除绑定".equals(lastToast()));
        assertTrue(settings.findViewById(R.id.tv_unblind).isShown());
    }

    @Test
    public void bindingAWeChatBoundToAnotherAccountIsRefused() {
        signedInUser();
        SettingActivity_ first = started(Robolectric.buildActivity(SettingActivity_.class)).setup().get();
        first.findViewById(R.id.layout_about_wx_bind).performClick();
        // The bind ends when WeChat's screen finishes, and the first account then holds this
        // WeChat identity.
        waitFor("the first account's bind", follow(first, WXEntryActivity.class)::isFinishing);
        AppManager.getInstance().clearCurrentUser();
        // A second account signs in while the WeChat identity is still bound to the first.
        signedInUser();
        SettingActivity_ settings = started(Robolectric.buildActivity(SettingActivity_.class)).setup().get();
        settings.findViewById(R.id.layout_about_wx_bind).performClick();
        WXEntryActivity entry = follow(settings, WXEntryActivity.class);
        waitFor("the refused bind", entry::isFinishing);
        // The toast is passed as the message, so a failure shows what was displayed.
        assertTrue(lastToast(), lastToast().contains("该微信已绑定其他账号"));
        assertFalse(AppManager.getInstance().getAppLocation().isBlind());
    }

    @Test
    public void signOut() {
        signedInUser();
        SettingActivity_ settings = started(Robolectric.buildActivity(SettingActivity_.class)).setup().get();
        View signout = settings.findViewById(R.id.btn_signout);
        assertTrue(signout.isShown());
        signout.performClick();
        // The chat session ending is awaited; the toast and the hidden button are checked after
        // it.
        waitFor("the chat account to sign out", () -> EMChatManager.getInstance().getCurrentUser() == null);
        assertEquals(string(R.string.setting_tip_signout), lastToast());
        assertFalse(signout.isShown());
        assertFalse(AppManager.getInstance().hasLoginedUser());
    }

    @Test
    public void chatAccountFollowsTheSignedInUser() {
        // Built here, as AppApplication builds it, so that it sees this test's AppManager.
        EmUserStateChangeReceiver receiver = new EmUserStateChangeReceiver();
        AppUser user = signedInUser();
        EMChatManager chat = EMChatManager.getInstance();
        chat.logout();
        // The callbacks do nothing; the test reads getCurrentUser directly.
        EMCallBack ignored = new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        };
        // A chat session under another name, which the update broadcast must replace with the app
        // user's.
        chat.login("someone-else", "pw", ignored);
        // onReceive is called directly with each action string, so no broadcast goes through the
        // system.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.solnorel.android.nightclub.appuser.update"));
        assertEquals(user.getEmChatUsername(), chat.getCurrentUser());
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.solnorel.android.nightclub.appuser.logout"));
        assertNull(chat.getCurrentUser());
        // Chat is signed in, but the app user is cleared before the login broadcast, and the
        // receiver must end the chat session.
        chat.login(user.getEmChatUsername(), user.getEmChatPassword(), ignored);
        AppManager.getInstance().clearCurrentUser();
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.solnorel.android.nightclub.appuser.login"));
        assertNull("no app user, no chat session", chat.getCurrentUser());
    }

    /** The device's media provider, which the host lacks: a scanned file keeps its file URI. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every call, whatever the method, with the path in arg turned into a file URI
         * under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * The other operations store nothing and return null or 0.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs out and in again with WeChat as a known WeChat user (straight to the main screen); returns the account. */
    private static AppUser signInWithWeChat() {
        // Clears the stored user first, so the sign-in screen starts signed out.
        AppManager.getInstance().clearCurrentUser();
        SigninActivity_ signin = started(Robolectric.buildActivity(SigninActivity_.class)).setup().get();
        signin.findViewById(R.id.layout_weixin).performClick();
        WxRegisterActivity_ register = follow(follow(signin, WXEntryActivity.class), WxRegisterActivity_.class);
        // A known WeChat user goes from the register screen straight to the main screen, which is
        // checked next.
        waitFor("the WeChat sign-in", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivityV2_.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        return AppManager.getInstance().getCurrentUser();
    }

    /** Fills in a new telephone, has the code sent and waits for the countdown. */
    private static void sendCode(Activity screen, String telephone) {
        text(screen, R.id.et_telephone, telephone);
        screen.findViewById(R.id.btn_send_msg).performClick();
        // Needs both the backend holding a code for this number and the send button showing its
        // countdown, so the code is typed only after the app has taken the send.
        waitFor("the SMS code", () -> backend.lastSmsCode(telephone) != null && countingDown(screen));
        text(screen, R.id.et_verify_code, backend.lastSmsCode(telephone));
    }

    /** Verifies a new telephone on the verification screen; returns it. */
    private static String verifyTelephone(VerifyTelephoneActivity_ verify) {
        String telephone = newTelephone();
        sendCode(verify, telephone);
        verify.findViewById(R.id.btn_verifyTo_next).performClick();
        waitFor("the phone to be verified", verify::isFinishing);
        return telephone;
    }

    private static boolean countingDown(Activity screen) {
        // Relies on the send button's label containing "(" only while the countdown runs.
        return ((TextView) screen.findViewById(R.id.btn_send_msg)).getText().toString().contains("(");
    }

    private static void text(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Fails with an assertion when the id is not on this screen, rather than with a
        // NullPointerException.
        assertNotNull(field);
        field.setText(text);
    }

    private static String string(int id, Object... args) {
        // Formats the resource with args, so the expected text is built the way the app builds its
        // toasts, placeholders filled.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
