/*
 * Robolectric tests for finding and viewing people. They cover the nearby list and its filter,
 * setting one's status and friend requests. They also cover other users' profiles and one's own,
 * editing the nickname, job and birthday, the photo album, the popularity ranking, recent visitors
 * and topic lists. Each test builds accounts through the backend API with nicknames made unique by
 * a shared counter. It then drives the screens and compares what they show or toast with what the
 * backend returns. Panes are found by fragment type or view class because several of them reuse
 * the same view ids.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.photoselector.model.PhotoModel;
import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.MyPhotoAlbumActivity_;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.PopListActivity_;
import com.solnorel.android.nightclub.activity.RecentlyVisitorListActivity_;
import com.solnorel.android.nightclub.activity.SearchUserActivity_;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.activity.personcenter.NickNameEditActivity_;
import com.solnorel.android.nightclub.activity.personcenter.PersonCenterForTocOther_;
import com.solnorel.android.nightclub.activity.personcenter.PersonCenterForToc_;
import com.solnorel.android.nightclub.fragment.MainHiUserFragment;
import com.solnorel.android.nightclub.fragment.MainV2FindFragment;
import com.solnorel.android.nightclub.fragment.MainV2HiBarFragment;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.view.SlidingMenuView;
import com.solnorel.android.nightclub.webapi.entity.NearbyUsersItemEntity;
import com.solnorel.android.nightclub.webapi.entity.PopListItemEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Nearby people, status, friend requests, profiles, search, ranking, visitors, my profile, album, topics. */
public class PeopleJobsTest extends AppTestBase {

    /**
     * Shared by every test in the run so that each nickname is unique; searches and row lookups by
     * nickname depend on that.
     */
    private static final AtomicInteger names = new AtomicInteger();

    // ---- Browse nearby users ----

