package com.solnorel.android.nightclub.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.solnorel.android.library.autoupdate.AppUpdateService;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.fragment.MainHiUserFragment;
import com.solnorel.android.nightclub.fragment.MainHiUserFragment_;
import com.solnorel.android.nightclub.fragment.MainV2FindFragment;
import com.solnorel.android.nightclub.fragment.MainV2FindFragment_;
import com.solnorel.android.nightclub.fragment.MainV2HiBarFragment;
import com.solnorel.android.nightclub.fragment.MainV2HiBarFragment_;
import com.solnorel.android.nightclub.fragment.MainV2HiFriendFragment;
import com.solnorel.android.nightclub.fragment.MainV2HiFriendFragment_;
import com.solnorel.android.nightclub.fragment.MainV2HiSpaceFragment;
import com.solnorel.android.nightclub.fragment.MainV2HiSpaceFragment_;
import com.solnorel.android.nightclub.fragment.MainV2MessageFragment;
import com.solnorel.android.nightclub.fragment.MainV2MessageFragment_;
import com.solnorel.android.nightclub.fragment.MainV2RentTimeFragment;
import com.solnorel.android.nightclub.fragment.MainV2RentTimeFragment_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.SlidingMenuView;
import com.solnorel.android.nightclub.view.SlidingMenuView_;
import com.solnorel.android.nightclub.webapi.entity.CityListEntity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.android.nightclub.widget.sideMenu.SlidingMenu;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_main_v2)
public class MainActivityV2 extends BaseAppActivity implements EMEventListener {

	public static final int REQUESTCODE_SWITCH_CITY = 100;
	public static final int CHAT_UPDATE_PRIORITY = 4;

	private static Logger logger = LoggerFactory.getLogger(MainActivityV2.class);

	@ViewById(R.id.layout_actionbar_msg)
	protected FrameLayout mLayoutActionBarMsg;

	@ViewById(R.id.tv_actionbar_msg)
	protected TextView mTvActionBarMsg;

	@ViewById(R.id.imgbtn_actionbar_msg)
	protected ImageView mImgActionBarMsg;

	@ViewById(R.id.layout_nav_1)
	protected LinearLayout mLayoutNav1;

	@ViewById(R.id.layout_nav_2)
	protected LinearLayout mLayoutNav2;

	@ViewById(R.id.layout_nav_3)
	protected LinearLayout mLayoutNav3;

	@ViewById(R.id.layout_nav_4)
	protected LinearLayout mLayoutNav4;

	@ViewById(R.id.layout_nav_5)
	protected LinearLayout mLayoutNav5;

	private final AtomicBoolean isDoubleClickExit = new AtomicBoolean(false);

	private FragmentManager fragmentManager;

	private SlidingMenu menu;
	private SlidingMenuView slidingMenuView;

	private AppManager app;

	private MainV2HiSpaceFragment hispaceFragment;
	private MainV2HiBarFragment hibarFragment;
	private MainHiUserFragment hiUserFragment;
	private MainV2HiFriendFragment friendFragment;
	private MainV2FindFragment findFragment;
	private MainV2MessageFragment msgFragment;
	private MainV2RentTimeFragment rentTimeFragment;

