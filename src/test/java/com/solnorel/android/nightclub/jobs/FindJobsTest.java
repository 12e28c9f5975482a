/*
 * Robolectric tests that drive the Find tab entries and the app's web pages the way a user would.
 * The Find entries covered are the timed matching screen, the wheel game, invitations and
 * check-in. Each test either signs in or stays a guest, opens a screen, and checks the intent it
 * started, a view's text or the last toast. Web tests reach the page bridge by reading a private
 * field with reflection. They see what the page would load through the WebView shadow's last
 * loaded URL. Results from finished screens are handed back with receiveResult, because
 * Robolectric does not deliver them by itself.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.BottleGameActivity_;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.GiftActivity_;
import com.solnorel.android.nightclub.activity.InvitationActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.NineClockActivity_;
import com.solnorel.android.nightclub.activity.NineClockSettingActivity_;
import com.solnorel.android.nightclub.activity.ShowImagesActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppJavascriptInterface;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The Find tab and its extras, and web pages with the app bridge. */
public class FindJobsTest extends AppTestBase {

    @Test
    public void nineClockDateMatchesSomeone() {
        // A second account is created first so matching has someone to find; the no-match test
        // below leaves this step out and ends on the toast instead.
        newAccount("secret1");
        signedInUser();
        NineClockActivity_ nine = openFind(R.id.layout_wdate, NineClockActivity_.class);
        startMatching(nine);
        // Matching ends by starting the chat screen, which carries the isNineClock flag and the
        // matched user's chat name.
        Intent chat = waitForStart(nine);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("isNineClock", false));
        assertNotNull(chat.getStringExtra("toEMUsername"));
    }

    @Test
    public void nineClockDateWithoutAMatch() {
        signedInUser();
        NineClockActivity_ nine = openFind(R.id.layout_wdate, NineClockActivity_.class);
        nine.findViewById(R.id.actionbar_right).performClick();
        // The settings screen's start intent is kept so that its result can be delivered back to
        // this screen later by hand.
        Intent asked = shadowOf(nine).peekNextStartedActivity();
        NineClockSettingActivity_ setting = follow(nine, NineClockSettingActivity_.class);
        setting.findViewById(R.id.layout_age).performClick();
        // Picks position 1 of the age list, so the expected label is element 1 of the same string
        // array read on the next line.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        String chosen = setting.getResources().getStringArray(R.array.nineclock_age_selector)[1];
        assertEquals(chosen, ((TextView) setting.findViewById(R.id.tv_age)).getText().toString());
        // A back press finishes settings with its result, which receiveResult then hands to the
        // matching screen.
        setting.onBackPressed();
        shadowOf(nine).receiveResult(asked, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        nine.findViewById(R.id.actionbar_right).performClick();
        // Reopening settings shows that the chosen age was kept rather than reset to its default.
        NineClockSettingActivity_ again = follow(nine, NineClockSettingActivity_.class);
        assertEquals(chosen, ((TextView) again.findViewById(R.id.tv_age)).getText().toString());
        startMatching(nine);
        // With no second account, matching gives up with this toast while the waiting layout stays
        // on screen.
        waitFor("the no-match toast", () -> "没有匹配成功，您可以点右上角修改匹配条件或者稍后再试".equals(lastToast()));
        assertTrue(nine.findViewById(R.id.layout_wait).isShown());
    }

    @Test
    public void drinkingWheelGivesAForfeit() {
        signedInUser();
        BottleGameActivity_ game = openFind(R.id.msl_main_find_games, BottleGameActivity_.class);
        // Stops any spin first so the idle state, with the start button shown, is checked before a
        // new spin.
        game.findViewById(R.id.button_stop).performClick();
        assertTrue(game.findViewById(R.id.button_start).isShown());
        game.findViewById(R.id.imgBigWheel).performClick();
        // Tapping the wheel starts a spin; six seconds of simulated time let it come to rest
        // before the forfeit text is read.
        pass(Duration.ofSeconds(6));
        String forfeit = ((TextView) game.findViewById(R.id.punish)).getText().toString();
        assertFalse(forfeit.isEmpty());
    }

    @Test
    public void inviteFriendsWithMyCode() {
        AppUser me = signedInUser();
        InvitationActivity_ invite = openFind(R.id.layout_send_to_friends, InvitationActivity_.class);
        // The code on screen must equal the invite code the backend gave the signed-in user.
        assertEquals(me.getInvitecode(), ((TextView) invite.findViewById(R.id.tv_invite_code)).getText().toString());
        shareToWeChat(invite, invite.findViewById(R.id.imgbtn_invite));
    }

    @Test
    public void guestsAreSentToSignIn() {
        // No one is signed in, so every guarded entry in the array must lead to the sign-in screen
        // in turn.
        MainActivityV2_ main = launch();
        for (int entry : new int[] {R.id.msl_main_find_games, R.id.layout_send_to_friends, R.id.img_qiandao}) {
            main.findViewById(entry).performClick();
            // A short pass lets the click's delayed work run before the started screen is looked
            // for.
            pass(Duration.ofMillis(300));
            follow(main, SigninActivity_.class);
        }
    }

    @Test
    public void dailyCheckInOpensItsPageWithMyToken() {
        AppUser me = signedInUser();
        MainActivityV2_ main = launch();
        main.findViewById(R.id.img_qiandao).performClick();
        pass(Duration.ofMillis(300));
        AppWebViewActivity_ web = follow(main, AppWebViewActivity_.class);
        // The intent carries the bare check-in URL, and the token is added only when the page
        // loads, so the loaded URL is checked for it.
        assertEquals(UrlManager.getInstance().menuQiaodao(), web.getIntent().getStringExtra("URL"));
        assertTrue(lastLoaded(web).contains("token=" + me.getOauthToken()));
    }

    @Test
    public void buyGoldAndFeedbackOpenTheirPages() {
        // Runs as a guest: these two pages open without a signed-in user.
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_4).performClick();
        main.findViewById(R.id.layout_buy_glods).performClick();
        assertEquals(UrlManager.getInstance().findBuyGold(), follow(main, AppWebViewActivity_.class).getIntent().getStringExtra("URL"));
        main.findViewById(R.id.layout_feed_back).performClick();
        assertEquals(UrlManager.getInstance().feedBack(), follow(main, AppWebViewActivity_.class).getIntent().getStringExtra("URL"));
    }

    @Test
    public void partnerPortalsOnlyForPartnersAndPlaceholdersToast() {
        signedInUser();
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_4).performClick();
        // A plain new user is not a partner, so both partner rows stay hidden.
        assertFalse(main.findViewById(R.id.layout_market_user).isShown());
        assertFalse(main.findViewById(R.id.layout_bar_user).isShown());
        int[] ids = {R.id.layout_weiquan, R.id.layout_money_rank, R.id.layout_tasks, R.id.layout_points_mall};
        // Paired with ids by index: tapping ids[i] must only show toasts[i], with no screen
        // opened.
        String[] toasts = {"微圈", "富豪榜", "任务大厅", "积分商城"};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(toasts[i], lastToast());
        }
    }

    @Test
    public void presentAGiftFromAPage() {
        signedInUser();
        // The receiver is a second account; its user id is read from the backend's sign-in answer.
        long receiver = api("/v2/authorize?telephone=" + newAccount("secret1") + "&password=blob")
                .getAsJsonObject("result").get("userId").getAsLong();
        AppWebViewActivity_ web = openWeb(UrlManager.getInstance().findBuyGold());
        // The failure and success callbacks travel with the request; only the success one should
        // end up loaded.
        bridge(web).presentGift(receiver, "cheers", "javascript:failed()", "javascript:sent()");
        GiftActivity_ gifts = pickFirstGift(web);
        // Presenting calls the backend, and the gift screen finishes only once that succeeds.
        waitFor("the gift to be sent", gifts::isFinishing);
        assertEquals("赠送成功", lastToast());
        // The finished gift screen's result goes back to the web screen, which then loads the
        // success callback.
        returnResult(web, gifts);
        assertEquals("javascript:sent()", lastLoaded(web));
    }

    @Test
    public void selectAGiftForAPage() {
        signedInUser();
        AppWebViewActivity_ web = openWeb(UrlManager.getInstance().findBuyGold());
        // selectGift returns a task id under which the chosen gift is stored for the page to read
        // with getData.
        String taskId = bridge(web).selectGift("javascript:none()", "javascript:picked()");
        GiftActivity_ gifts = pickFirstGift(web);
        // Unlike presenting, selecting finishes the gift screen at once, with no wait.
        assertTrue(gifts.isFinishing());
        returnResult(web, gifts);
        // The first gift of the first tab is stored as "1".
        assertEquals("1", bridge(web).getData(taskId));
        assertEquals("javascript:picked()", lastLoaded(web));
    }

    @Test
    public void bridgeSignsInStoresDataAndOpensScreens() {
        // Starts as a guest so that goLogin must open the sign-in screen.
        AppWebViewActivity_ web = openWeb(UrlManager.getInstance().feedBack());
        AppJavascriptInterface app = bridge(web);
        app.goLogin("javascript:cancelled()", "javascript:signedIn()");
        pass(Duration.ZERO);
        Intent signin = shadowOf(web).getNextStartedActivity();
        assertEquals(SigninActivity_.class.getName(), signin.getComponent().getClassName());
        // The success callback rides on the sign-in intent so it can be run once sign-in
        // completes.
        assertEquals("javascript:signedIn()", signin.getStringExtra("loginSuccessCallback"));
        app.saveData("cart", "2 roses");
        assertEquals("2 roses", app.getData("cart"));
        app.showImage("http://img.example/a.jpg");
        pass(Duration.ZERO);
        assertEquals("http://img.example/a.jpg", follow(web, ShowImagesActivity_.class).getIntent().getStringExtra("imageUrl"));
        app.openWebView("http://www.app.example/next.html");
        assertEquals("http://www.app.example/next.html", follow(web, AppWebViewActivity_.class).getIntent().getStringExtra("URL"));
        // A URL on a host other than the app's is refused with a toast instead of being loaded.
        app.loadUrl("http://elsewhere.example/page");
        pass(Duration.ZERO);
        assertEquals("不安全的链接，已阻止打开", lastToast());
        // Once signed in, goLogin skips the sign-in screen and loads the success callback straight
        // away.
        signedInUser();
        app.goLogin("javascript:cancelled()", "javascript:signedIn()");
        pass(Duration.ZERO);
        assertEquals("javascript:signedIn()", lastLoaded(web));
    }

    @Test
    public void bridgeUploadsAPhoto() throws Exception {
        // The upload path needs mounted external storage to create its picture file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signedInUser();
        AppWebViewActivity_ web = openWeb(UrlManager.getInstance().feedBack());
        String taskId = bridge(web).uploadImageNoCrop("javascript:failed()", "javascript:uploaded()");
        pass(Duration.ZERO);
        // Item 1 of the source dialog is the gallery choice, confirmed by the ACTION_PICK intent
        // that follows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result must point at a real file, so the test creates it and writes a few
        // fixed bytes into it.
        File photo = web.generateSDCardImageFile();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // Delivers the pick result by hand, which starts the upload.
        shadowOf(web).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the upload", () -> "javascript:uploaded()".equals(lastLoaded(web)));
        // The uploaded picture's URL is stored under the task id; the assertion message shows the
        // URL if the suffix check fails.
        String url = bridge(web).getData(taskId);
        assertTrue(url, url.endsWith(".jpg"));
    }

    @Test
    public void aLinkToAnotherHostIsNotFollowed() {
        AppUser me = signedInUser();
        AppWebViewActivity_ web = openWeb(UrlManager.getInstance().findBuyGold());
        WebView view = (WebView) web.findViewById(R.id.webview);
        String page = lastLoaded(web);
        // Calls the WebViewClient directly, as if the page had followed a link to another host.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/page");
        assertEquals(page, lastLoaded(web));
        assertEquals("不安全的链接，已阻止打开", lastToast());
        // A .html page on another host is also neither loaded in place nor opened as a new screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/page.html");
        assertNull("no new screen for another host's page", shadowOf(web).getNextStartedActivity());
        // A link to one of the app's own pages loads in place, with the user's token added.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, UrlManager.getInstance().feedBack());
        assertTrue(lastLoaded(web), lastLoaded(web).startsWith(UrlManager.getInstance().feedBack())
                && lastLoaded(web).contains("token=" + me.getOauthToken()));
    }

    /** Main › Find › the entry, as a user taps it; the screen it opens. */
    private static <T extends Activity> T openFind(int entry, Class<T> screen) {
        // layout_nav_4 selects the Find tab before the entry inside it is tapped.
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_4).performClick();
        main.findViewById(entry).performClick();
        return follow(main, screen);
    }

    /** Three quick taps on the title start matching outside the evening windows too. */
    private static void startMatching(NineClockActivity_ nine) {
        // The loop stops as soon as matching shows, so it makes at most three taps; if matching is
        // still hidden after them, the assertion fails.
        for (int i = 0; i < 3 && !nine.findViewById(R.id.layout_matching).isShown(); i++) {
            nine.findViewById(R.id.title).performClick();
        }
        assertTrue(nine.findViewById(R.id.layout_matching).isShown());
    }

    private static Intent waitForStart(Activity from) {
        // A one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // consumes it, so the first non-null one must be stored.
        Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static AppWebViewActivity_ openWeb(String url) {
        // Opens the web screen directly with the same URL extra the app's own entries use.
        return startActivity(new Intent(RuntimeEnvironment.getApplication(), AppWebViewActivity_.class).putExtra("URL", url));
    }

    private static AppJavascriptInterface bridge(AppWebViewActivity web) {
        try {
            // The bridge lives in a private field of AppWebViewActivity, so it is read by
            // reflection; a renamed field turns into an AssertionError.
            Field field = AppWebViewActivity.class.getDeclaredField("javaInterface");
            field.setAccessible(true);
            return (AppJavascriptInterface) field.get(web);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String lastLoaded(AppWebViewActivity web) {
        // The URL the page would show, as recorded by the WebView shadow.
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Follows the page's call to the gift screen and taps the first gift of the first tab. */
    private static GiftActivity_ pickFirstGift(AppWebViewActivity web) {
        // Lets the bridge's start of the gift screen run before it is followed.
        pass(Duration.ZERO);
        GiftActivity_ gifts = follow(web, GiftActivity_.class);
        // The grid and its adapter appear only after the gift list loads, so both are checked for
        // null.
        waitFor("the gifts", () -> gifts.findViewById(R.id.gridview) != null
                && ((GridView) gifts.findViewById(R.id.gridview)).getAdapter() != null);
        GridView grid = (GridView) gifts.findViewById(R.id.gridview);
        // Position 0 with a null row view selects the first gift without needing a laid-out row.
        grid.performItemClick(null, 0, 0);
        return gifts;
    }

    private static void returnResult(AppWebViewActivity web, Activity finished) {
        // The finished screen's own start intent serves as the request, so the web screen can
        // match it to the request it made.
        Intent request = finished.getIntent();
        shadowOf(web).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Lets the web screen load the callback chosen by the result.
        pass(Duration.ZERO);
    }
}
