/*
 * Builds the discover tab, a set of entries whose clicks open another activity, open
 * AppWebViewActivity_ with a page address from UrlManager, or only show a short toast with a fixed
 * text. Once the views are bound, the marketing and bar-owner entries are shown or hidden from the
 * logged-in user's roles. setRemarkEnter and setMasterEnter let other code change the same two
 * entries later. The invite and games entries send a user who is not logged in to the sign-in
 * screen instead.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.BottleGameActivity_;
import com.solnorel.android.nightclub.activity.InvitationActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.NineClockActivity_;
import com.solnorel.android.nightclub.activity.PopListActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_main_v2_find)
public class MainV2FindFragment extends BaseAppFragment {
    private static Logger logger = LoggerFactory.getLogger(MainV2FindFragment.class);
    @ViewById(R.id.layout_bar_user)
    protected LinearLayout mLayoutBarUser;
    @ViewById(R.id.layout_market_user)
    protected LinearLayout mLayoutMarketUser;
    /**
     * Both managers are singletons taken once when the fragment is created; urls supplies the
     * addresses the web-view entries open.
     */
    private AppManager app = AppManager.getInstance();
    private UrlManager urls = UrlManager.getInstance();
    private int unreadMsg = 0;

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        // With no logged-in user neither branch runs, so both entries keep the visibility the
        // layout gives them; with a user, each entry is visible only when its role check is true.
        if (app.hasLoginedUser()) {
            AppUser user = app.getCurrentUser();
            if (user.isMarketUser()) {
                mLayoutMarketUser.setVisibility(View.VISIBLE);
            } else {
                mLayoutMarketUser.setVisibility(View.GONE);
            }
            if (user.isBarMaster()) {
                mLayoutBarUser.setVisibility(View.VISIBLE);
            } else {
                mLayoutBarUser.setVisibility(View.GONE);
            }
        }
    }

    @Click(R.id.btn_actionbar_menu)
    protected void clickActionBarMenu() {
        Activity activity = this.getActivity();
        // The menu toggle is reached only when the host is MainActivityV2; under any other
        // activity the click does nothing.
        if (activity instanceof MainActivityV2) {
            ((MainActivityV2) activity).toggleSlidingMenu(true);
        }
    }

    /**
     * This entry, like the money rank, tasks and points mall entries, only shows a short toast
     * with a fixed text.
     */
    @Click(R.id.layout_weiquan)
    protected void clickWeiQuan() {
        showBaseToast("微圈", Toast.LENGTH_SHORT);
    }

    @Click(R.id.layout_popular_rank)
    protected void clickPopularRank() {
        Intent intent = new Intent(getActivity(), PopListActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.layout_money_rank)
    protected void clickMoneyRank() {
        showBaseToast("富豪榜", Toast.LENGTH_SHORT);
    }

    @Click(R.id.layout_tasks)
    protected void clickTasks() {
        showBaseToast("任务大厅", Toast.LENGTH_SHORT);
    }

    @Click(R.id.layout_points_mall)
    protected void clickPointsMall() {
        showBaseToast("积分商城", Toast.LENGTH_SHORT);
    }

    @Click(R.id.layout_buy_glods)
    protected void clickBuyGlods() {
        // Every web-view entry starts the same activity and passes its page address under the
        // "URL" extra key; only the UrlManager method differs.
        Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
        intent.putExtra("URL", urls.findBuyGold());
        startActivity(intent);
    }

    @Click(R.id.layout_market_user)
    protected void clickMarketUser() {
        Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
        intent.putExtra("URL", urls.findMarketing());
        startActivity(intent);
    }

    @Click(R.id.layout_bar_user)
    protected void clickBarUser() {
        Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
        intent.putExtra("URL", urls.findBaring());
        startActivity(intent);
    }

    @Click(R.id.layout_wdate)
    protected void clickWdate() {
        Intent intent = new Intent(getActivity(), NineClockActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.layout_send_to_friends)
    protected void clickSendToFriends() {
        // The target is chosen at click time, so a user who signs in and comes back reaches the
        // invitation screen on the next click.
        Intent intent;
        if (AppManager.getInstance().hasLoginedUser()) {
            intent = new Intent(getActivity(), InvitationActivity_.class);
        } else {
            intent = new Intent(getActivity(), SigninActivity_.class);
        }
        startActivity(intent);
    }

    @Click(R.id.msl_main_find_games)
    protected void clickGames() {
        Intent intent;
        if (AppManager.getInstance().hasLoginedUser()) {
            intent = new Intent(getActivity(), BottleGameActivity_.class);
        } else {
            intent = new Intent(getActivity(), SigninActivity_.class);
        }
        startActivity(intent);
    }

    @Click(R.id.layout_feed_back)
    protected void clickFeedBack() {
        Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
        intent.putExtra("URL", urls.feedBack());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setRemarkEnter(boolean issale) {
        // This may only be called once the views are bound, since mLayoutMarketUser is null until
        // then.
        mLayoutMarketUser.setVisibility(issale ? View.VISIBLE : View.GONE);
    }

    public void setMasterEnter(boolean isbarmaster) {
        // Same as setRemarkEnter, for the bar-owner entry.
        mLayoutBarUser.setVisibility(isbarmaster ? View.VISIBLE : View.GONE);
    }
}
