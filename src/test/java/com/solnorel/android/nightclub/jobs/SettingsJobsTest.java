/*
 * Robolectric tests drive the settings screen, the blacklist, the city picker and app startup
 * against the test backend and helpers that AppTestBase supplies. Each test opens screens by
 * clicking real views, waits for toasts or dialogs, and checks the intents the shadow activities
 * recorded or the server state read back through api calls. The AppManager singleton and the
 * stored preferences carry the signed-in user and location between the app and the assertions. The
 * blacklisted field is set by openBlacklistWith and read later in the same test, and openSettings
 * must run before any call that reads the current user's token.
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
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.AboutActivity_;
import com.solnorel.android.nightclub.activity.BlackListUsersActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.SettingActivity_;
import com.solnorel.android.nightclub.activity.SwitchCityActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.entity.AuthorizeEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, app information, blacklist, city, the start and the update check. */
public class SettingsJobsTest extends AppTestBase {

    @Test
    public void checkForUpdatesByHandSaysUpToDate() {
        SettingActivity_ settings = openSettings();
        // With the backend offering version 1 by default, a manual check from settings should end
        // in the up-to-date toast.
        settings.findViewById(R.id.layout_app_update).performClick();
        waitFor("the update answer", () -> "已是最新版本".equals(lastToast()));
    }

    @Test
    public void startingTheAppOffersANewerVersion() {
        // Raising the offered version to 2 makes the startup check find a newer build; the finally
        // block puts it back to 1 so later tests see the app as current again.
        backend.offerVersion(2, "2.0");
        try {
            launch();
            waitFor("the found-version dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            String texts = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
            assertTrue(texts, texts.contains("发现新版本") && texts.contains("最新版本：2.0"));
            // External storage is marked as mounted before the update button is tapped, so the
            // download and install steps run.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowDialog.getLatestDialog().findViewById(R.id.aus__update).performClick();
            waitFor("the installer", () -> "立即安装".equals(lastToast()));
            assertTrue(ShadowToast.showedToast("开始下载") && !ShadowToast.showedToast("下载失败"));
            // The install intent is started from the application context rather than the activity,
            // so it is read from the application's shadow.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            backend.offerVersion(1, "1.0");
        }
    }

    @Test
    public void rateOrRecommendTheApp() {
        SettingActivity_ settings = openSettings();
        settings.findViewById(R.id.layout_app_score).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=com.solnorel.android.nightclub", market.getDataString());
        settings.findViewById(R.id.layout_send_to_friends).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("夜嗨", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // no market app on the device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // After checkActivities(true), Robolectric resolves an intent only if some activity
        // matches it, so the market link now fails and the screen has to report that no market was
        // found.
        settings.findViewById(R.id.layout_app_score).performClick();
        assertEquals("未找到应用市场", lastToast());
    }

    @Test
    public void clearCacheAndStopClearing() {
        SettingActivity_ settings = openSettings();
        settings.findViewById(R.id.layout_clear_cache).performClick();
        // Cancelling the progress dialog at once stops the clearing; the second tap below leaves
        // the dialog alone until it closes by itself.
        ShadowDialog.getLatestDialog().cancel();
        waitFor("the stop", () -> "清除缓存被终止.".equals(lastToast()));
        settings.findViewById(R.id.layout_clear_cache).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(loading.getWindow().getDecorView()).contains("正在清除缓存..."));
        waitFor("the cache to be cleared", () -> !loading.isShowing());
        assertEquals("恭喜，清除缓存完成!", lastToast());
    }

    @Test
    public void readAppInformation() {
        SettingActivity_ settings = openSettings();
        assertTrue(visibleTexts(settings.findViewById(android.R.id.content)).contains("1.0(1)"));
        // The advanced-settings row stays hidden for the plain user that openSettings signs in.
        assertFalse(settings.findViewById(R.id.layout_adv_setting).isShown());
        settings.findViewById(R.id.layout_about_app).performClick();
        AboutActivity_ about = follow(settings, AboutActivity_.class);
        assertTrue(visibleTexts(about.findViewById(android.R.id.content)).contains("版本：1.0(1)"));
        settings.findViewById(R.id.layout_setting_statement).performClick();
        Intent statement = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppWebViewActivity_.class.getName(), statement.getComponent().getClassName());
        // The statement page is opened in the app's web view, with the address passed in the URL
        // extra.
        assertEquals(UrlManager.getInstance().statement(), statement.getStringExtra("URL"));
    }

