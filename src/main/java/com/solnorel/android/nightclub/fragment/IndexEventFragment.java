/*
 * Shows one event card inside a pager page and opens the event's web page when it is tapped. The
 * owner must call setEventsItem before the views are bound. initAfterViews then fills the card
 * from that entity, or shows the base empty result when no entity was set. A tap goes straight to
 * resultClickFragment with RESULT_OK. When the event needs a login and no user is signed in, the
 * tap opens sign-in first, and its result reaches resultClickFragment through REQUESTCODE_CLICK.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.entity.EventsItemEntity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_index_event)
public class IndexEventFragment extends BaseAppFragment {

	private static Logger logger = LoggerFactory.getLogger(IndexEventFragment.class);

	private static final int REQUESTCODE_CLICK = 123;

	@ViewById(R.id.img_activity_icon)
	protected ImageView mImgIcon;
	@ViewById(R.id.img_activity_star)
	protected ImageView mImgStar;
	@ViewById(R.id.tv_activity_title)
	protected TextView mTvTitle;
	@ViewById(R.id.tv_activity_description)
	protected TextView mTvDescription;
	@ViewById(R.id.tv_activity_shop)
	protected TextView mTvShop;
	@ViewById(R.id.tv_activity_time)
	protected TextView mTvTime;
	@ViewById(R.id.tv_activity_star_num)
	protected TextView mTvStarNum;

	/**
	 * Set by the owning pager adapter before the fragment is displayed; while it is null the card
	 * shows the empty result and taps do nothing.
	 */
	private EventsItemEntity eventsItemEntity;
	
	private AppManager manager = AppManager.getInstance();

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		if (eventsItemEntity == null) {
			showBaseResult(null, null, null);
		} else {
			hideBaseResult();

			// Resets to the placeholder first, so a blank or missing image URL still leaves a
			// drawable; a loaded image replaces it when ImageLoader finishes.
			mImgIcon.setImageResource(R.drawable.shape_default_img_empty);
			if (eventsItemEntity != null && !TextUtils.isEmpty(eventsItemEntity.getImage())) {
				ImageLoader.getInstance().displayImage(eventsItemEntity.getImage(), mImgIcon);
			}
			mTvTitle.setText(eventsItemEntity.getName());
			mTvDescription.setText(eventsItemEntity.getDescription());
			
			// Falls back to the shop name when the event has no address, so the address line still
			// shows where the event is.
			String address = eventsItemEntity.getAddress();
			if (TextUtils.isEmpty(address)) {
				address = eventsItemEntity.getShopName();
			}
			
			mTvTime.setText(String.format("时间：%s 至 %s", eventsItemEntity.getStartTime(), eventsItemEntity.getEndTime()));
			mTvShop.setText("地址：" + address);
			// A follow count of zero or below leaves the text blank instead of showing 0; a count
			// of 5 shows "5".
			if (eventsItemEntity.getFollowNum() <= 0) {
				mTvStarNum.setText("");
			} else {
				mTvStarNum.setText(eventsItemEntity.getFollowNum() + "");
			}
			mImgStar.setSelected(eventsItemEntity.isFollowed());
		}

	}

	@Click(R.id.layout_fragment)
	protected void clickFragment() {
		if (eventsItemEntity == null) {
			return;
		}
		// Sign-in is needed only when the event requires a login and no user is signed in; every
		// other tap opens the page at once.
		if (eventsItemEntity.isNeedLogined() && !manager.hasLoginedUser()) {
			Intent intent = new Intent(getActivity(), SigninActivity_.class);
			startActivityForResult(intent, REQUESTCODE_CLICK);
		} else {
			resultClickFragment(Activity.RESULT_OK);
		}
	}
	
	@OnActivityResult(REQUESTCODE_CLICK)
	protected void resultClickFragment(int resultCode) {
		// Runs both as a direct call and as the sign-in result; a cancelled sign-in returns a code
		// other than RESULT_OK and opens nothing.
		if (resultCode == Activity.RESULT_OK && eventsItemEntity != null) {
			Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
			intent.putExtra("URL", eventsItemEntity.getUrl());
			startActivity(intent);
		}
	}

	public EventsItemEntity getEventsItem() {
		return eventsItemEntity;
	}

	public void setEventsItem(EventsItemEntity eventsItemEntity) {
		this.eventsItemEntity = eventsItemEntity;
	}

}
