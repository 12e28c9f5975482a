/*
 * Checks AppManager under Robolectric: signing in and out, a located position versus a city the
 * user picked, and the static chat-admin checks. Tests write through one manager and then read
 * through a second one on the same context, so what the second one returns shows what was actually
 * persisted rather than held in memory.
 */
package com.solnorel.android.nightclub.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new AppManager on the same context stands for the app after a restart: it has only what was
 * stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * Every manager in a test is built on this one application context, and the restart checks
     * rely on that shared context.
     */
    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every field is set, so the restart test can check that each stored value comes back equal,
     * including the enum-valued sex and VIP level.
     */
    private AppUser user() {
        AppUser user = new AppUser();
        user.setUserId(7);
        user.setMobile("13800000007");
        user.setName("小七");
        user.setSex(AppUser.Sex.GRIL);
        user.setVipLevel(AppUser.VipLevel.VIP_USER);
        user.setOauthToken("token-7");
        user.setEmChatUsername("em7");
        user.setInvitecode("INV7");
        return user;
    }

    @Test
    public void signedInUserSurvivesRestart() {
        AppManager app = new AppManager(context());
        // A fresh context starts with nobody signed in, so the later true result comes from the
        // save and not from earlier state.
        assertFalse(app.hasLoginedUser());
        app.setCurrentUser(user());
        // The restart check below comes after saveCurrentUser, so it covers the stored copy, not
        // only the in-memory user set just above.
        app.saveCurrentUser();

        AppManager restarted = new AppManager(context());
        assertTrue(restarted.hasLoginedUser());
        AppUser user = restarted.getCurrentUser();
        assertEquals(7, user.getUserId());
        assertEquals("13800000007", user.getMobile());
        assertEquals("token-7", user.getOauthToken());
        assertEquals(AppUser.Sex.GRIL, user.getSex());
        assertEquals(AppUser.VipLevel.VIP_USER, user.getVipLevel());
        assertEquals("INV7", user.getInvitecode());
    }

    @Test
    public void signOutClearsUserAndBindFlag() {
        AppManager app = new AppManager(context());
        app.setCurrentUser(user());
        app.saveCurrentUser();
        // setBlind is read back through getAppLocation().isBlind(), and clearCurrentUser is
        // expected to reset it along with the user.
        app.setBlind(true);
        assertTrue(app.getAppLocation().isBlind());

        app.clearCurrentUser();
        assertNull(app.getCurrentUser());
        assertFalse(app.hasLoginedUser());
        assertFalse(app.getAppLocation().isBlind());

        // A second manager shows that signing out also removed the stored user, not only the
        // in-memory one.
        AppManager restarted = new AppManager(context());
        assertNull(restarted.getCurrentUser());
        assertFalse(restarted.hasLoginedUser());
    }

    @Test
    public void locationFallsBackToHangzhou() {
        // With nothing stored, the location holds fixed default coordinates and DEFAULT_CITYCODE,
        // and is not marked as set by the user.
        AppLocation loc = new AppManager(context()).getAppLocation();
        assertEquals(30.135519, loc.getLatitude(), 1e-9);
        assertEquals(120.087549, loc.getLontitude(), 1e-9);
        assertEquals(AppLocation.DEFAULT_CITYCODE, loc.getCitycode());
        assertFalse(loc.isSetByUser());
    }

    @Test
    public void locationFixWithoutCityKeepsTheCity() {
        AppManager app = new AppManager(context());
        // With a null code and name but real coordinates, the coordinates are taken (latitude
        // 31.0) while the city stays DEFAULT_CITYCODE.
        app.setLocationCity(null, null, 31.0, 121.0);
        assertEquals(AppLocation.DEFAULT_CITYCODE, app.getAppLocation().getCitycode());
        assertEquals(31.0, app.getAppLocation().getLatitude(), 1e-9);
    }

    @Test
    public void userChosenCityOverridesFixAndSurvivesRestart() {
        AppManager app = new AppManager(context());
        // The order matters here: the located city 289 / 上海市 is set first, then setUserCity
        // overrides the shown city with 131 / 北京.
        app.setLocationCity("289", "上海市", 31.2304, 121.4737);
        app.setUserCity("131", "北京");

        AppManager restarted = new AppManager(context());
        AppLocation loc = restarted.getAppLocation();
        assertTrue(loc.isSetByUser());
        assertEquals("131", loc.getCitycode());
        assertEquals("北京", loc.getCityname());
        // getCityname(true) still gives the located city name while a user-chosen city is shown.
        assertEquals("上海市", loc.getCityname(true));
        assertEquals(31.2304, loc.getLatitude(), 1e-9);

        // A later fix moves the coordinates but not the chosen city.
        restarted.setLocationCity("289", "上海市", 31.3, 121.5);
        assertEquals("北京", restarted.getAppLocation().getCityname());
        assertEquals(31.3, restarted.getAppLocation().getLatitude(), 1e-9);

        // setSwitchHz moves the city back to DEFAULT_CITYCODE even though the user had chosen one.
        restarted.setSwitchHz();
        assertEquals(AppLocation.DEFAULT_CITYCODE, restarted.getAppLocation().getCitycode());
    }

    @Test
    public void chatAdmins() {
        // isEMChatAdmin accepts "Consumer" while canChat rejects "consumer", and any other name
        // can chat; null is not an admin.
        assertTrue(AppManager.isEMChatAdmin("yaonie12034"));
        assertTrue(AppManager.isEMChatAdmin("Consumer"));
        assertTrue(AppManager.isEMChatAdmin("GMadmin"));
        assertFalse(AppManager.canChat("consumer"));
        assertTrue(AppManager.canChat("someone"));
        assertFalse(AppManager.isEMChatAdmin(null));
    }
}
