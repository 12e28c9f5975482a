/*
 * Opens the main screen and signs in. It checks the default pane, the five bottom navigation
 * labels in order, and that the app keeps a signed-in user after sign-in.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;

import java.util.Arrays;

import org.junit.Test;

/** Open the app, move between its sections, sign in. */
public class StartJobsTest extends AppTestBase {

    @Test
    public void launcherOpensTheShellOnTheRentTimeMarket() {
        MainActivityV2_ main = launch();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("全部"));
        // The labels are read from the parent of the first nav item, so the list covers every tab
        // in display order. Tapping that first tab must bring up the bars pane.
        assertEquals(Arrays.asList("嗨场", "嗨吧", "时间", "消息", "发现"), visibleTexts((View) main.findViewById(R.id.layout_nav_1).getParent()));
        main.findViewById(R.id.layout_nav_1).performClick();
        waitFor("the bars pane", () -> main.findViewById(R.id.layout_tab_zhishu) != null
                && main.findViewById(R.id.layout_tab_zhishu).isShown());
    }

    @Test
    public void signInWithPhoneAndPassword() {
        // newAccount hands back the phone number of a fresh account. Signing in with that number
        // and the same password must leave AppManager holding a logged-in user with that mobile.
        String telephone = newAccount("secret1");
        AppUser user = signIn(telephone, "secret1");
        assertEquals(telephone, user.getMobile());
        assertTrue(AppManager.getInstance().hasLoginedUser());
    }
}
