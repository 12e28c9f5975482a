/*
 * Hosts two fragments in one container and switches between them with two tab-like buttons.
 * initAfterInject gets the fragment manager. initAfterViews adds both fragments, or adopts the
 * copies restored after recreation, and then selects the first tab. Each click handler restyles
 * both buttons and shows one fragment while hiding the other. The two fragment fields are shared
 * by all of these steps, so they must point at the instances actually attached to the manager.
 */
package com.solnorel.android.nightclub.activity.order;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Button;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.fragment.HisBegRewardFragment;
import com.solnorel.android.nightclub.fragment.HisBegRewardFragment_;
import com.solnorel.android.nightclub.fragment.MyRewardFragment;
import com.solnorel.android.nightclub.fragment.MyRewardFragment_;
import com.solnorel.android.nightclub.manager.AppManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_main_order)
public class IssueOrderActivity extends BaseAppActivity {
    private static Logger logger = LoggerFactory.getLogger(IssueOrderActivity.class);

    /**
     * Fresh generated instances; initAfterViews replaces them with the restored fragments when the
     * manager already holds them.
     */
    private HisBegRewardFragment hisBegRewardFragment = new HisBegRewardFragment_();
    private MyRewardFragment myRewardFragment = new MyRewardFragment_();
    private FragmentManager fragmentManager;
    private AppManager app;

    @ViewById(R.id.tv_hisbegtoreward)
    protected Button mBtOne;
    @ViewById(R.id.tv_rewardother)
    protected Button mBtTwo;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        // Must be set before initAfterViews, which uses the manager both for adding the fragments
        // and for the first show/hide transaction.
        this.fragmentManager = this.getSupportFragmentManager();
        this.app = AppManager.getInstance();
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // After a configuration change the manager restores fragments by tag. Adopting them avoids
        // adding a second copy to layout_content and keeps show/hide acting on the attached
        // instance.
        HisBegRewardFragment restoredHis = (HisBegRewardFragment) fragmentManager.findFragmentByTag("hisBegReward");
        if (restoredHis != null) {
            hisBegRewardFragment = restoredHis;
        } else {
            beginTransaction.add(R.id.layout_content, hisBegRewardFragment, "hisBegReward");
        }
        MyRewardFragment restoredMy = (MyRewardFragment) fragmentManager.findFragmentByTag("myReward");
        if (restoredMy != null) {
            myRewardFragment = restoredMy;
        } else {
            beginTransaction.add(R.id.layout_content, myRewardFragment, "myReward");
        }
        // Commit is asynchronous, but the show/hide transaction committed next is queued after
        // this one, so the fragments are added before they are shown or hidden.
        beginTransaction.commit();
        //默认显示第一个
        clickNavLayout1();
    }

    @Click(R.id.tv_hisbegtoreward)
    protected void clickNavLayout1() {
        Log.d("d", "点击了第一个按钮");
        // Selected state: white frame with action-bar coloured text, while the other button gets
        // the plain frame and white text. clickNavLayout2 applies the mirror image.
        mBtOne.setBackground(getResources().getDrawable(R.drawable.frame_left_white));
        mBtOne.setTextColor(getResources().getColor(R.color.actionbar_bg));
        mBtTwo.setBackground(getResources().getDrawable(R.drawable.frame_right));
        mBtTwo.setTextColor(getResources().getColor(R.color.capture_white));
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // Both fragments stay attached and only their visibility changes, so each keeps its state
        // when the user switches back.
        beginTransaction.show(hisBegRewardFragment);
        beginTransaction.hide(myRewardFragment);
        beginTransaction.commit();
    }

    @Click(R.id.tv_rewardother)
    protected void clickNavLayout2() {
        Log.d("d", "点击了第二个按钮");
        mBtOne.setBackground(getResources().getDrawable(R.drawable.frame_left));
        mBtOne.setTextColor(getResources().getColor(R.color.capture_white));
        mBtTwo.setBackground(getResources().getDrawable(R.drawable.frame_right_white));
        mBtTwo.setTextColor(getResources().getColor(R.color.actionbar_bg));
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.hide(hisBegRewardFragment);
        beginTransaction.show(myRewardFragment);
        beginTransaction.commit();
    }

    /**标题栏后退按钮*/
    @Click(R.id.img_back)
    protected void clickBack()  {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
