/*
 * Shows the account and menu page: a header that follows login state, and items that mostly open
 * web pages in AppWebViewActivity_. Items that need an account all work the same way. When a user
 * is logged in, the click handler calls its result handler directly with RESULT_OK. Otherwise it
 * starts SigninActivity_ for a result under that item's request code, and the matching
 * @OnActivityResult handler opens the page only if sign-in returned RESULT_OK. onResume redraws
 * the header on every resume, so a login made on another screen shows up here.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.AboutActivity_;
import com.solnorel.android.nightclub.activity.SettingActivity_;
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_more)
public class MoreFragment extends BaseAppFragment {

	private static Logger logger = LoggerFactory.getLogger(MoreFragment.class);

	/**
	 * Shared singletons: appManager answers the login checks and urls supplies the address of each
	 * item's page.
	 */
	private AppManager appManager = AppManager.getInstance();
	private UrlManager urls = UrlManager.getInstance();

	@ViewById(R.id.img_my_head)
	protected ImageView mImgMyHead;

	@ViewById(R.id.tv_my_head)
	protected TextView mTvMyHead;

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
	}

	/**
	 * A logged-in user goes straight to the result handler with RESULT_OK, so both paths open the
	 * user index page through one method.
	 */
	@Click(R.id.layout_head)
	protected void clickMyHead() {
		if (appManager.hasLoginedUser()) {
			resultMyHead(Activity.RESULT_OK);
		} else {
			Intent intent = new Intent(getActivity(), SigninActivity_.class);
			startActivityForResult(intent, REQUESTCODE_ITEM_USER_INDEX);
		}
	}

	/**
	 * Runs when SigninActivity_ returns for REQUESTCODE_ITEM_USER_INDEX. A cancelled sign-in, or
	 * any code other than RESULT_OK, opens nothing.
	 */
	@OnActivityResult(REQUESTCODE_ITEM_USER_INDEX)
	protected void resultMyHead(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
			intent.putExtra("URL", urls.moreItemUserIndex());
			startActivity(intent);
		}
	}

	/**
	 * Uses the same login gate as clickMyHead, with its own request code so the sign-in result
	 * reaches resultItemBuyGold and not another item's handler.
	 */
	@Click(R.id.item_binzhifu)
	protected void clickItemBuyGold() {
		if (appManager.hasLoginedUser()) {
			resultItemBuyGold(Activity.RESULT_OK);
		} else {
			Intent intent = new Intent(getActivity(), SigninActivity_.class);
			startActivityForResult(intent, REQUESTCODE_ITEM_BUY_GOLD);
		}
	}

	@OnActivityResult(REQUESTCODE_ITEM_BUY_GOLD)
	protected void resultItemBuyGold(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
			intent.putExtra("URL", urls.findBuyGold());
			startActivity(intent);
		}
	}

	@Click(R.id.item_vip)
	protected void clickItemVip() {
		if (appManager.hasLoginedUser()) {
			resultItemVip(Activity.RESULT_OK);
		} else {
			Intent intent = new Intent(getActivity(), SigninActivity_.class);
			startActivityForResult(intent, REQUESTCODE_ITEM_VIP);
		}
	}

	@OnActivityResult(REQUESTCODE_ITEM_VIP)
	protected void resultItemVip(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
			intent.putExtra("URL", urls.moreItemVip());
			startActivity(intent);
		}
	}

	/**
	 * The score mall page opens without any login check.
	 */
	@Click(R.id.item_jifen_shop)
	protected void clickItemScoreMall() {
		Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
		intent.putExtra("URL", urls.moreItemScoreMall());
		startActivity(intent);
	}

	@Click(R.id.item_private_gift)
	protected void clickItemGift() {
		if (appManager.hasLoginedUser()) {
			resultItemGift(Activity.RESULT_OK);
		} else {
			Intent intent = new Intent(getActivity(), SigninActivity_.class);
			startActivityForResult(intent, REQUESTCODE_ITEM_GIFT);
		}
	}

	@OnActivityResult(REQUESTCODE_ITEM_GIFT)
	protected void resultItemGift(int resultCode) {
		if (Activity.RESULT_OK == resultCode) {
			Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
			intent.putExtra("URL", urls.moreItemPrivategifts());
			startActivity(intent);
		}
	}

	/**
	 * Only shows a short toast; no screen is opened.
	 */
	@Click(R.id.item_plugin)
	protected void clickItemPlugin() {
		showBaseToast("该功能稍候开放...", Toast.LENGTH_SHORT);
	}

	@Click(R.id.item_comment)
	protected void clickItemComment() {
		try {
			// Asks an app-store app for this package's details page through the market: scheme. If
			// no activity handles that URI, startActivity throws ActivityNotFoundException and a
			// toast is shown instead.
			Uri uri = Uri.parse("market://details?id=" + AppApplication.getInstance().getPackageName());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			showBaseToast(R.string.setting_list_item_share_fail);
		}
	}

	@Click(R.id.item_comein)
	protected void clickItemShopsComein() {
		Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
		intent.putExtra("URL", urls.moreItemComein());
		startActivity(intent);
	}

	@Click(R.id.item_advert)
	protected void clickItemLiveMarketing() {
		showBaseToast("该功能稍候开放...", Toast.LENGTH_SHORT);
	}

	@Click(R.id.item_about_us)
	protected void clickItemAboutUs() {
		startActivity(new Intent(getActivity(), AboutActivity_.class));
	}

	@Click(R.id.btnSetting)
	protected void clickSetting() {
		startActivity(new Intent(getActivity(), SettingActivity_.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from SigninActivity_, so the header text and
		// portrait always match the current login.
		if (appManager.hasLoginedUser()) {
			// 已登录
			mTvMyHead.setText(R.string.main_more_my_index);
			AppUser currentUser = appManager.getCurrentUser();

			// BOY gets the boy portrait; any other sex value falls through to the girl portrait.
			final int resId;
			if (currentUser.getSex() == AppUser.Sex.BOY) {
				resId = R.drawable.icon_default_portrait_boy;
			} else {
				resId = R.drawable.icon_default_portrait_gril;
			}

			// The default is set first so the header has a portrait even when there is no portrait
			// URL or the loader is slow or fails.
			mImgMyHead.setImageResource(resId);
			if (!TextUtils.isEmpty(currentUser.getPortraitUrl())) {
				// The same default acts as placeholder while loading, on failure and for an empty
				// URI. Memory and disk caching avoid a refetch on each resume.
				DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
				optionsBuilder.cacheInMemory(true);
				optionsBuilder.cacheOnDisk(true);
				optionsBuilder.showImageOnFail(resId);
				optionsBuilder.showImageOnLoading(resId);
				optionsBuilder.showImageForEmptyUri(resId);
				ImageLoader.getInstance().displayImage(currentUser.getPortraitUrl(), mImgMyHead, optionsBuilder.build());
			}
		} else {
			// 未登录
			mTvMyHead.setText(R.string.main_more_login_or_signup);
			mImgMyHead.setImageResource(R.drawable.icon_default_portrait);
		}
	}

	private final static int REQUESTCODE_ITEM_VIP = 0x7a;
	private final static int REQUESTCODE_ITEM_BUY_GOLD = 0x7b;
	private final static int REQUESTCODE_ITEM_USER_INDEX = 0x7c;
	private final static int REQUESTCODE_ITEM_GIFT = 0x7d;

}