    @Test
    public void takeAUserOffTheBlacklist() {
        BlackListUsersActivity_ list = openBlacklistWith("黑名单甲");
        longPressFirstRowAndRemove(list);
        waitFor("the row to go", () -> ((ListView) list.findViewById(R.id.lv_contacts)).getAdapter().getCount() == 0);
        // The server-side blacklist is read back so the test proves the removal reached the
        // backend, not only the list view.
        JsonObject left = api("/v2/blacklist?token=" + AppManager.getInstance().getCurrentUser().getOauthToken());
        assertEquals(0, left.getAsJsonObject("result").getAsJsonArray("content").size());
    }

    @Test
    public void removingAUserNoLongerBlacklistedFails() {
        BlackListUsersActivity_ list = openBlacklistWith("黑名单乙");
        // Type 2 takes the user off the blacklist directly on the server, so the app still shows
        // the row while its own removal request is refused.
        api("/v2/blackapply?type=2&id=" + blacklisted
                + "&token=" + AppManager.getInstance().getCurrentUser().getOauthToken());
        longPressFirstRowAndRemove(list);
        waitFor("the refusal", () -> lastToast() != null && lastToast().startsWith("操作失败"));
        // The refused removal must leave the row in place.
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_contacts)).getAdapter().getCount());
    }

    @Test
    public void switchCityThroughTheProvince() {
        MainActivityV2_ main = launch();
        // Earlier starts are drained so the next started-for-result entry belongs to the city
        // click.
        drainStarted(main);
        main.findViewById(R.id.tv_curr_city).performClick();
        pass(Duration.ofMillis(300));
        IntentForResult toRoot = shadowOf(main).getNextStartedActivityForResult();
        SwitchCityActivity_ root = startActivity(toRoot.intent);
        IntentForResult toProvince = pickCity(root, "浙江");
        // The root level opens the province level with that province's code in the cityCode extra.
        assertEquals("29", toProvince.intent.getStringExtra("cityCode"));
        SwitchCityActivity_ province = startActivity(toProvince.intent);
        // Picking a city at the lowest level starts nothing; the screen returns its choice as a
        // result instead.
        assertNull(pickCity(province, "宁波"));
        // each level hands the picked city back to the one that opened it (as the system would)
        root.onActivityResult(toProvince.requestCode, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
        // Once root has passed the choice on, it must close itself as well.
        assertTrue(root.isFinishing());
        main.onActivityResult(toRoot.requestCode, shadowOf(root).getResultCode(), shadowOf(root).getResultIntent());
        AppLocation location = AppManager.getInstance().getAppLocation();
        assertEquals("180", location.getCitycode());
        assertEquals("宁波", location.getCityname());
        // the bars pane reloads for the new city, which has no bars
        waitFor("the city-not-served dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.citynotsupport) != null);
    }

    @Test
    public void applicationStartSetsUpTheServices() {
        launch();
        // Startup has to have set up the image loader and the api client before any screen uses
        // them.
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(AppApplication.api);
        List<String> actions = new ArrayList<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receiver.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        // The three actions are the user-login, city-switch and contacts-update broadcasts that
        // the app must register for at startup.
        assertTrue(actions.toString(), actions.containsAll(Arrays.asList("com.solnorel.android.nightclub.appuser.login",
                "com.solnorel.android.nightclub.switch_city", "com.solnorel.android.nightclub.contacts.update")));
    }

    @Test
    public void startRefreshesTheStoredUserAndStoresTheLocation() {
        String telephone = newAccount("secret1");
        AppUser stored = storedUser(telephone);
        // The nickname is changed on the server only, so a new name after launch shows that
        // startup fetched the user again.
        api("/v2/userinfo?nickname=" + encode("夜归人") + "&token=" + stored.getOauthToken());
        launch();
        waitFor("the refreshed user", () -> "夜归人".equals(AppManager.getInstance().getCurrentUser().getName()));
        // Only the profile is refreshed; the stored token must stay the same.
        assertEquals(stored.getOauthToken(), AppManager.getInstance().getCurrentUser().getOauthToken());
        assertEquals("杭州市", AppManager.getInstance().getAppLocation().getCityname(true));
    }

    @Test
    public void startClearsAStoredUserTheServerNoLongerKnows() {
        AppUser stored = storedUser(newAccount("secret1"));
        // The token is replaced with one the server rejects and saved, so the startup refresh
        // fails and the stored user must be dropped.
        stored.setOauthToken("expired");
        AppManager.getInstance().saveCurrentUser();
        launch();
        waitFor("the stored user to be cleared", () -> !AppManager.getInstance().hasLoginedUser());
    }

    @Test
    public void userChangeBroadcastReloadsTheStoredState() {
        signedInUser();
        // The manager's preferences are wiped first, so a reload caused by the city-switch
        // broadcast finds no stored user.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_manager", Context.MODE_PRIVATE).edit().clear().commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.solnorel.android.nightclub.switch_city"));
        waitFor("the reload", () -> !AppManager.getInstance().hasLoginedUser());
    }

    // ---------------- helpers ----------------

    /** The user openBlacklistWith put on the blacklist. */
    private long blacklisted;

    /** Signs a new user in and opens Menu › Settings from the shell. */
    private SettingActivity_ openSettings() {
        // A user is signed in before launch so the settings rows that need a user are shown.
        signedInUser();
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_sliding_menu_setting).performClick();
        // The settings activity is followed only after 300 ms have been allowed to pass.
        pass(Duration.ofMillis(300));
        return follow(main, SettingActivity_.class);
    }

    /** A user with this nick name, put on the blacklist of a new signed-in user, whose blacklist screen is open. */
    private BlackListUsersActivity_ openBlacklistWith(String nickname) {
        String other = newAccount("secret1");
        // The other account signs in directly against the api; its token is used only to set its
        // nickname.
        JsonObject otherAuth = api("/v2/authorize?password=x&telephone=" + other).getAsJsonObject("result");
        api("/v2/userinfo?nickname=" + encode(nickname) + "&token=" + otherAuth.get("token").getAsString());
        SettingActivity_ settings = openSettings();
        // The id is kept in the field so a later test step can change this user's blacklist entry
        // on the server.
        blacklisted = otherAuth.get("userId").getAsLong();
        // Type 1 adds the user to the current user's blacklist; this must run after openSettings,
        // which supplies the current user and token.
        api("/v2/blackapply?type=1&id=" + blacklisted + "&token=" + AppManager.getInstance().getCurrentUser().getOauthToken());
        settings.findViewById(R.id.layout_setting_black_list).performClick();
        BlackListUsersActivity_ list = follow(settings, BlackListUsersActivity_.class);
        // The list loads from the server after the screen opens, so the test waits until the
        // nickname appears.
        waitFor("the blacklisted user", () -> visibleTexts(list.findViewById(R.id.lv_contacts)).contains(nickname));
        return list;
    }

    private static void longPressFirstRowAndRemove(BlackListUsersActivity_ list) {
        ListView rows = (ListView) list.findViewById(R.id.lv_contacts);
        // The long-press listener is called directly for position 0 with id 0, just as a long
        // press on the first row would.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The first entry of the choice dialog must be the remove action, which is then clicked.
        assertEquals("移出黑名单", choice.getListView().getAdapter().getItem(0));
        shadowOf(choice).clickOnItem(0);
    }

    /** Clicks the row of this city; returns what the screen started (a lower level), or null. */
    private static IntentForResult pickCity(SwitchCityActivity_ screen, String name) {
        ListView rows = (ListView) screen.findViewById(R.id.lv_content);
        // The adapter fills in after loading, so the rows are searched only once it has items.
        waitFor("the city list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each item is matched by its string value, so the adapter's items must print as the
            // city name.
            if (name.equals(String.valueOf(rows.getAdapter().getItem(i)))) {
                // Older records are dropped so the value returned is what this click started.
                drainStarted(screen);
                rows.performItemClick(null, i, i);
                return shadowOf(screen).getNextStartedActivityForResult();
            }
        }
        // A missing city fails the test rather than returning null, which would mean the click
        // started nothing.
        throw new AssertionError("no city " + name);
    }

    private static String encode(String text) {
        // Text is percent-encoded as UTF-8 for use in query strings, so a nickname with a space
        // goes into the query with the space as "+".
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** Forgets the activities started so far (the started-for-result record is kept for the whole test). */
    private static void drainStarted(Activity any) {
        // Each call removes one recorded start, so the loop ends when the record is empty.
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // drop it
        }
    }

    /** A user stored on the device as after an earlier sign-in (the app then starts with it). */
    private static AppUser storedUser(String telephone) {
        JsonObject auth = api("/v2/authorize?password=x&telephone=" + telephone).getAsJsonObject("result");
        // The authorize result is mapped through AuthorizeEntity into the app's user model, so its
        // token and id match what the server issued.
        AppUser user = new Gson().fromJson(auth, AuthorizeEntity.class).parseAppUser();
        AppManager.getInstance().setCurrentUser(user);
        // Saving writes the user to storage so a later launch starts signed in as this user.
        AppManager.getInstance().saveCurrentUser();
        return user;
    }
}
