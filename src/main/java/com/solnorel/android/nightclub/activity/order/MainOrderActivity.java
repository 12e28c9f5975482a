/*
 * Hosts two fragments in one container and switches between them with two tab-like buttons.
 * initAfterInject gets the fragment manager. initAfterViews adds both fragments, or adopts the
 * copies restored after recreation, and then shows the first one. Each click handler restyles both
 * buttons and shows one fragment while hiding the other. A separate helper sets a translucent
 * status bar and tints it through SystemStatusManager. The fragment fields are shared by all of
 * these steps and must point at the instances attached to the manager.
 */
package com.solnorel.android.nightclub.activity.order;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.fragment.HisBegRewardFragment;
import com.solnorel.android.nightclub.fragment.HisBegRewardFragment_;
import com.solnorel.android.nightclub.fragment.MyRewardFragment;
import com.solnorel.android.nightclub.fragment.MyRewardFragment_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_main_order)
public class MainOrderActivity extends BaseAppActivity {
    private static Logger logger = LoggerFactory.getLogger(MainOrderActivity.class);

    /**
     * Fresh generated instances; initAfterViews swaps them for restored fragments when the manager
     * already holds them.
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
        // Must be set before initAfterViews, which builds every transaction from this manager.
        this.fragmentManager = this.getSupportFragmentManager();
        this.app = AppManager.getInstance();
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // Each tag is looked up twice, once to test and once to adopt. A restored fragment
        // replaces the fresh instance, so layout_content never receives a duplicate.
        if (fragmentManager.findFragmentByTag("hisBegReward") != null) {
            hisBegRewardFragment = (HisBegRewardFragment) fragmentManager.findFragmentByTag("hisBegReward");
        } else {
            beginTransaction.add(R.id.layout_content, hisBegRewardFragment, "hisBegReward");
        }
        if (fragmentManager.findFragmentByTag("myReward") != null) {
            myRewardFragment = (MyRewardFragment) fragmentManager.findFragmentByTag("myReward");
        } else {
            beginTransaction.add(R.id.layout_content, myRewardFragment, "myReward");
        }
        // Commit is asynchronous, but the transaction committed by clickNavLayout1 is queued after
        // it, so the add happens before the show/hide.
        beginTransaction.commit();
        //默认显示第一个
        clickNavLayout1();
    }

    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices skip the window flag but
        // still run the tint manager calls below.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits =WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The flag is ORed in, so window flags that are already set are kept.
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        // 创建状态栏的管理实例
        SystemStatusManager tintManager = new SystemStatusManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 状态颜色
        tintManager.setStatusBarTintResource(0);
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
        // across tab switches.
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
        // Hide and show go in one transaction, so the two fragments change visibility together.
        beginTransaction.hide(hisBegRewardFragment);
        beginTransaction.show(myRewardFragment);
        beginTransaction.commit();
    }

    @Click(R.id.img_back)
    protected void clickBack()  {
        onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
