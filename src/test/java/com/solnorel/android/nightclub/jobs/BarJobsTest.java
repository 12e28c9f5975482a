/*
 * Robolectric tests that drive the app's bar features: the city's bar list on the main screen,
 * name search, a bar's detail page, following a bar, calling its staff, its chat room, its web
 * pages and the user's footprints. Each test opens a screen, clicks views, and waits on a named
 * condition for content that loads asynchronously. It then checks the next started intent, the
 * latest toast or dialog, or the backend through api calls made with the signed-in user's token.
 * City and user state live in the AppManager singleton and signedInUser, which some tests set
 * before they launch a screen.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.BarDetailsActivity_;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.IWantGoActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.MyFootActivity_;
import com.solnorel.android.nightclub.activity.PopListActivity_;
import com.solnorel.android.nightclub.activity.SearchSpaceActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Bars of the city, search, a bar's page, following, staff, chat room, web services, footprints. */
public class BarJobsTest extends AppTestBase {

    @Test
    public void browseBarsOfTheCitySortedByScore() {
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_1).performClick();
        ListView list = ((StickyListHeadersListView) main.findViewById(R.id.slhlv_content)).getWrappedList();
        waitFor("the Hangzhou bars, best first", () -> texts(main).contains("夜色俱乐部"));
        assertTrue(texts(main).containsAll(Arrays.asList("4.8", "地址:杭州市上城区南山路120号", "30")));
        // The wrapped list counts its header views as items, so they are subtracted to get the
        // number of bars, which is three here.
        assertEquals(3, list.getCount() - list.getHeaderViewsCount());
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.viewpager_ad);
        waitFor("the banner", () -> ads.isShown() && ads.getChildCount() > 0);
        ads.getChildAt(0).performClick();
        assertEquals(PopListActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // clickable is used because the score tab id can occur more than once in the window, and
        // only a shown view with a click listener takes the click.
        clickable(main.getWindow().getDecorView(), R.id.layout_tab_zhishu).performClick();
        waitFor("the bars by falling score", () -> list.getCount() - list.getHeaderViewsCount() == 3);
        assertTrue(texts(main).contains("夜色俱乐部"));
        // A second click on the same tab reverses the order, so the bar at the other end of the
        // score ranking comes into view.
        clickable(main.getWindow().getDecorView(), R.id.layout_tab_zhishu).performClick();
        waitFor("the bars by rising score", () -> texts(main).contains("慢摇小馆"));

        // Positions below getHeaderViewsCount belong to headers, so the first bar row sits at that
        // index; clicking it must start a screen for barId 3.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("barId", 0));
    }

    @Test
    public void aCityWithoutBarsOffersHangzhou() {
        // City code 180 is set before launch, so the bar pane opens a dialog instead of a list,
        // and its OK button switches the city to code 179.
        AppManager.getInstance().setUserCity("180", "宁波");
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_1).performClick();
        waitFor("the city dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("179", AppManager.getInstance().getAppLocation().getCitycode());
        waitFor("the Hangzhou bars", () -> texts(main).contains("夜色俱乐部"));
    }

    @Test
    public void searchBarsByName() {
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_1).performClick();
        waitFor("the bars pane", () -> clickable(main.getWindow().getDecorView(), R.id.imgbtn_actionbar_search) != null);
        clickable(main.getWindow().getDecorView(), R.id.imgbtn_actionbar_search).performClick();
        SearchSpaceActivity_ search = follow(main, SearchSpaceActivity_.class);
        ((EditText) search.findViewById(R.id.et_input)).setText("夜色");
        ListView list = (ListView) search.findViewById(R.id.lv_space);
        waitFor("the search result", () -> texts(search).contains("夜色俱乐部"));
        assertFalse(texts(search).contains("星河酒吧"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("barId", 0));

        ((EditText) search.findViewById(R.id.et_input)).setText("没有这家");
        // An empty search is checked on the adapter's count, because a text that is simply missing
        // would also match a list that has not yet refreshed.
        waitFor("an empty result", () -> list.getAdapter().getCount() == 0);
        search.findViewById(R.id.btn_cancel).performClick();
        // The cancel button finishes the search screen rather than clearing the input.
        assertTrue(search.isFinishing());
    }

    @Test
    public void viewABar() {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener is registered before the bar opens, so every MediaPlayer the page creates
        // is collected, and the check passes once any one of them is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        BarDetailsActivity_ bar = openBar(1);
        List<String> texts = texts(bar);
        for (String text : new String[] {"4.5分", "12个派对", "周五电音派对", "酒吧地址：杭州市西湖区文三路88号", "20:00-02:00",
                "清吧", "酒吧简介：西湖边的安静清吧，驻唱每晚九点开始。", "小雅", "阿杰"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        assertEquals(View.VISIBLE, bar.findViewById(R.id.yc1).getVisibility());
        waitFor("the bar's films", () -> bar.findViewById(R.id.layout_ad).isShown());
        bar.findViewById(R.id.play).performClick();
        waitFor("the bar's video to play", () -> players.stream().anyMatch(MediaPlayer::isPlaying));

        bar.findViewById(R.id.layout_activity).performClick();
        assertEquals("http://server.example:8080/activity/1", shadowOf(bar).getNextStartedActivity().getStringExtra("URL"));
        bar.findViewById(R.id.layout_details_photo).performClick();
        assertTrue(shadowOf(bar).getNextStartedActivity().getStringExtra("URL").contains("barId=1"));
        bar.findViewById(R.id.layout_openmap).performClick();
        Intent map = shadowOf(bar).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        // The map intent carries the bar's coordinates with six decimals, so the check matches the
        // latitude in full and only the start of the longitude.
        assertTrue(map.getDataString(), map.getDataString().contains("location=30.138000,120.08"));
    }

    @Test
    public void aBarWithoutAnActivityOpensNoPage() {
        BarDetailsActivity_ bar = openBar(2);
        bar.findViewById(R.id.layout_activity).performClick();
        assertNull(shadowOf(bar).getNextStartedActivity());
    }

    @Test
    public void viewABarWithoutTheMapApp() {
        BarDetailsActivity_ bar = openBar(3);
        assertTrue(texts(bar).contains("暂无"));
        // With activity checking on, starting an intent that no installed activity resolves
        // throws, so the map click takes the path that shows the install toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bar.findViewById(R.id.layout_openmap).performClick();
        assertEquals(bar.getString(R.string.chat_install_baidumap), lastToast());
    }

    @Test
    public void followABarAndListTheFollowedBars() {
        AppUser me = signedInUser();
        BarDetailsActivity_ bar = openBar(3);
        // The count is read before the click so the expected text after following is the old value
        // plus one.
        int before = wantToGo(bar);
        bar.findViewById(R.id.layout_detail_heart).performClick();
        waitFor("the heart", () -> bar.findViewById(R.id.layout_detail_heart).isSelected());
        assertEquals((before + 1) + "人想去", text(bar, R.id.layout_txt_wantgo));
        // A successful follow also sets the detail screen's result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(bar).getResultCode());

        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_sliding_menu_want).performClick();
        // The followed-bars screen is only looked for after 300 ms have passed following the menu
        // click.
        pass(Duration.ofMillis(300));
        IWantGoActivity_ wanted = follow(main, IWantGoActivity_.class);
        waitFor("the followed bar", () -> texts(wanted).contains("慢摇小馆"));
        ListView list = (ListView) wanted.findViewById(R.id.lv_content);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(3, shadowOf(wanted).getNextStartedActivity().getIntExtra("barId", 0));
        // The followed bar must also appear in the backend's list for this token, not only on
        // screen.
        assertTrue(api("/v2/wantgobars?token=" + me.getOauthToken()).toString().contains("慢摇小馆"));
    }

    @Test
    public void followRefusedForAGuestAndWhenAlreadyFollowed() {
        // Without signedInUser the heart click is refused with a toast and no request is made.
        BarDetailsActivity_ asGuest = openBar(2);
        asGuest.findViewById(R.id.layout_detail_heart).performClick();
        assertEquals("您还没有登录", lastToast());

        AppUser me = signedInUser();
        BarDetailsActivity_ bar = openBar(2);
        // The bar is followed through the backend first, so the app's own click meets an
        // already-followed bar and the heart must stay unselected.
        api("/v2/shopgz?shopid=2&type=1&token=" + me.getOauthToken());
        bar.findViewById(R.id.layout_detail_heart).performClick();
        waitFor("the refusal", () -> "已经关注过了".equals(lastToast()));
        assertFalse(bar.findViewById(R.id.layout_detail_heart).isSelected());
    }

    @Test
    public void callTheBarsSalesStaff() {
        signedInUser();
        BarDetailsActivity_ bar = openBar(1);
        staffAvatar(bar).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("小雅"));
        assertTrue(shadowOf(ask).getMessage().toString().contains("是否拨打订座电话？"));
        // Confirming the dialog must lead to a direct call to the staff member's number.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Zero time passes here, so only work already queued at the current moment runs before the
        // call intent is read.
        pass(Duration.ZERO);
        Intent call = shadowOf(bar).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000011", call.getDataString());
    }

    @Test
    public void guestsMustSignInToCallEnterOrUseWebServices() {
        BarDetailsActivity_ bar = openBar(1);
        staffAvatar(bar).performClick();
        assertEquals("请先登录", lastToast());
        for (int id : new int[] {R.id.layout_enter_scene, R.id.layout_renzheng, R.id.layout_ruzhu, R.id.layout_amoy_wine}) {
            // The toast record is cleared before each click so lastToast reports only that click's
            // toast.
            ShadowToast.reset();
            bar.findViewById(id).performClick();
            assertEquals("请先登录", lastToast());
        }
        // None of the five guest clicks may start a screen.
        assertNull(shadowOf(bar).getNextStartedActivity());
    }

    @Test
    public void enterTheBarsChatRoom() {
        AppUser me = signedInUser();
        BarDetailsActivity_ bar = openBar(1);
        bar.findViewById(R.id.layout_enter_scene).performClick();
        Intent chat = shadowOf(bar).getNextStartedActivity();
        // The room intent is started as well to show that it resolves to the generated chat
        // activity.
        assertEquals(ChatActivity_.class.getName(), startActivity(chat).getClass().getName());
        assertEquals(ChatActivity.CHAT_TYPE_ROOM, chat.getIntExtra("chatType", 0));
        assertEquals("1001", chat.getStringExtra("toEMUsername"));
        assertEquals("星河酒吧", chat.getStringExtra("chatRoomName"));
        // Entering the room records a footprint on the backend, which is why the footprint list is
        // polled until it names this bar.
        waitFor("the footprint", () -> api("/v3/userfoot/myfootlist?page=1&size=30&token=" + me.getOauthToken())
                .toString().contains("星河酒吧"));
    }

    @Test
    public void openTheBarsWebServices() {
        signedInUser();
        BarDetailsActivity_ bar = openBar(1);
        bar.findViewById(R.id.layout_renzheng).performClick();
        assertTrue(webUrl(bar).contains("/shop/renzheng?barId=1"));
        bar.findViewById(R.id.layout_ruzhu).performClick();
        assertTrue(webUrl(bar).contains("/shop/ruzhu?barId=1"));
        bar.findViewById(R.id.layout_amoy_wine).performClick();
        assertTrue(webUrl(bar).endsWith("/wallet"));
    }

    @Test
    public void seeMyFootprints() {
        AppUser me = signedInUser();
        // A footprint for bar 2 is recorded through the backend before launch, so the footprints
        // screen has exactly this bar to show first.
        api("/v3/userfoot/foot?barId=2&token=" + me.getOauthToken());
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_sliding_menu_history).performClick();
        pass(Duration.ofMillis(300));
        MyFootActivity_ feet = follow(main, MyFootActivity_.class);
        waitFor("the bar I entered", () -> texts(feet).contains("夜色俱乐部"));
        ListView list = (ListView) feet.findViewById(R.id.lv_content);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(2, shadowOf(feet).getNextStartedActivity().getIntExtra("barId", 0));
    }

    @Test
    public void guestsAreSentToSignInForFollowedBarsAndFootprints() {
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_sliding_menu_want).performClick();
        pass(Duration.ofMillis(300));
        // For a guest both menu entries lead to the sign-in screen instead of their lists.
        follow(main, SigninActivity_.class);
        main.findViewById(R.id.layout_sliding_menu_history).performClick();
        pass(Duration.ofMillis(300));
        follow(main, SigninActivity_.class);
    }

    /**
     * Starts the detail screen for one bar id and returns it only once the staff gallery has
     * children, which the tests treat as the sign that the bar's details have arrived.
     */
    private static BarDetailsActivity_ openBar(int barId) {
        BarDetailsActivity_ bar = startActivity(new Intent(RuntimeEnvironment.getApplication(), BarDetailsActivity_.class)
                .putExtra("barId", barId));
        waitFor("the bar's details", () -> ((ViewGroup) bar.findViewById(R.id.id_gallery)).getChildCount() > 0);
        return bar;
    }

    private static View staffAvatar(BarDetailsActivity_ bar) {
        // Takes the avatar inside the first gallery item, so tests that click it need a bar with
        // at least one staff member.
        return ((ViewGroup) bar.findViewById(R.id.id_gallery)).getChildAt(0).findViewById(R.id.id_index_gallery_item_image);
    }

    private static int wantToGo(Activity activity) {
        // Strips the suffix from a label such as "12人想去" to get 12; any other text makes parseInt
        // throw, failing the test.
        return Integer.parseInt(text(activity, R.id.layout_txt_wantgo).replace("人想去", ""));
    }

    private static String webUrl(Activity from) {
        // Each call consumes one started intent, so it must come right after the click that opened
        // the web page.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started screen must be the app's web view before its URL extra is trusted.
        assertEquals(AppWebViewActivity_.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("URL");
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity activity) {
        // Collects the texts visible under the whole window, dialogs excluded, so assertions do
        // not depend on which view holds a text.
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The view of that id which answers a click (a layout may hold the id twice). */
    private static View clickable(View root, int id) {
        // All three tests must pass, so a hidden copy, or one without a click listener, is skipped
        // even though its id matches.
        if (root.getId() == id && root.hasOnClickListeners() && root.isShown()) {
            return root;
        }
        // The search goes depth first in child order and returns the first match, so an earlier
        // branch wins over a later one.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no shown, clickable view with that id exists yet; searchBarsByName waits on
        // this before clicking.
        return null;
    }
}
