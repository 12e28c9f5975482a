/*
 * Hosts two fragments in one container and switches between them with two tab buttons by showing
 * one and hiding the other, so each keeps its state while hidden. After views are bound, the
 * fragments are looked up by tag: any the fragment manager restored are reused and only the
 * missing ones are added, then the first tab is selected. Each tab click restyles both buttons,
 * swapping the white and plain frame drawables and the text colours, and commits a show/hide
 * transaction.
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
import com.solnorel.android.nightclub.fragment.MyRewardFragment;
import com.solnorel.android.nightclub.fragment.MyRewardFragment_;
import com.solnorel.android.nightclub.fragment.reward.BegRewardFragment;
import com.solnorel.android.nightclub.fragment.reward.BegRewardFragment_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_sell_order)
public class SellOrderActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory
			.getLogger(SellOrderActivity.class);
	private AppManager app;

	@ViewById(R.id.tv_begtoreward)
	protected Button mBtOne;
	@ViewById(R.id.tv_hisrewardother)
	protected Button mBtTwo;
	
	private FragmentManager fragmentManager;
	/**
	 * Default instances; initAfterViews replaces them with restored fragments when the manager
	 * already holds them.
	 */
	private BegRewardFragment begRewardFragment = new BegRewardFragment_();
	private MyRewardFragment myRewardFragment = new MyRewardFragment_();
	
	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		// AfterInject runs before AfterViews, so the manager is ready when the fragments are
		// attached.
		fragmentManager = getSupportFragmentManager();
		app = AppManager.getInstance();
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The tags are the ones used when adding below; finding a fragment means it was restored,
		// and adding it again would place a duplicate in the container.
		BegRewardFragment restoredBeg = (BegRewardFragment) fragmentManager.findFragmentByTag("begReward");
		MyRewardFragment restoredMy = (MyRewardFragment) fragmentManager.findFragmentByTag("myReward");
		if (restoredBeg != null) {
			begRewardFragment = restoredBeg;
		} else {
			transaction.add(R.id.layout_content, begRewardFragment, "begReward");
		}
		if (restoredMy != null) {
			myRewardFragment = restoredMy;
		} else {
			transaction.add(R.id.layout_content, myRewardFragment, "myReward");
		}
		// A single transaction adds whichever fragments were missing, before the first tab's
		// show/hide transaction runs.
		transaction.commit();
		clickNavLayout1();
	}
	
	private void setTranslucentStatus() {  
	    // The translucent status flag is set only on API 19 and above, while the tint manager is
	    // set up on every version.
	    if (Build.VERSION.SDK_INT >= 19) {  
            Window win = getWindow();  
            WindowManager.LayoutParams winParams = win.getAttributes();  
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
            winParams.flags |=  bits;  
            win.setAttributes(winParams);  
        }  
        SystemStatusManager tintManager = new SystemStatusManager(this);  
        tintManager.setStatusBarTintEnabled(true);  
        tintManager.setStatusBarTintResource(0);  
        } 

	@Click(R.id.tv_begtoreward)
	protected void clickNavLayout1(){
		Log.d("d", "点击了第一个按钮");
		// The active tab gets the white frame and the action bar colour as its text colour; the
		// other tab gets the plain frame and white text.
		mBtOne.setBackground(getResources().getDrawable(R.drawable.frame_left_white));
		mBtOne.setTextColor(getResources().getColor(R.color.actionbar_bg));
		mBtTwo.setBackground(getResources().getDrawable(R.drawable.frame_right));
		mBtTwo.setTextColor(getResources().getColor(R.color.capture_white));
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.show(begRewardFragment);
		transaction.hide(myRewardFragment);
		transaction.commit();
	}


	@Click(R.id.tv_hisrewardother)
	protected void clickNavLayout2(){
		Log.d("d", "点击了第二个按钮");
		mBtOne.setBackground(getResources().getDrawable(R.drawable.frame_left));
		mBtOne.setTextColor(getResources().getColor(R.color.capture_white));
		mBtTwo.setBackground(getResources().getDrawable(R.drawable.frame_right_white));
		mBtTwo.setTextColor(getResources().getColor(R.color.actionbar_bg));
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Mirror of the first tab: the second fragment is shown and the first is hidden, not
		// removed.
		transaction.hide(begRewardFragment);
		transaction.show(myRewardFragment);
		transaction.commit();
	}
	
	@Click(R.id.img_back)
	protected void clickBack(){
		onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
