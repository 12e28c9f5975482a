/*
 * Hosts the app's five main screens in a ViewPager with a matching bottom navigation bar, relays
 * three broadcasts to the fragments, and requires a second back press to exit. fragmentList and
 * navItemsList are parallel lists filled in the same order, so position n in the pager, the nth
 * navigation item and the click handler that sets item n all refer to the same screen. Receivers
 * are registered in initAfterInject, which runs before initAfterViews, so a broadcast arriving in
 * between finds an empty fragment list. All three receivers are unregistered in onDestroy.
 */
package com.solnorel.android.nightclub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.easemob.chat.EMChatManager;
import com.solnorel.android.library.autoupdate.AppUpdateService;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.fragment.FindFragment_;
import com.solnorel.android.nightclub.fragment.IndexFragment_;
import com.solnorel.android.nightclub.fragment.MessageFragment;
import com.solnorel.android.nightclub.fragment.MessageFragment_;
import com.solnorel.android.nightclub.fragment.MoreFragment_;
import com.solnorel.android.nightclub.fragment.NighthiFragment;
import com.solnorel.android.nightclub.fragment.NighthiFragment_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseAppActivity {

    private static Logger logger = LoggerFactory.getLogger(MainActivity.class);

    @ViewById(R.id.layout_nav_index)
    protected LinearLayout mLayoutNavIndex;

    @ViewById(R.id.layout_nav_nighthi)
    protected LinearLayout mLayoutNavNighthi;

    @ViewById(R.id.layout_nav_find)
    protected LinearLayout mLayoutNavFind;

    @ViewById(R.id.layout_nav_message)
    protected LinearLayout mLayoutNavMessage;

    @ViewById(R.id.layout_nav_more)
    protected LinearLayout mLayoutNavMore;

    @ViewById(R.id.viewpager)
    protected ViewPager viewPager;

    /**
     * Holds the exact instances handed to the pager; receivers call methods on these same objects.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    private List<LinearLayout> navItemsList = new ArrayList<LinearLayout>();

    /**
     * Forwards a city change to every NighthiFragment in the list.
     */
    private BroadcastReceiver switchCityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("switchCityReceiver....");
            for (Fragment f : fragmentList) {
                if (f instanceof NighthiFragment) {
                    NighthiFragment nf = (NighthiFragment) f;
                    nf.switchCity();
                }
            }
        }
    };

    /**
     * Triggered by the chat SDK's new-message broadcast and refreshes conversations in every
     * MessageFragment.
     */
    private BroadcastReceiver chatUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("chatUpdateReceiver....");
            for (Fragment f : fragmentList) {
                if (f instanceof MessageFragment) {
                    MessageFragment nf = (MessageFragment) f;
                    nf.updateAllConversations();
                }
            }
        }
    };
    
    /**
     * Refreshes contacts in every MessageFragment once the contacts update-finished action is
     * broadcast.
     */
    private BroadcastReceiver contactUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("contactUpdateReceiver....");
            for (Fragment f : fragmentList) {
                if (f instanceof MessageFragment) {
                    MessageFragment nf = (MessageFragment) f;
                    nf.updateAllContacts();
                }
            }
        }
    };

    /**
     * True during the two seconds after a first back press; a second press within that window
     * exits.
     */
    private final AtomicBoolean isExit = new AtomicBoolean(false);
    /**
     * Broadcast priority for the chat filter; for ordered broadcasts, higher values are delivered
     * earlier.
     */
    public static final int CHAT_UPDATE_PRIORITY = 3;
    
    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        IntentFilter switchCityFilter = new IntentFilter();
        switchCityFilter.addAction("com.solnorel.android.nightclub.switch_city");
        registerReceiver(switchCityReceiver, switchCityFilter);
        
        IntentFilter chatUpdateFilter = new IntentFilter();
        chatUpdateFilter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
        chatUpdateFilter.setPriority(CHAT_UPDATE_PRIORITY); 
        registerReceiver(chatUpdateReceiver, chatUpdateFilter);
        
        IntentFilter contactUpdateFilter = new IntentFilter();
        contactUpdateFilter.addAction("com.solnorel.android.nightclub.contacts.update_finished");
        registerReceiver(contactUpdateReceiver, contactUpdateFilter);
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        AppUpdateService.checkUpdate(this, true);

        fragmentList.add(new IndexFragment_());
        fragmentList.add(new NighthiFragment_());
        fragmentList.add(new FindFragment_());
        fragmentList.add(new MessageFragment_());
        fragmentList.add(new MoreFragment_());

        navItemsList.add(mLayoutNavIndex);
        navItemsList.add(mLayoutNavNighthi);
        navItemsList.add(mLayoutNavFind);
        navItemsList.add(mLayoutNavMessage);
        navItemsList.add(mLayoutNavMore);

        // getItem falls back to the first fragment for any position past the list's end, although
        // getCount keeps the pager within range.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return position < fragmentList.size() ? fragmentList.get(position) : fragmentList.get(0);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // Clears every navigation item, then selects the one at the new page position;
        // navItemsList must be at least as long as fragmentList, or get(position) throws.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (LinearLayout layout : navItemsList) {
                    layout.setSelected(false);
                }
                navItemsList.get(position).setSelected(true);
            }
        });
        // setCurrentItem(0) on a pager already at page 0 may not fire onPageSelected, so the index
        // navigation item is also selected directly.
        clickNavIndex();
        mLayoutNavIndex.setSelected(true);
    }

    @Click(R.id.layout_nav_index)
    protected void clickNavIndex() {
        viewPager.setCurrentItem(0);
    }

    @Click(R.id.layout_nav_nighthi)
    protected void clickNavNighthi() {
        viewPager.setCurrentItem(1);
    }

    @Click(R.id.layout_nav_find)
    protected void clickNavFind() {
        viewPager.setCurrentItem(2);
    }

    @Click(R.id.layout_nav_message)
    protected void clickNavMessage() {
        viewPager.setCurrentItem(3);
    }

    @Click(R.id.layout_nav_more)
    protected void clickNavMore() {
        viewPager.setCurrentItem(4);
    }

    /**
     * The annotation runs this on the UI thread 2000 ms after the call, which closes the exit
     * window.
     */
    @UiThread(delay = 2000L)
    protected void delayCancleBackPressedForExit() {
        isExit.set(false);
    }

    @Override
    public void onBackPressed() {
        // getAndSet returns the previous value. On the first press, false is returned and the flag
        // becomes true, so a toast is shown and the reset is scheduled. A press within 2 s then
        // sees true and falls through to the default back behaviour.
        if (!isExit.getAndSet(true)) {
            showBaseToast(R.string.quit_click_again);
            delayCancleBackPressedForExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        closeKeyboard();
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in initAfterInject is unregistered here before
        // super.onDestroy(); clearing the field makes the null check skip it if this path runs
        // again.
        if (switchCityReceiver != null) {
            unregisterReceiver(switchCityReceiver);
            switchCityReceiver = null;
        }
        if(chatUpdateReceiver != null){
            unregisterReceiver(chatUpdateReceiver);
            chatUpdateReceiver = null;
        }
        if(contactUpdateReceiver != null){
            unregisterReceiver(contactUpdateReceiver);
            contactUpdateReceiver = null;
        }
        super.onDestroy();
    }
}