	public MainActivityV2() {
		hispaceFragment = new MainV2HiSpaceFragment_();
		hibarFragment = new MainV2HiBarFragment_();
		hiUserFragment = new MainHiUserFragment_();
		friendFragment = new MainV2HiFriendFragment_();
		findFragment = new MainV2FindFragment_();
		msgFragment = new MainV2MessageFragment_();
		rentTimeFragment = new MainV2RentTimeFragment_();
	}

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		fragmentManager = this.getSupportFragmentManager();
		app = AppManager.getInstance();
		// 注册消息事件监听
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
				EMNotifierEvent.Event.EventConversationListChanged });

	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		// 更新检查
		AppUpdateService.checkUpdate(this, true);
		initSlidingMenu();
		// 添加Fragment
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Log.d("d", "transaction.isEmpty():" + transaction.isEmpty());
		hispaceFragment = addFragment(transaction, hispaceFragment, "hispace");
		hibarFragment = addFragment(transaction, hibarFragment, "hibar");
		friendFragment = addFragment(transaction, friendFragment, "friend");
		findFragment = addFragment(transaction, findFragment, "find");
		msgFragment = addFragment(transaction, msgFragment, "msg");
		hiUserFragment = addFragment(transaction, hiUserFragment, "hiUser");
		rentTimeFragment = addFragment(transaction, rentTimeFragment, "rentTime");
		transaction.commit();
		Log.d("d", "transaction.isEmpty():" + transaction.isEmpty());

		// 初始显示
		clickNavImageJiudian();
	}

	/**
	 * A recreated activity gets its fragments back from the manager; only missing ones are added.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T addFragment(FragmentTransaction transaction, T fragment, String tag) {
		Fragment restored = fragmentManager.findFragmentByTag(tag);
		if (restored != null) {
			return (T) restored;
		}
		transaction.add(R.id.layout_content, fragment, tag);
		return fragment;
	}

	private void setTranslucentStatus(int type) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// 创建状态栏的管理实例
		SystemStatusManager tintManager = new SystemStatusManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		if (type == 0) {
			tintManager.setStatusBarTintResource(R.color.actionbar_bg);// 通知栏所需颜色
		} else {
			tintManager.setStatusBarTintResource(R.color.base_title_bg);// 通知栏所需颜色
		}
		getWindow().getDecorView().setFitsSystemWindows(true);
	}

	/**
	 * 初始化左侧导航菜单
	 */
	private void initSlidingMenu() {
		slidingMenuView = SlidingMenuView_.build(this);

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setFadeEnabled(false);
		menu.setFadeDegree(0.25f);
		menu.setBehindScrollScale(0.25f);
		menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		menu.setFadeDegree(0.35f);
		menu.setBackgroundImage(R.drawable.bg_menu);
		menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});
		menu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(slidingMenuView);
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				slidingMenuView.onFinishInflate();
			}
		});
	}

	/**
	 * 切换侧滑菜单的打开状态
	 * 
	 * @param animate
	 */
	public void toggleSlidingMenu(boolean animate) {
		if (menu != null) {
			menu.toggle(animate);
		}
	}

	/**
	 * 两秒后取消退出
	 */
	@UiThread(delay = 2000)
	protected void delayCancleBackPressedForExit() {
		isDoubleClickExit.set(false);
	}

	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing()) {
			menu.showContent(true);
		} else {
			if (!isDoubleClickExit.getAndSet(true)) {
				showBaseToast(R.string.quit_click_again);
				delayCancleBackPressedForExit();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// do nothing
	}

	/**
	 * 切换城市回调
	 * 
	 * @param resultCode
	 * @param data
	 */
	@OnActivityResult(REQUESTCODE_SWITCH_CITY)
	protected void resultSwitchCity(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			Serializable obj = data.getSerializableExtra("city_code");
			if (obj != null && obj instanceof CityListEntity.CityItem) {
				CityListEntity.CityItem item = (CityListEntity.CityItem) obj;
				app.setUserCity(item.getCityCode(), item.getSimpleName());
				hispaceFragment.switchcity();

			}
		}
	}

	@Click(R.id.layout_nav_1)
	protected void clickNavLayout1() {
		mLayoutNav1.setSelected(true);
		mLayoutNav2.setSelected(false);
		mLayoutNav3.setSelected(false);
		mLayoutNav4.setSelected(false);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Log.d("d", "transaction.isEmpty():" + transaction.isEmpty());
		transaction.show(hispaceFragment);
		transaction.hide(hibarFragment);
		transaction.hide(hiUserFragment);
		transaction.hide(friendFragment);
		transaction.hide(findFragment);
		transaction.hide(msgFragment);
		transaction.hide(rentTimeFragment);
		transaction.commit();

	}

	@Click(R.id.layout_nav_2)
	protected void clickNavLayout2() {
		mLayoutNav1.setSelected(false);
		mLayoutNav2.setSelected(true);
		mLayoutNav3.setSelected(false);
		mLayoutNav4.setSelected(false);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(hispaceFragment);
		transaction.hide(friendFragment);
		transaction.hide(hiUserFragment);
		transaction.hide(findFragment);
		transaction.hide(msgFragment);
		transaction.show(hibarFragment);
		transaction.hide(rentTimeFragment);
		transaction.commit();
	}

	@Click(R.id.layout_nav_3)
	protected void clickNavLayout3() {
		if (!app.hasLoginedUser()) {
			startActivity(new Intent(this, SigninActivity_.class));
		} else {
			mLayoutNav1.setSelected(false);
			mLayoutNav2.setSelected(false);
			mLayoutNav3.setSelected(true);
			mLayoutNav4.setSelected(false);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(hispaceFragment);
			transaction.hide(hibarFragment);
			transaction.hide(hiUserFragment);
			transaction.hide(findFragment);
			transaction.hide(friendFragment);

			transaction.show(msgFragment);
			transaction.hide(rentTimeFragment);
			transaction.commit();
		}
	}

	@Click(R.id.layout_nav_4)
	protected void clickNavLayout4() {
		mLayoutNav1.setSelected(false);
		mLayoutNav2.setSelected(false);
		mLayoutNav3.setSelected(false);
		mLayoutNav4.setSelected(true);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(hispaceFragment);
		transaction.hide(hibarFragment);
		transaction.hide(hiUserFragment);
		transaction.hide(friendFragment);
		transaction.hide(msgFragment);
		transaction.show(findFragment);
		transaction.hide(rentTimeFragment);
		transaction.commit();
	}
	@Click(R.id.imgbtn_nav_jiudian)
	protected void clickNavImageJiudian() {
		mLayoutNav1.setSelected(false);
		mLayoutNav2.setSelected(false);
		mLayoutNav3.setSelected(false);
		mLayoutNav4.setSelected(false);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(hispaceFragment);
		transaction.hide(hibarFragment);
		transaction.hide(hiUserFragment);
		transaction.hide(friendFragment);
		transaction.hide(msgFragment);
		transaction.hide(findFragment);
		transaction.show(rentTimeFragment);
		transaction.commit();
	}

	private static final int REQUESTCODE_SHOWMESSAGE = 111;

	public void showContact() {
		if (app.hasLoginedUser()) {
			showMessageResult(Activity.RESULT_OK);
		} else {
			Intent intent = new Intent(this, SigninActivity_.class);
			startActivityForResult(intent, REQUESTCODE_SHOWMESSAGE);
		}
	}

	@OnActivityResult(REQUESTCODE_SHOWMESSAGE)
	protected void showMessageResult(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			mLayoutNav1.setSelected(false);
			mLayoutNav2.setSelected(false);
			mLayoutNav3.setSelected(true);
			mLayoutNav4.setSelected(false);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(hispaceFragment);
			transaction.hide(hibarFragment);
			transaction.hide(hiUserFragment);
			transaction.show(friendFragment);

			transaction.hide(msgFragment);
			transaction.hide(findFragment);
			transaction.commit();
		}
	}

	/**
	 * 显示未读消息数
	 * 
	 * @param unreadMsg
	 */
	@UiThread
	public void showUnreadMsg(int unreadMsg) {
		if (canContinue()) {
			if (unreadMsg <= 0) {
				mTvActionBarMsg.setVisibility(View.GONE);
			} else {
				mTvActionBarMsg.setText(unreadMsg + "");
				mTvActionBarMsg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新环信未读信息数
		showUnreadMsg(EMChatManager.getInstance().getUnreadMsgsCount());
		// 已经切换到登录了的状态，但是未登录返回到该界面，重置到第一个选项卡
		if (mLayoutNav3.isSelected() && !app.hasLoginedUser()) {
			clickNavLayout1();
		}
		if (app.hasLoginedUser()) {
			friendFragment.reloadData();
			if (app.getCurrentUser().isMarketUser()) {
				findFragment.setRemarkEnter(true);
			} else {
				findFragment.setRemarkEnter(false);
			}

			if (app.getCurrentUser().isBarMaster()) {
				findFragment.setMasterEnter(true);
			} else {
				findFragment.setMasterEnter(false);
			}
		} else {
			findFragment.setRemarkEnter(false);
			findFragment.setMasterEnter(false);
		}
		// 发现界面可能拉起了键盘，需要收起
		this.closeKeyboard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息
		{
			EMMessage data = (EMMessage) event.getData();
			Log.d("d", "你有条消息");
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
			refreshUI();
			break;
		}

		case EventOfflineMessage: {
			Log.d("d", "你有条离线消息");
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
			refreshUI();
			break;
		}
		case EventConversationListChanged: {
			refreshUI();
			break;
		}
		default:
			break;
		}

	}

	public void clickHiBarTitleUser() {

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(hispaceFragment);
		transaction.hide(friendFragment);
		transaction.show(hiUserFragment);
		transaction.hide(findFragment);
		transaction.hide(msgFragment);
		transaction.hide(hibarFragment);
		transaction.commit();

	}

	public void clickNear() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(hispaceFragment);
		transaction.hide(friendFragment);
		transaction.hide(hiUserFragment);
		transaction.hide(findFragment);
		transaction.hide(msgFragment);
		transaction.show(hibarFragment);
		transaction.commit();
	}

	public void clickHiBarTitleToc() {

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(hispaceFragment);
		transaction.hide(friendFragment);
		transaction.hide(hiUserFragment);
		transaction.hide(findFragment);
		transaction.hide(msgFragment);
		transaction.show(hibarFragment);
		transaction.commit();

	}

	public void clickContMsg() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(hispaceFragment);
		transaction.hide(friendFragment);
		transaction.hide(hiUserFragment);
		transaction.hide(findFragment);
		transaction.show(msgFragment);
		transaction.hide(hibarFragment);
		transaction.commit();
	}

	private void refreshUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// refresh conversations and unread count
				msgFragment.updateAllConversations();
				showUnreadMsg(EMChatManager.getInstance().getUnreadMsgsCount());
				Log.d("d", "Main方法");

			}
		});
	}
}
