/*
 * Side menu panel that shows the current city and the signed-in user's profile summary, and turns
 * taps on its entries into activity launches. onFinishInflate fills the views through
 * refreshUserInfo from AppManager, using fixed placeholder values when nobody is signed in. Most
 * click handlers send a signed-in user to the entry's screen and anyone else to SigninActivity_.
 * They then go through startActivity, which closes the menu and launches the screen 200 ms later
 * on the UI thread. Closing and launching only happen when the view's context is a MainActivityV2.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.IWantGoActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.MyFootActivity_;
import com.solnorel.android.nightclub.activity.RecentlyVisitorListActivity_;
import com.solnorel.android.nightclub.activity.SettingActivity_;
import com.solnorel.android.nightclub.activity.SwitchCityActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.order.MainOrderActivity_;
import com.solnorel.android.nightclub.activity.order.MyIssueActivity_;
import com.solnorel.android.nightclub.activity.order.SellOrderActivity_;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.activity.wallet.WalletActivty_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(R.layout.layout_sliding_menu)
public class SlidingMenuView extends LinearLayout {
	
	private static Logger logger = LoggerFactory
			.getLogger(SlidingMenuView.class);

	/**
	 * Set in initAfterInject and read only by refreshUserInfo; the click handlers call
	 * AppManager.getInstance() directly instead.
	 */
	private AppManager app;

	@ViewById(R.id.layout_sliding_menu_visitor)
	protected LinearLayout mLayoutVisitor;

	@ViewById(R.id.layout_sliding_menu_want)
	protected LinearLayout mLayoutWant;

	@ViewById(R.id.layout_sliding_menu_gift)
	protected LinearLayout mLayoutGift;

	@ViewById(R.id.layout_sliding_menu_buy_reward)
	protected LinearLayout mLayoutBuyReward;

	@ViewById(R.id.layout_sliding_menu_buy)
	protected LinearLayout mLayoutBuy;

	@ViewById(R.id.layout_sliding_menu_history)
	protected LinearLayout mLayoutHistory;

	@ViewById(R.id.layout_sliding_menu_setting)
	protected LinearLayout mLayoutSetting;

	@ViewById(R.id.img_head)
	protected CircleImageView mCimgHead;

	@ViewById(R.id.img_qiandao)
	protected ImageView mImgQiandao;

	@ViewById(R.id.img_vip)
	protected ImageView mImgVip;

	@ViewById(R.id.img_sex)
	protected ImageView mImgSex;

	@ViewById(R.id.tv_curr_city)
	protected TextView mTvCurrCity;

	@ViewById(R.id.tv_name)
	protected TextView mTvName;

	@ViewById(R.id.tv_age)
	protected TextView mTvAge;

	@ViewById(R.id.tv_xingzuo)
	protected TextView mTvXingzuo;

	@ViewById(R.id.tv_appellation)
	protected TextView mTvAppellation;

	@ViewById(R.id.pb_level)
	protected ProgressBar mPbLevel;

	@ViewById(R.id.tv_jifen)
	protected TextView mTvJifen;

	@ViewById(R.id.tv_next_appellation)
	protected TextView mTvNextAppellation;

	@ViewById(R.id.tv_description)
	protected TextView mTvDescription;

	public SlidingMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		logger.debug("SlidingMenuView(Context context, AttributeSet attrs, int defStyle) ");
	}

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		logger.debug("SlidingMenuView(Context context, AttributeSet attrs) ");
	}

	public SlidingMenuView(Context context) {
		super(context);
		logger.debug("SlidingMenuView(Context context)");
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		logger.debug("onFinishInflate");
		
		// refreshUserInfo dereferences app and the header views. By the time
		// super.onFinishInflate() returns, initAfterInject must have run and the views must be
		// bound, or this throws NullPointerException.
		refreshUserInfo();
	}

	// ----------------initAfter----------------

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");

		// Must happen before onFinishInflate reaches refreshUserInfo, which reads this field.
		app = AppManager.getInstance();
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
	}

	// ---------------User-----------

	private void refreshUserInfo() {
		// The city is set before the login check, so it shows for signed-in users and guests
		// alike.
		AppLocation local = app.getAppLocation();
		mTvCurrCity.setText(local.getCityname());

		if (app.hasLoginedUser()) {
			logger.debug(app.getCurrentUser().toString());
			AppUser user = app.getCurrentUser();

			// The default head is set first so something shows while ImageLoader fetches the
			// portrait in the background. It also remains when the portrait URL is null or empty.
			mCimgHead.setImageResource(R.drawable.default_head);
			if (!TextUtils.isEmpty(user.getPortraitUrl())) {
				logger.debug("user.getPortraitUrl() = {}",
						user.getPortraitUrl());
				Log.d("d", "user.getPortraitUrl():" + user.getPortraitUrl());
				ImageLoader.getInstance().displayImage(user.getPortraitUrl(),
						mCimgHead);
			}
			mTvName.setText(user.getName());
			// Only NORMAL_USER gets vip_none; every other level shares icon_vip_6.
			if (user.getVipLevel() == AppUser.VipLevel.NORMAL_USER) {
				mImgVip.setImageResource(R.drawable.vip_none);
			} else {
				mImgVip.setImageResource(R.drawable.icon_vip_6);
			}
			mImgVip.setVisibility(View.VISIBLE);

			// The border starts as the boy colour. A sex that is neither BOY nor GRIL keeps that
			// border and leaves mImgSex with whatever image it already had.
			int borderResId = R.color.head_border_boy;
			if (user.getSex() == AppUser.Sex.BOY) {
				mImgSex.setImageResource(R.drawable.icon_sex_boy);
				borderResId = R.color.head_border_boy;
			} else if (user.getSex() == AppUser.Sex.GRIL) {
				mImgSex.setImageResource(R.drawable.icon_sex_girl);
				borderResId = R.color.head_border_gril;
			}
			mCimgHead.setBorderColor(getContext().getResources().getColor(
					borderResId));

			mTvAge.setText(user.getAge() + "岁");
			mTvAge.setVisibility(View.VISIBLE);

			mTvXingzuo.setText(user.getConstellation());
			mTvXingzuo.setVisibility(View.VISIBLE);

			int levelPop = user.getNextLevelPopularity();
			int currPop = user.getPopularity();
			mTvJifen.setText(String.format("%s/%s", currPop, levelPop));
			// Integer percentage: 325 of 650 gives 325 * 100 / 650 = 50. getNextLevelPopularity
			// must be nonzero, since int division by zero throws.
			mPbLevel.setProgress(currPop * 100 / levelPop);
			mPbLevel.setMax(100);

			mTvAppellation.setText(user.getAppellation());
			mTvNextAppellation.setText(user.getNextAppellation());
			// TextUtils.isEmpty treats null and "" alike, so either one shows the fixed
			// placeholder text.
			if (TextUtils.isEmpty(user.getDescription())) {
				mTvDescription.setText("这家伙很懒，什么也没留下");
			} else {
				mTvDescription.setText(user.getDescription());
			}
			mTvDescription.setVisibility(View.VISIBLE);
		} else {
			// The guest branch fills the same views with fixed values: default head, boy border
			// and sex icon, vip_none, age 0 and an empty 0/650 level bar.
			mCimgHead.setImageResource(R.drawable.default_head);
			int borderResId = R.color.head_border_boy;
			mCimgHead.setBorderColor(getContext().getResources().getColor(
					borderResId));

			mTvName.setText("游客");

			mImgVip.setVisibility(View.VISIBLE);
			mImgVip.setImageResource(R.drawable.vip_none);

			mImgSex.setImageResource(R.drawable.icon_sex_boy);

			mTvAge.setVisibility(View.VISIBLE);
			mTvAge.setText("0岁");

			mTvXingzuo.setText("星座");

			mTvJifen.setText("0/650");
			mPbLevel.setProgress(0);

			mTvDescription.setText("签名：不知道是久伴我还是酒伴我！");
			mTvDescription.setVisibility(View.VISIBLE);
		}

	}

	@Click(R.id.tv_curr_city)
	protected void clickSwitchCity(View v) {
		// Request code 100 makes the city choice come back to MainActivityV2's result callback
		// tagged 100. The other entries pass -1 and get no result.
		startActivity(
				new Intent(getContext(), SwitchCityActivity_.class),
				100);
	}

	@Click(R.id.img_head)
	protected void clickImgHead(View v) {
		// The target screen opens for a signed-in user and the sign-in screen otherwise. Every
		// handler below except gift and visitor follows this pattern.
		Intent toAct = null;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), MyPersonCenterActivity_.class);
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
	}

	@Click(R.id.img_qiandao)
	protected void clickImgQiaodao(View v) {
		Intent toAct = null;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), AppWebViewActivity_.class);
			// Puts UrlManager's menuQiaodao address in the intent under the extra key "URL".
			toAct.putExtra("URL", UrlManager.getInstance().menuQiaodao());
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
	}

	@Click(R.id.layout_sliding_menu_buy)
	protected void clickBuy(View v) {
		Intent toAct = null;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), WalletActivty_.class);
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
	}

	@Click(R.id.layout_sliding_menu_want)
	protected void clickWant(View v) {
		Intent toAct = null;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), IWantGoActivity_.class);
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
	}

	@Click(R.id.layout_sliding_menu_history)
	protected void clickHistory(View v) {
		Intent toAct = null;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), MyFootActivity_.class);
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
	}

	@Click(R.id.layout_sliding_menu_visitor)
	protected void clickVisitor(View v) {
		Intent toAct = null;
		if(AppManager.getInstance().hasLoginedUser()){
			// Only VIP_USER opens the visitor list. Other signed-in users get a toast, and because
			// startActivity is not called, the menu stays open.
			if(AppManager.getInstance().getCurrentUser().getVipLevel().equals(AppUser.VipLevel.VIP_USER)){
				toAct = new Intent(getContext(), RecentlyVisitorListActivity_.class);
				startActivity(toAct);
			}else{
				Toast.makeText(getContext(), "只有VIP用户能使用此功能", Toast.LENGTH_SHORT).show();
				
			}
		}else{
			toAct = new Intent(getContext(), SigninActivity_.class);
			startActivity(toAct);
		}
	}

	@Click(R.id.layout_sliding_menu_gift)
	protected void clickGift(View v) {
		// Shows a toast only: nothing is launched and the menu stays open.
		BaseAppActivity.showBaseToast(getContext(), "私人礼物去掉了",
				Toast.LENGTH_SHORT);
	}

	@Click(R.id.layout_sliding_menu_setting)
	protected void clickSetting(View v) {
		Intent toAct = null;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), SettingActivity_.class);
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
	}
	
	@Click(R.id.layout_sliding_menu_buy_reward)
	protected void clickBuyReward(View v) {
		Intent toAct = null;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), MainOrderActivity_.class);
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
	}
	
	@Click(R.id.layout_sliding_menu_sell)
	protected void clickSellOrder() {
		Intent toAct = null;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), SellOrderActivity_.class);
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
		
	}
	
	@Click(R.id.layout_sliding_menu_issue)
	protected void clickIssueOrder() {
		Intent toAct;
		if (AppManager.getInstance().hasLoginedUser()) {
			toAct = new Intent(getContext(), MyIssueActivity_.class);
		} else {
			toAct = new Intent(getContext(), SigninActivity_.class);
		}
		startActivity(toAct);
	}

	protected void startActivity(Intent intent) {
		// A negative request code makes startActivityForResult act as a plain launch with no
		// result delivered back.
		startActivity(intent, -1);
	}

	protected void startActivity(Intent intent, int requestCode) {
		// The close is requested at once and the launch is posted for later, so the menu shuts
		// before the new screen appears.
		closeSlidingMenu();
		goStartActivity(intent, requestCode);
	}

	// Delayed so the sliding menu can close first
	@UiThread(delay = 200)
	protected void goStartActivity(Intent intent, int requestCode) {
		// When the context is not a MainActivityV2, the intent is dropped and nothing is launched.
		Context context = getContext();
		if (context instanceof MainActivityV2) {
			MainActivityV2 activity = (MainActivityV2) context;
			activity.startActivityForResult(intent, requestCode);
		}
	}

	protected void closeSlidingMenu() {
		// In any context other than MainActivityV2, the menu is not asked to close.
		Context context = getContext();
		if (context instanceof MainActivityV2) {
			MainActivityV2 activity = (MainActivityV2) context;
			activity.toggleSlidingMenu(true);
		}
	}

}