    @Test
    public void nearbyUsersListFiltersGirlsAndOpensAProfile() {
        otherUser(nickname("近人"), 2);
        MainActivityV2_ main = launch();
        // The pane is built while still a guest; a named row is brought on screen before signing
        // in.
        View users = openNearbyUsers(main);
        ListView list = (ListView) users.findViewById(R.id.lv_content);
        waitFor("the nearby list", () -> list.getAdapter().getCount() > 0);
        scrollTo(list, firstNamed(list));
        signedInUser();
        users.findViewById(R.id.siftnow).performClick();
        // lygirl in the filter dialog narrows the list; the wait checks every row, since old rows
        // may still show until the reload arrives.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.lygirl).performClick();
        waitFor("a girls-only list", () -> list.getAdapter().getCount() > 0 && allGirls(list));
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalCenterActivity_.class.getName(), next.getComponent().getClassName());
        // The first row opens its user's profile, with the row's user id as inviteUserId.
        assertEquals(((NearbyUsersItemEntity) list.getAdapter().getItem(0)).getUserId(), next.getLongExtra("inviteUserId", 0));
    }

    @Test
    public void nearbyUsersFilterRowAndStateAskGuestToSignIn() {
        otherUser(nickname("近人"), 1);
        MainActivityV2_ main = launch();
        View users = openNearbyUsers(main);
        ListView list = (ListView) users.findViewById(R.id.lv_content);
        waitFor("the nearby list", () -> list.getAdapter().getCount() > 0);
        users.findViewById(R.id.siftnow).performClick();
        // As a guest, the filter, a row and the state button each answer only with a toast; the
        // row's toast differs by one character, so each one is matched exactly.
        assertEquals("请先登录", lastToast());
        list.performItemClick(null, 0, 0);
        assertEquals("请先登陆", lastToast());
        users.findViewById(R.id.nowstate).performClick();
        assertEquals("请先登录", lastToast());
    }

    // ---- Set my current status ----

    @Test
    public void setMyStateFromTheNearbyPane() {
        // The pane is created for a guest, and the user signs in only afterwards.
        MainActivityV2_ main = launch(); // the pane is built for a guest, who signs in afterwards
        String token = signedInUser().getOauthToken();
        View users = openNearbyUsers(main);
        users.findViewById(R.id.nowstate).performClick();
        // button3 is the third state choice: the label is element 2 of the state array and the
        // backend data type becomes 3.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.button3).performClick();
        String[] states = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.nearby_state_selector);
        assertEquals(states[2], ((TextView) users.findViewById(R.id.tv_statenow)).getText().toString());
        waitFor("the state to reach the backend",
                () -> api("/v2/access_token?token=" + token).getAsJsonObject("result").get("dataType").getAsInt() == 3);
        assertEquals("状态已更改", lastToast());
        // Reloading app data shows the new state was saved locally too, not only on screen.
        AppManager.getInstance().reloadAppData();
        assertEquals("the state is kept for the next start", 3, AppManager.getInstance().getCurrentUser().getdataType());
    }

    // ---- Send a friend request ----

    @Test
    public void friendRequestFromProfile() {
        JsonObject other = otherUser(nickname("友"), 2);
        AppUser me = signedInUser();
        PersonalCenterActivity_ profile = openProfile(other);
        profile.findViewById(R.id.layout_addfriend).performClick();
        waitFor("the request answer", () -> "等待对方验证".equals(lastToast()));
        String applies = api("/v2/friendsapplylist?oauth_token=" + other.get("token").getAsString()).toString();
        // The other account's application list must contain my id, matched as JSON text
        // "userId":<id>.
        assertTrue(applies, applies.contains("\"userId\":" + me.getUserId()));
    }

    @Test
    public void friendRequestToMyselfFromSearchFails() {
        String nick = nickname("自己");
        AppUser me = signedInUser();
        // Gives my own account a unique nickname so the search finds me.
        api("/v2/userinfo?oauth_token=" + me.getOauthToken() + "&nickname=" + enc(nick));
        SearchUserActivity_ search = searchUsers(nick);
        ListView list = (ListView) search.findViewById(R.id.lv_users);
        list.getChildAt(0).findViewById(R.id.btn_add).performClick();
        // The wait matches only the failure prefix, so it ends on any failure; the exact reason is
        // checked next.
        waitFor("the request answer", () -> lastToast() != null && lastToast().startsWith("申请加为好友失败"));
        assertEquals("申请加为好友失败,不能加自己为好友", lastToast());
    }

    @Test
    public void cancellingAFriendRequestIgnoresItsAnswer() {
        JsonObject other = otherUser(nickname("取消"), 1);
        signedInUser();
        SearchUserActivity_ search = searchUsers(other.get("nickname").getAsString());
        ((ListView) search.findViewById(R.id.lv_users)).getChildAt(0).findViewById(R.id.btn_add).performClick();
        // the user cancels while the request is out, before its answer is delivered
        Dialog loading = ShadowDialog.getLatestDialog();
        // Calls the loading dialog's cancel listener directly, as a user cancel would.
        shadowOf(loading).getOnCancelListener().onCancel(loading);
        // Once pending requests have answered, only the cancel toast may show, so the late answer
        // was dropped.
        requestsAnswered();
        assertEquals("申请取消", lastToast());
    }

    // ---- View another user's profile ----

    @Test
    public void anotherUsersProfileShowsTheirDetails() {
        JsonObject other = otherUser(nickname("看我"), 2);
        String token = other.get("token").getAsString();
        // Values are URL-encoded by enc because they are not ASCII.
        api("/v3/accountoption/personalcenterupdate?oauth_token=" + token + "&type=desc&updatevalue=" + enc("今晚不醉不归"));
        api("/v3/accountoption/personalcenterupdate?oauth_token=" + token + "&type=haunt&updatevalue=" + enc("西湖"));
        signedInUser();
        PersonalCenterActivity_ profile = openProfile(other);
        // The profile must show the nickname, both updated fields and the sex label together.
        assertTrue(visibleTexts(profile.getWindow().getDecorView()).containsAll(Arrays.asList(
                other.get("nickname").getAsString(), "今晚不醉不归", "西湖", "女")));
    }

    @Test
    public void anotherUsersProfileOpensSignedOut() {
        JsonObject other = otherUser(nickname("访客"), 1);
        api("/v3/accountoption/photoadd?oauth_token=" + other.get("token").getAsString() + "&photoArr=/album/one.png");
        PersonalCenterActivity_ profile = openProfile(other);
        // A guest opens a profile that has a photo; after the answers arrive, the screen must
        // still be open.
        requestsAnswered();
        assertFalse(profile.isFinishing());
    }

    // ---- Search users ----

    @Test
    public void searchUsersAndOpenAProfile() {
        JsonObject other = otherUser(nickname("搜"), 1);
        signedInUser();
        SearchUserActivity_ search = searchUsers(other.get("nickname").getAsString());
        ((ListView) search.findViewById(R.id.lv_users)).performItemClick(null, 0, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalCenterActivity_.class.getName(), next.getComponent().getClassName());
        // Tapping row 0 opens the found user's profile, keyed by their user id.
        assertEquals(other.get("userId").getAsLong(), next.getLongExtra("inviteUserId", 0));
    }

    // ---- Popularity ranking ----

    @Test
    public void popularityRankingFromFindPaneOpensAProfile() {
        JsonObject other = popularUser(nickname("红人"));
        signedInUser();
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_4).performClick();
        // The ranking entry sits in the Find fragment's view, which is looked up by fragment type.
        fragmentView(main, MainV2FindFragment.class).findViewById(R.id.layout_popular_rank).performClick();
        PopListActivity_ ranking = follow(main, PopListActivity_.class);
        int row = scrollTo((ListView) ranking.findViewById(R.id.lv_content), other.get("nickname").getAsString());
        ((ListView) ranking.findViewById(R.id.lv_content)).performItemClick(null, row, 0);
        Intent next = shadowOf(ranking).getNextStartedActivity();
        assertEquals(PersonalCenterActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(other.get("userId").getAsLong(), next.getLongExtra("inviteUserId", 0));
    }

    @Test
    public void popularityRankingRowAsGuestAsksToSignIn() {
        String nick = popularUser(nickname("红人")).get("nickname").getAsString();
        PopListActivity_ ranking = startActivity(new Intent(RuntimeEnvironment.getApplication(), PopListActivity_.class));
        int row = scrollTo((ListView) ranking.findViewById(R.id.lv_content), nick);
        ((ListView) ranking.findViewById(R.id.lv_content)).performItemClick(null, row, 0);
        // A guest tapping a ranking row gets only the sign-in toast.
        assertEquals("请先登陆", lastToast());
    }

    // ---- See who visited me (VIP) ----

    @Test
    public void recentVisitorsListsWhoOpenedMyProfile() {
        JsonObject visitor = otherUser(nickname("访客"), 2);
        AppUser me = signedInUser();
        // The visitor opens my profile through the backend, which records the visit.
        api("/v3/accountoption/personalcenter?oauth_token=" + visitor.get("token").getAsString() + "&id=" + me.getUserId());
        Activity visitors = startActivity(new Intent(RuntimeEnvironment.getApplication(), RecentlyVisitorListActivity_.class));
        String nick = visitor.get("nickname").getAsString();
        waitFor("the visitor row", () -> visibleTexts(visitors.getWindow().getDecorView()).contains(nick));
    }

    @Test
    public void recentVisitorsWithNoVisitorSaysSo() {
        signedInUser();
        Activity visitors = startActivity(new Intent(RuntimeEnvironment.getApplication(), RecentlyVisitorListActivity_.class));
        TextView result = (TextView) visitors.findViewById(R.id.empty_view).findViewById(R.id.tv_result_text);
        // With no visitors, the empty view shows the loading_empty text.
        waitFor("the empty result", () -> result.isShown() && visitors.getString(R.string.loading_empty).equals(result.getText().toString()));
    }

    @Test
    public void recentVisitorsMenuRefusesNonVip() {
        signedInUser();
        MainActivityV2_ main = launch();
        menu(main).findViewById(R.id.layout_sliding_menu_visitor).performClick();
        // A non-VIP user gets this toast, and no screen is started.
        assertEquals("只有VIP用户能使用此功能", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- View my profile ----

    @Test
    public void myProfileFromMenuHead() {
        String nick = nickname("我");
        AppUser me = signedInUser();
        // sex=1 is set along with the nickname before the menu is built.
        api("/v2/userinfo?oauth_token=" + me.getOauthToken() + "&nickname=" + enc(nick) + "&sex=1");
        MainActivityV2_ main = launch();
        menu(main).findViewById(R.id.img_head).performClick();
        // One second lets the head click's delayed start run.
        pass(Duration.ofSeconds(1));
        MyPersonCenterActivity_ mine = follow(main, MyPersonCenterActivity_.class);
        // ly_all becomes visible once the profile has loaded.
        waitFor("my profile", () -> mine.findViewById(R.id.ly_all).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(mine.getWindow().getDecorView()).contains(nick));
    }

    @Test
    public void myProfileWithExpiredTokenSignsOut() {
        // The token is changed only on the device, so the server rejects it on the next request.
        signedInUser().setOauthToken("expired");
        startActivity(new Intent(RuntimeEnvironment.getApplication(), MyPersonCenterActivity_.class));
        waitFor("the expiry notice", () -> "登录失效，请重新登录".equals(lastToast()));
        // The rejected token ends the local sign-in.
        assertFalse(AppManager.getInstance().hasLoginedUser());
    }

    // ---- Edit my profile ----

    @Test
    public void editMyNickname() {
        AppUser me = signedInUser();
        NickNameEditActivity_ edit = editNickname();
        ((TextView) edit.findViewById(R.id.tv_edit)).setText("夜猫子");
        edit.getWindow().getDecorView().findViewById(R.id.tv_actionbar_right).performClick();
        // Waits for either answer, so a failure shows up as a mismatched toast rather than a
        // timeout.
        waitFor("the save answer", () -> Arrays.asList("保存成功", "保存失败").contains(lastToast()));
        assertEquals("保存成功", lastToast());
        waitFor("the new nickname on the backend", () -> "夜猫子".equals(
                api("/v2/access_token?token=" + me.getOauthToken()).getAsJsonObject("result").get("nickname").getAsString()));
    }

    @Test
    public void editNicknameTheServerRefusesIsNotSaved() {
        AppUser me = signedInUser();
        String name = me.getName();
        MyPersonCenterActivity_ mine = myProfile();
        // The token goes stale only after the profile has loaded, so it is the save itself that
        // fails.
        me.setOauthToken("stale"); // the session ends on the server while the user is on the profile
        mine.findViewById(R.id.nickname).performClick();
        NickNameEditActivity_ edit = follow(mine, NickNameEditActivity_.class);
        ((TextView) edit.findViewById(R.id.tv_edit)).setText("夜猫子");
        edit.getWindow().getDecorView().findViewById(R.id.tv_actionbar_right).performClick();
        waitFor("the save answer", () -> Arrays.asList("保存成功", "保存失败").contains(lastToast()));
        assertEquals("保存失败", lastToast());
        // On failure the edit screen stays open and the local nickname is unchanged.
        assertFalse(edit.isFinishing());
        assertEquals(name, AppManager.getInstance().getCurrentUser().getName());
    }

    @Test
    public void editNicknameRefusesEmptyAndTooLong() {
        signedInUser();
        NickNameEditActivity_ edit = editNickname();
        View save = edit.getWindow().getDecorView().findViewById(R.id.tv_actionbar_right);
        // Clears the field, so saving gets the empty-name toast.
        edit.findViewById(R.id.img_clear).performClick();
        save.performClick();
        assertEquals("昵称不能为空", lastToast());
        ((TextView) edit.findViewById(R.id.tv_edit)).setText("一二三四五六七");
        save.performClick();
        assertEquals("昵称不能大于12个字符", lastToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void pickAJobWithoutScrolling() {
        AppUser me = signedInUser();
        MyPersonCenterActivity_ mine = startActivity(new Intent(RuntimeEnvironment.getApplication(), MyPersonCenterActivity_.class));
        waitFor("my profile", () -> mine.findViewById(R.id.ly_all).getVisibility() == View.VISIBLE);
        // Waits for both profile loads so that neither one overwrites the job chosen next.
        requestsAnswered(); // the screen loads the profile twice as it starts
        mine.findViewById(R.id.ly_personal_job).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        requestsAnswered();
        String job = ((TextView) mine.findViewById(R.id.tv_personal_job)).getText().toString();
        assertFalse("a job shows", job.isEmpty());
        waitFor("the job on the backend", () -> job.equals(api("/v3/accountoption/personalcenter?oauth_token="
                + me.getOauthToken()).getAsJsonObject("result").get("job").getAsString()));
    }

    @Test
    public void birthdayPickerStartsAtMyBirthday() {
        AppUser me = signedInUser();
        api("/v3/accountoption/personalcenterupdate?oauth_token=" + me.getOauthToken() + "&type=BirthDate&updatevalue=1990-06-15");
        MyPersonCenterActivity_ mine = startActivity(new Intent(RuntimeEnvironment.getApplication(), MyPersonCenterActivity_.class));
        waitFor("my birthday", () -> "1990-06-15".equals(((TextView) mine.findViewById(R.id.tv_personal_birthday)).getText().toString()));
        mine.findViewById(R.id.ly_personal_birthday).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(1990, picker.getYear());
        // DatePicker months start at 0, so June in 1990-06-15 is month 5.
        assertEquals(5, picker.getMonth());
        assertEquals(15, picker.getDayOfMonth());
    }

    // ---- Manage my photo album ----

    @Test
    public void addAndDeleteAlbumPhotos() throws IOException {
        AppUser me = signedInUser();
        api("/v3/accountoption/photoadd?oauth_token=" + me.getOauthToken() + "&photoArr=/album/first.png");
        MyPhotoAlbumActivity_ album = openAlbum(1);
        // One photo already there plus two picked gives three on the backend, in the same order as
        // the tile tags.
        pickPhotos(album, 2);
        waitFor("the album to show what the backend holds", () -> photos(me).size() == 3 && photos(me).equals(tiles(album)));
        assertEquals("保存成功", lastToast());
        String last = photos(me).get(2);
        ((ViewGroup) album.findViewById(R.id.layout_photos)).getChildAt(2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the photo deleted", () -> "已删除".equals(lastToast()) && photos(me).size() == 2 && photos(me).equals(tiles(album)));
        assertFalse(photos(me).contains(last));
    }

    @Test
    public void deletingAPhotoAlreadyRemovedElsewhereFails() {
        AppUser me = signedInUser();
        api("/v3/accountoption/photoadd?oauth_token=" + me.getOauthToken() + "&photoArr=/album/first.png,/album/second.png");
        MyPhotoAlbumActivity_ album = openAlbum(2);
        // The backend deletes a photo while the album still shows both, so the later delete from
        // the screen fails.
        api("/v3/accountoption/photosub?oauth_token=" + me.getOauthToken() + "&photoArr=1"); // deleted on another phone
        ((ViewGroup) album.findViewById(R.id.layout_photos)).getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the delete answer", () -> Arrays.asList("已删除", "保存失败").contains(lastToast()));
        assertEquals("保存失败", lastToast());
    }

    @Test
    public void addingPhotosTheServerRefusesFails() throws IOException {
        AppUser me = signedInUser();
        api("/v3/accountoption/photoadd?oauth_token=" + me.getOauthToken() + "&photoArr=/album/first.png");
        MyPersonCenterActivity_ mine = myProfile();
        me.setOauthToken("stale"); // the session ends on the server while the user is on the profile
        mine.findViewById(R.id.ibtn_personcenter_photoalbum).performClick();
        MyPhotoAlbumActivity_ album = follow(mine, MyPhotoAlbumActivity_.class);
        // The album still loads its one photo, but adding with the stale token is refused.
        waitFor("the album", () -> ((ViewGroup) album.findViewById(R.id.layout_photos)).getChildCount() == 1);
        pickPhotos(album, 1);
        waitFor("the save answer", () -> Arrays.asList("保存成功", "保存失败").contains(lastToast()));
        assertEquals("保存失败", lastToast());
        // The failed save leaves the backend count at 1.
        assertEquals(1, photoCount(me));
    }

    @Test
    public void albumTakesAtMostEightPhotos() throws IOException {
        AppUser me = signedInUser();
        api("/v3/accountoption/photoadd?oauth_token=" + me.getOauthToken() + "&photoArr=/album/first.png");
        // One photo already there plus eight picked would make nine, so the toast shows and the
        // backend stops at eight.
        pickPhotos(openAlbum(1), 8);
        assertEquals("非VIP最多只能发八张照片", lastToast());
        waitFor("eight photos on the backend", () -> photoCount(me) == 8);
    }

    // ---- Browse a user's topics ----

    @Test
    public void myTopicsAndAnotherUsersTopics() {
        JsonObject other = otherUser(nickname("话"), 2);
        api("/v2/picart?oauth_token=" + other.get("token").getAsString() + "&text=" + enc("她的话题"));
        AppUser me = signedInUser();
        api("/v2/picart?oauth_token=" + me.getOauthToken() + "&text=" + enc("我的话题"));

        MyPersonCenterActivity_ mine = startActivity(new Intent(RuntimeEnvironment.getApplication(), MyPersonCenterActivity_.class));
        // mAddFriend shows once my page has loaded, labelled with my topic.
        waitFor("my page", () -> mine.findViewById(R.id.mAddFriend).isShown());
        assertEquals("我的话题", ((TextView) mine.findViewById(R.id.mAddFriend)).getText().toString());
        // The topic has text only, so the thumbnail stays hidden.
        assertFalse("no picture in my topics, no thumbnail", mine.findViewById(R.id.img_dynamic_one).isShown());
        mine.findViewById(R.id.mAddFriend).performClick();
        Activity myTopics = follow(mine, PersonCenterForToc_.class);
        waitFor("my topic", () -> visibleTexts(myTopics.getWindow().getDecorView()).contains("我的话题"));
        // Waits until the loading indicator is gone so the list has finished loading.
        waitFor("my topics done loading", () -> myTopics.findViewById(R.id.empty_view).findViewById(R.id.pb_loading).getVisibility() == View.GONE);

        PersonalCenterActivity_ profile = openProfile(other);
        assertFalse("no picture in her topics, no thumbnail", profile.findViewById(R.id.img_dynamic_one).isShown());
        profile.findViewById(R.id.layout_myphotoalbum).performClick();
        // On another user's profile the album row opens that user's topic list.
        Activity hisTopics = follow(profile, PersonCenterForTocOther_.class);
        waitFor("her topic", () -> visibleTexts(hisTopics.getWindow().getDecorView()).contains("她的话题"));
        waitFor("her topics done loading", () -> hisTopics.findViewById(R.id.empty_view).findViewById(R.id.pb_loading).getVisibility() == View.GONE);
    }

    // ---- helpers ----

    private static String nickname(String prefix) {
        // Prefix plus the next counter value, for example nickname("x") gives "x1" and then "x2".
        return prefix + names.incrementAndGet();
    }

    private static String enc(String text) {
        try {
            // UTF-8 is always supported, so the exception is rethrown as unexpected.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another account with a nickname and sex, as its own signup screens would set them; its sign-in answer. */
    private static JsonObject otherUser(String nickname, int sex) {
        String telephone = newAccount("secret1");
        // Signs in as the new account to get its token.
        String token = api("/v2/authorize?telephone=" + telephone + "&password=blob").getAsJsonObject("result").get("token").getAsString();
        // Returns the result object of the userinfo update, from which callers read token, userId
        // and nickname.
        return api("/v2/userinfo?oauth_token=" + token + "&nickname=" + enc(nickname) + "&sex=" + sex).getAsJsonObject("result");
    }

    /** Another account that has posted three topics this week (each earns popularity). */
    private static JsonObject popularUser(String nickname) {
        JsonObject user = otherUser(nickname, 2);
        for (int i = 0; i < 3; i++) {
            // Three topics are posted with texts made distinct by their index.
            api("/v2/picart?oauth_token=" + user.get("token").getAsString() + "&text=" + enc("人气" + i));
        }
        return user;
    }

    private static View fragmentView(MainActivityV2_ main, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the type, or fails when none is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Main › Topics › the people icon in its title. */
    private static View openNearbyUsers(MainActivityV2_ main) {
        main.findViewById(R.id.layout_nav_2).performClick();
        // The people icon sits in the title of the Topics tab's fragment.
        fragmentView(main, MainV2HiBarFragment.class).findViewById(R.id.view_title_img_user).performClick();
        View users = fragmentView(main, MainHiUserFragment.class);
        // Waits until the nearby pane is shown before returning it.
        waitFor("the nearby pane", users::isShown);
        return users;
    }

    private static SlidingMenuView menu(MainActivityV2_ main) {
        // Finds the first SlidingMenuView under the main window's decor view.
        SlidingMenuView menu = find(main.getWindow().getDecorView(), SlidingMenuView.class);
        if (menu == null) {
            throw new AssertionError("no sliding menu");
        }
        return menu;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the root itself counts, and the first match in child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A profile as the user lists open it, loaded. */
    private static PersonalCenterActivity_ openProfile(JsonObject user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity_.class);
        intent.putExtra("inviteUserId", user.get("userId").getAsLong());
        PersonalCenterActivity_ profile = startActivity(intent);
        String nick = user.get("nickname").getAsString();
        // Returns only once the nickname is drawn, that is, once the profile has loaded.
        waitFor("the profile of " + nick, () -> visibleTexts(profile.getWindow().getDecorView()).contains(nick));
        return profile;
    }

    /** AddFriendActivity › layout_search: the user search, with a key typed and its first row shown. */
    private static SearchUserActivity_ searchUsers(String key) {
        SearchUserActivity_ search = startActivity(new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity_.class));
        ((EditText) search.findViewById(R.id.et_input)).setText(key);
        waitFor("a row for " + key, () -> visibleTexts(search.findViewById(R.id.lv_users)).contains(key));
        return search;
    }

    /** The list position of the user with this nickname, or -1. */
    private static int rowOf(ListView list, String nick) {
        // Starts after the header rows: with headers the adapter counts them too, and they are not
        // user items that nameOf could cast.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (nick.equals(nameOf(item))) {
                return i;
            }
        }
        return -1;
    }

    private static String nameOf(Object item) {
        // Rows are either nearby users or ranking entries; any other item type throws
        // ClassCastException.
        return item instanceof NearbyUsersItemEntity ? ((NearbyUsersItemEntity) item).getName()
                : ((PopListItemEntity.ThisWeekListEntity) item).getNickname();
    }

    private static String firstNamed(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Skips rows whose name is empty, so the row scrolled to can be found by its text.
            if (!TextUtils.isEmpty(nameOf(list.getAdapter().getItem(i)))) {
                return nameOf(list.getAdapter().getItem(i));
            }
        }
        throw new AssertionError("no named row");
    }

    private static boolean allGirls(ListView list) {
        // Returns true for an empty list, which is why the caller also checks the count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NearbyUsersItemEntity) list.getAdapter().getItem(i)).getSex() != AppUser.Sex.GRIL) {
                return false;
            }
        }
        return true;
    }

    /** Scrolls the list, as a user would, until the row of this user shows; its position. */
    private static int scrollTo(ListView list, String nick) {
        // Waits until the row exists in the adapter before scrolling to it.
        waitFor("a row for " + nick, () -> rowOf(list, nick) >= 0);
        int row = rowOf(list, nick);
        list.setSelection(row);
        // setSelection brings the row on screen; the wait then checks that its text is drawn.
        waitFor("the row on screen", () -> visibleTexts(list).contains(nick));
        return row;
    }

    /** My profile, loaded. */
    private static MyPersonCenterActivity_ myProfile() {
        MyPersonCenterActivity_ mine = startActivity(new Intent(RuntimeEnvironment.getApplication(), MyPersonCenterActivity_.class));
        // ly_all becomes visible once the profile has loaded.
        waitFor("my profile", () -> mine.findViewById(R.id.ly_all).getVisibility() == View.VISIBLE);
        return mine;
    }

    /** My profile › nickname row. */
    private static NickNameEditActivity_ editNickname() {
        MyPersonCenterActivity_ mine = myProfile();
        mine.findViewById(R.id.nickname).performClick();
        return follow(mine, NickNameEditActivity_.class);
    }

    /** My profile › album button; returns once the album shows its photos. */
    private static MyPhotoAlbumActivity_ openAlbum(int photos) {
        MyPersonCenterActivity_ mine = startActivity(new Intent(RuntimeEnvironment.getApplication(), MyPersonCenterActivity_.class));
        mine.findViewById(R.id.ibtn_personcenter_photoalbum).performClick();
        MyPhotoAlbumActivity_ album = follow(mine, MyPhotoAlbumActivity_.class);
        // Returns once the album shows exactly the expected number of tiles.
        waitFor("the album", () -> ((ViewGroup) album.findViewById(R.id.layout_photos)).getChildCount() == photos);
        return album;
    }

    /**
     * Base64 text of the picture written into each picked photo file.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** The action-bar add icon, then the picker's answer with this many pictures from the device. */
    private static void pickPhotos(MyPhotoAlbumActivity_ album, int count) throws IOException {
        album.getWindow().getDecorView().findViewById(R.id.imgbtn_actionbar_right).performClick();
        // Takes the picker intent the album started for a result, so the result can be matched to
        // it.
        Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each picked photo is its own temp file, removed when the JVM exits.
            File file = File.createTempFile("photo", ".png");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(PNG, Base64.DEFAULT));
            }
            photos.add(new PhotoModel(file.getAbsolutePath()));
        }
        // The picker's answer carries the PhotoModel list under the "photos" extra.
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
    }

    private static int photoCount(AppUser me) {
        // Counts uploadArr from the public profile, read without a token.
        return api("/v2/personalcenter?id=" + me.getUserId()).getAsJsonObject("result").getAsJsonArray("uploadArr").size();
    }

    /** The album's pictures as the backend holds them, in order. */
    private static List<String> photos(AppUser me) {
        List<String> photos = new ArrayList<>();
        // Reads imgArr in backend order, to compare with the tile tags.
        api("/v2/personalcenter?id=" + me.getUserId()).getAsJsonObject("result").getAsJsonArray("imgArr")
                .forEach(p -> photos.add(p.getAsString()));
        return photos;
    }

    /** The pictures the album screen shows, in order. */
    private static List<String> tiles(MyPhotoAlbumActivity_ album) {
        ViewGroup grid = (ViewGroup) album.findViewById(R.id.layout_photos);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tile's tag holds its picture path.
            tiles.add((String) grid.getChildAt(i).getTag());
        }
        return tiles;
    }
}
