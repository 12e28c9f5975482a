/*
 * List row that shows one ShopsItemEntity. show copies the name, booking flag, rating, comment
 * count, follower count, description, type and address into views bound by AndroidAnnotations. It
 * loads the shop image asynchronously and computes a straight-line distance from the app's current
 * location to the shop. The view fields are set only after the layout has been inflated and bound,
 * so show must be called after that. A null entity leaves every view as it was, so a reused row
 * keeps the previous shop's data.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.entity.ShopsItemEntity;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(R.layout.layout_nighthi_list_item_shop)
public class NighthiListShopItemView extends LinearLayout {
	private static Logger logger = LoggerFactory.getLogger(NighthiListShopItemView.class);
	/**
	 * Kept so show can format string resources.
	 */
	private Context context;
	
	@ViewById(R.id.img_shop_icon)protected ImageView mImgIcon;
	
	@ViewById(R.id.tv_shop_name)protected TextView mTvName; 
	
	@ViewById(R.id.tv_shop_can_book)protected TextView mTvCanBook; 
	
	@ViewById(R.id.ratingbar_star)protected RatingBar mRbStar; 
	
	@ViewById(R.id.tv_score)protected TextView mTvScore; 
	
	@ViewById(R.id.img_star)protected ImageView mImgStar; 
	
	@ViewById(R.id.tv_follow_num)protected TextView mTvFollowNum; 
	
	@ViewById(R.id.tv_shop_adress)protected TextView mTvAdress; 
	
	@ViewById(R.id.tv_shop_service)protected TextView mTvService; 
	
	@ViewById(R.id.tv_distance)protected TextView mTvDistance; 
	
	@ViewById(R.id.tv_shop_type)protected TextView mTvType;
	
	@ViewById(R.id.tv_shop_area)protected TextView mTvArea; 

	public NighthiListShopItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NighthiListShopItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NighthiListShopItemView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
	}
	
	public void show(ShopsItemEntity item) {
		if (item != null) {
			logger.debug("show:{}", item.getImage());
			// The placeholder is set first so a reused row stops showing the previous shop's
			// picture while the new one loads. It also stays in place when the entity has no image
			// URL.
			mImgIcon.setImageResource(R.drawable.default_image);
			if (!TextUtils.isEmpty(item.getImage())) {
				ImageLoader.getInstance().displayImage(item.getImage(), mImgIcon);
			}
			mTvName.setText(item.getName());
			mTvCanBook.setVisibility(item.isCanBook()?View.VISIBLE:View.GONE);
			mRbStar.setRating(item.getScore());
			// The comment count is inserted into a formatted string resource, not shown as a bare
			// number.
			mTvScore.setText(context.getString(R.string.main_find_comment_num, item.getCommentNum()));
			// Concatenation turns the count into a String, so setText shows the number instead of
			// treating it as a resource id.
			mTvFollowNum.setText("" + item.getFollowNum());
			mTvService.setText(item.getDescription());
			mTvType.setText(item.getShopType());
			mTvAdress.setText(item.getAddress());
			mTvArea.setText("");
			
			AppLocation loc = AppManager.getInstance().getAppLocation();
			LatLng start = new LatLng(loc.getLatitude(true), loc.getLontitude(true));
			LatLng end = null;
			// The shop coordinates are checked for null. If either one is missing, end stays null
			// and the distance text is cleared below.
			if (item.getLatitude() != null && item.getLongitude() != null) {
				end = new LatLng(item.getLatitude(), item.getLongitude());
			}
			if (start != null && end != null) {
				// The distance is in metres and is divided by 1000 and printed with two decimals,
				// so 2345.6 m becomes "2.35Km". The decimal separator follows the default locale.
				double distance = DistanceUtil.getDistance(start, end);
				mTvDistance.setText(String.format("%.2fKm", distance / 1000));
			} else {
				mTvDistance.setText("");
			}
		}
	}
}
