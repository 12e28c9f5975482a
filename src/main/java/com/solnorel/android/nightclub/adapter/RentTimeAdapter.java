/*
 * Shows paid time-offer listings, one row per item. Each row has a poster avatar, level and
 * star-sign badges, title, description, price, location, sales count and up to three photo
 * thumbnails. getView binds recycled rows through a ViewHolder. Thumbnails are sized from the
 * screen width, the padding and margin loaded in the constructor, and the grid's column count. The
 * adapter handles its own clicks: the avatar and every thumbnail carry the row's entity as their
 * tag. onClick then opens either a profile screen or an image viewer, based on the clicked view's
 * id.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.ShowImagesActivity_;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.utils.EmojiParser;
import com.solnorel.android.nightclub.webapi.entity.RentTimeItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RentTimeAdapter extends ArrayAdapter<RentTimeItemEntity> implements View.OnClickListener {

	private static Logger logger = LoggerFactory.getLogger(RentTimeAdapter.class);
	private LayoutInflater inflater;
	private Context context;
	private DisplayMetrics dm;
	private int padding;
	private int margin;

	private String[] arrsign;

	/**
	 * The display metrics, padding and margin are cached here because getWidth uses them for every
	 * thumbnail. The AppManager instance kept in app is later read by goDiscuss.
	 */
	public RentTimeAdapter(Context context) {
		super(context, R.layout.layout_main_v2_renttime_item);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		dm = context.getResources().getDisplayMetrics();
		padding = context.getResources().getDimensionPixelSize(R.dimen.main_hibar_padding);
		margin = context.getResources().getDimensionPixelSize(R.dimen.main_hibar_item_img_margin_vertical);
		arrsign = context.getResources().getStringArray(R.array.nineclock_starsign_selector);
		app = AppManager.getInstance();
	}

	private static class ViewHolder {
		TextView mTvName;
		CircleImageView mCimgHead;
		TextView mTvTime;
		TextView mTvContent;
		GridLayout mLayoutPhotos;
		ImageView mVip;
		ImageView mLv;
		ImageView mBgSex;
		ImageView mIconSex;
		TextView mAge;
		ImageView mStar;
		TextView mTvPrice;
		TextView mTvAddress;
		TextView mTvTitle;
		TextView mTvSellNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_main_v2_renttime_item, null);
			vh = new ViewHolder();
			vh.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.mCimgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
			vh.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.mLayoutPhotos = (GridLayout) convertView.findViewById(R.id.layout_photos);
			vh.mVip = (ImageView) convertView.findViewById(R.id.img_vip);
			vh.mLv = (ImageView) convertView.findViewById(R.id.img_lv);
			vh.mBgSex = (ImageView) convertView.findViewById(R.id.img_sex_age_bg);
			vh.mIconSex = (ImageView) convertView.findViewById(R.id.img_sex);
			vh.mAge = (TextView) convertView.findViewById(R.id.tv_age);
			vh.mStar = (ImageView) convertView.findViewById(R.id.img_star);
			vh.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			vh.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			vh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			vh.mTvSellNum = (TextView) convertView.findViewById(R.id.tv_sell_num);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RentTimeItemEntity entity = getItem(position);
		vh.mTvTitle.setText("约·" + entity.getClassName());
		// Levels 0 to 7 map to their own badge, and any other value shows the level-0 badge.
		switch (entity.getLv()) {
		case 0:
			vh.mLv.setImageResource(R.drawable.icon_lv_0);
			break;
		case 1:
			vh.mLv.setImageResource(R.drawable.icon_lv_1);
			break;
		case 2:
			vh.mLv.setImageResource(R.drawable.icon_lv_2);
			break;
		case 3:
			vh.mLv.setImageResource(R.drawable.icon_lv_3);
			break;
		case 4:
			vh.mLv.setImageResource(R.drawable.icon_lv_4);
			break;
		case 5:
			vh.mLv.setImageResource(R.drawable.icon_lv_5);
			break;
		case 6:
			vh.mLv.setImageResource(R.drawable.icon_lv_6);
			break;
		case 7:
			vh.mLv.setImageResource(R.drawable.icon_lv_7);
			break;
		default:
			vh.mLv.setImageResource(R.drawable.icon_lv_0);
		}
		String starsign = entity.getConstellation();
		// With no match, star stays 1 and the Aries icon is shown. The array needs at least 13
		// entries, and the constellation must be non-null.
		int star = 1;
		for (int i = 1; i < 13; i++) {
			if (starsign.equals(arrsign[i])) {
				star = i;
				break;
			}
		}

		switch (star) {
		case 0:
			vh.mStar.setImageResource(R.drawable.icon_star_aries);
			break;
		case 1:
			vh.mStar.setImageResource(R.drawable.icon_star_aries);
			break;
		case 2:
			vh.mStar.setImageResource(R.drawable.icon_star_taurus);
			break;
		case 3:
			vh.mStar.setImageResource(R.drawable.icon_star_gemini);
			break;
		case 4:
			vh.mStar.setImageResource(R.drawable.icon_star_cancer);
			break;
		case 5:
			vh.mStar.setImageResource(R.drawable.icon_star_leo);
			break;
		case 6:
			vh.mStar.setImageResource(R.drawable.icon_star_virgo);
			break;
		case 7:
			vh.mStar.setImageResource(R.drawable.icon_star_libra);
			break;
		case 8:
			vh.mStar.setImageResource(R.drawable.icon_star_scorpio);
			break;
		case 9:
			vh.mStar.setImageResource(R.drawable.icon_star_sagittarius);
			break;
		case 10:
			vh.mStar.setImageResource(R.drawable.icon_star_capricorn);
			break;
		case 11:
			vh.mStar.setImageResource(R.drawable.icon_star_aquarius);
			break;
		case 12:
			vh.mStar.setImageResource(R.drawable.icon_star_pisces);
			break;
		default:
			vh.mStar.setImageResource(R.drawable.icon_star_aries);
			break;
		}

		if (entity.getVip() == 0) {
			vh.mVip.setVisibility(View.GONE);
		} else
			vh.mVip.setVisibility(View.VISIBLE);
		vh.mTvName.setText(entity.getNickname());
		vh.mAge.setText(entity.getAge() + "");
		// The border colour is picked in the branch and applied once afterwards. Every sex value
		// other than BOY gets the girl colours.
		int borderColorResId;
		if (entity.getUserSex() == AppUser.Sex.BOY) {
			borderColorResId = R.color.head_border_boy;
			vh.mBgSex.setImageResource(R.drawable.bg_sex_boy);
			vh.mIconSex.setImageResource(R.drawable.icon_sex_boy_2);
		} else {
			borderColorResId = R.color.head_border_gril;
			vh.mBgSex.setImageResource(R.drawable.bg_sex_girl);
			vh.mIconSex.setImageResource(R.drawable.icon_sex_girl_2);
		}

		vh.mCimgHead.setBorderColor(context.getResources().getColor(borderColorResId));
		// The default head is set first, so it shows while a download runs and stays when there is
		// no URL. When there is no URL, the pending load on this recycled view is also cancelled.
		vh.mCimgHead.setImageResource(R.drawable.default_head);
		if (!TextUtils.isEmpty(entity.getPhotourl())) {
			ImageLoader.getInstance().displayImage(entity.getPhotourl(), vh.mCimgHead);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(vh.mCimgHead);
		}

		vh.mTvTime.setText(entity.getTime());
		String unicode = EmojiParser.ChangeString(entity.getDescribe());
		vh.mTvContent.setText(unicode);

		// The emoji-converted text is always set, but the view is hidden when the raw description
		// is empty.
		if (TextUtils.isEmpty(entity.getDescribe())) {
			vh.mTvContent.setVisibility(View.GONE);
		} else {
			vh.mTvContent.setVisibility(View.VISIBLE);
		}

		vh.mTvPrice.setText(entity.getPrice());
		// When the service type equals this literal, that literal is shown in place of the
		// address. getServiceType must not return null.
		if (entity.getServiceType().equals("线上")) {
			vh.mTvAddress.setText("线上");
		} else {
			vh.mTvAddress.setText(entity.getAddress());
		}

		// The photos are cleared on every bind; otherwise a recycled row would keep the thumbnails
		// of the item it showed before.
		vh.mLayoutPhotos.removeAllViews();
		List<String> images = entity.getImages();
		if (images != null && !images.isEmpty()) {
			// At most the first three images get thumbnails. Each one is created without an id, so
			// onClick sends a click on it to showImages.
			for (int i = 0; i < images.size()&&i<3; i++) {
				ImageView mImg = new ImageView(context);
				mImg.setImageResource(R.drawable.default_image);
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
				lp.rightMargin = margin;
				lp.bottomMargin = margin;
				int column = vh.mLayoutPhotos.getColumnCount();

				// The size is computed for one more column than the grid reports. For example, if
				// the grid reports 3 columns, each cell is sized as if the width were split into
				// 4.
				lp.height = getWidth(column + 1);
				lp.width = getWidth(column + 1);

				mImg.setScaleType(ImageView.ScaleType.FIT_XY);
				mImg.setOnClickListener(this);
				mImg.setTag(entity);

				vh.mLayoutPhotos.addView(mImg, lp);
				Log.d("d", "Img:" + images.get(i));
				ImageLoader.getInstance().displayImage(images.get(i), mImg);
			}
			vh.mLayoutPhotos.setVisibility(View.VISIBLE);
		} else {
			vh.mLayoutPhotos.setVisibility(View.GONE);
		}
		vh.mTvSellNum.setText("共成交" + entity.getUserOrderTotal() + "笔");

		// The tag is reset on every bind so that a recycled avatar opens the current row's user.
		vh.mCimgHead.setOnClickListener(this);
		vh.mCimgHead.setTag(entity);
		return convertView;
	}

	/**
	 * Takes the screen width, subtracts the padding on both sides, subtracts the gaps between
	 * columns, then splits what is left evenly. For example, with width 1080, padding 30, margin
	 * 10 and 4 columns: (1080 − 60 − 30) / 4 = 247. Integer division drops any remainder.
	 */
	private int getWidth(int columnCount) {
		int width = dm.widthPixels;
		int w = width - padding * 2;
		return (w - (columnCount - 1) * margin) / columnCount;
	}

	@Override
	public void onClick(View v) {
		RentTimeItemEntity entity = (RentTimeItemEntity) v.getTag();
		int id = v.getId();
		if (R.id.img_head == id) {
			goDiscuss(entity);
		} else {
			showImages(entity);
		}

	}

	/**
	 * Does nothing when no user is logged in. If the row's poster is the logged-in user, their own
	 * centre opens; anyone else opens the public profile. Both screens receive the poster id under
	 * "inviteUserId".
	 */
	private void goDiscuss(RentTimeItemEntity entity) {
		if (null == entity) {
			return;
		}
		if (AppManager.getInstance().hasLoginedUser()) {
			long userid = entity.getUserId();
			if (app.getCurrentUser().getUserId() == userid) {
				Intent intent = new Intent(getContext(), MyPersonCenterActivity_.class);
				intent.putExtra("inviteUserId", userid);
				getContext().startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(), PersonalCenterActivity_.class);
				intent.putExtra("inviteUserId", userid);
				getContext().startActivity(intent);
			}
		}
	}

	private AppManager app;

	private void getoriginalImg(RentTimeItemEntity entity) {
	}

	private void startActivity(Intent intent) {
		getContext().startActivity(intent);
	}

	/**
	 * Joins every image URL into one comma-separated string, with a comma after each entry, and
	 * passes it as "imageUrl". Whenever the entity is non-null the viewer is started. With a null
	 * image list, the extra is an empty string.
	 */
	private void showImages(RentTimeItemEntity entity) {
		if (null == entity) {
			return;
		}
		Intent intent = new Intent(getContext(), ShowImagesActivity_.class);
		List<String> list = entity.getImages();
		StringBuilder builder = new StringBuilder();
		if (list != null) {
			for (String string : list) {
				// The last eight characters of each URL are dropped. For example, a 20-character
				// URL keeps its first 12 characters, and a URL shorter than eight characters makes
				// substring throw.
				string = string.substring(0, string.length() - 8);

				builder.append(string).append(",");
			}
		}
		if (builder.length() < 0) {
			logger.warn("images urls is empty");
		} else {
			logger.debug("image urls : {}", builder.toString());
			intent.putExtra("imageUrl", builder.toString());
			startActivity(intent);
		}
	}

	private View.OnClickListener onClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
