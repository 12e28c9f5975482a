/*
 * Binds a list of HiBarItemEntity posts to list rows. Each row shows the poster's name, age, sex
 * badge, level and star sign icons, VIP mark and avatar, plus the post time, emoji-converted text,
 * comment and like counts and a grid of image thumbnails. Rows are reused through a ViewHolder
 * kept in the row's tag. Clicks on the comment icon and on thumbnails come back to this adapter's
 * onClick, which reads the item from the clicked view's tag and opens either a details screen or
 * an image viewer. Like and avatar clicks go to the listener the owner passes to
 * setOnClickListener.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.ShowImagesActivity_;
import com.solnorel.android.nightclub.activity.TocDetailsActivity_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.utils.EmojiParser;
import com.solnorel.android.nightclub.webapi.entity.HiBarItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiBarAdapter extends ArrayAdapter<HiBarItemEntity> implements View.OnClickListener {

	private static Logger logger = LoggerFactory.getLogger(HiBarAdapter.class);

	private LayoutInflater inflater;

	/**
	 * Screen metrics; getWidth sizes thumbnails from the full screen width.
	 */
	private DisplayMetrics dm;

	/**
	 * Horizontal row padding, subtracted once for each side in getWidth.
	 */
	private int padding;
	/**
	 * Right and bottom gap given to each thumbnail, also subtracted once per gap between columns
	 * in getWidth.
	 */
	private int margin;

	/**
	 * Star sign names whose array index matches the cases of the star icon switch in getView.
	 */
	private String[] arrsign;
	
	/**
	 * Kept for creating thumbnail ImageViews and reading colors during binding.
	 */
	private Context context;

	public HiBarAdapter(Context context) {
		super(context, R.layout.layout_main_v2_hibar_item);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		dm = context.getResources().getDisplayMetrics();

		padding = context.getResources().getDimensionPixelSize(
				R.dimen.main_hibar_padding);
		margin = context.getResources().getDimensionPixelSize(
				R.dimen.main_hibar_item_img_margin_vertical);
		
		arrsign = context.getResources().getStringArray(R.array.nineclock_starsign_selector);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its children looked up once; a recycled row gets its holder
		// back from the tag instead.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.layout_main_v2_hibar_item,
					null);

			holder = new ViewHolder();
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mCimgHead = (CircleImageView) convertView
					.findViewById(R.id.img_head);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mTvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.mLayoutPhotos = (GridLayout) convertView
					.findViewById(R.id.layout_photos);

			holder.mImgDiscuss = (ImageView) convertView
					.findViewById(R.id.img_discuss);
			holder.mTvDiscuss = (TextView) convertView
					.findViewById(R.id.tv_discuss);

			holder.mImgLove = (ImageView) convertView
					.findViewById(R.id.img_love);
			holder.mTvLove = (TextView) convertView.findViewById(R.id.tv_love);

			holder.mVip = (ImageView) convertView.findViewById(R.id.img_vip);

			holder.mLv = (ImageView) convertView.findViewById(R.id.img_lv);

			holder.mBgSex = (ImageView) convertView
					.findViewById(R.id.img_sex_age_bg);
			holder.mIconSex = (ImageView) convertView
					.findViewById(R.id.img_sex);
			holder.mAge = (TextView) convertView.findViewById(R.id.tv_age);

			holder.mStar = (ImageView) convertView.findViewById(R.id.img_star);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HiBarItemEntity item = getItem(position);
		// Levels 0 to 7 pick the matching icon; any other level, negative ones included, shows the
		// level 0 icon.
		switch (item.getLv()) {
		case 0:
			holder.mLv.setImageResource(R.drawable.icon_lv_0);
			break;
		case 1:
			holder.mLv.setImageResource(R.drawable.icon_lv_1);
			break;
		case 2:
			holder.mLv.setImageResource(R.drawable.icon_lv_2);
			break;
		case 3:
			holder.mLv.setImageResource(R.drawable.icon_lv_3);
			break;
		case 4:
			holder.mLv.setImageResource(R.drawable.icon_lv_4);
			break;
		case 5:
			holder.mLv.setImageResource(R.drawable.icon_lv_5);
			break;
		case 6:
			holder.mLv.setImageResource(R.drawable.icon_lv_6);
			break;
		case 7:
			holder.mLv.setImageResource(R.drawable.icon_lv_7);
			break;

		default:
			holder.mLv.setImageResource(R.drawable.icon_lv_0);
			break;
		}
		
		// 根据星座名称在数组中的位置选择星座图标
		String sign = item.getStarsign();
		// Only entries 1 to 12 are searched, so arrsign needs at least 13 entries and the sign
		// must not be null; a sign equal to arrsign[3] picks the gemini icon, and a sign matching
		// no entry keeps id 1 and shows aries.
		int id = 1;
		for (int i = 1; i < 13; i++) {
			if(sign.equals(arrsign[i])){
				id = i;
				break;
			}
		}
		switch (id) {
		case 0:
			holder.mStar.setImageResource(R.drawable.icon_star_aries);
			break;
		case 1:
			holder.mStar.setImageResource(R.drawable.icon_star_aries);
			break;
		case 2:
			holder.mStar.setImageResource(R.drawable.icon_star_taurus);
			break;
		case 3:
			holder.mStar.setImageResource(R.drawable.icon_star_gemini);
			break;
		case 4:
			holder.mStar.setImageResource(R.drawable.icon_star_cancer);
			break;
		case 5:
			holder.mStar.setImageResource(R.drawable.icon_star_leo);
			break;
		case 6:
			holder.mStar.setImageResource(R.drawable.icon_star_virgo);
			break;
		case 7:
			holder.mStar.setImageResource(R.drawable.icon_star_libra);
			break;
		case 8:
			holder.mStar.setImageResource(R.drawable.icon_star_scorpio);
			break;
		case 9:
			holder.mStar.setImageResource(R.drawable.icon_star_sagittarius);
			break;
		case 10:
			holder.mStar.setImageResource(R.drawable.icon_star_capricorn);
			break;
		case 11:
			holder.mStar.setImageResource(R.drawable.icon_star_aquarius);
			break;
		case 12:
			holder.mStar.setImageResource(R.drawable.icon_star_pisces);
			break;

		default:
			holder.mStar.setImageResource(R.drawable.icon_star_aries);
			break;
		}

		// A VIP value of 0 hides the badge; any other value shows it.
		if (item.getVip() == 0) {
			holder.mVip.setVisibility(View.GONE);
		} else {
			holder.mVip.setVisibility(View.VISIBLE);
		}

		holder.mTvName.setText(item.getUserName());

		holder.mAge.setText(item.getAge());
		// Border and badges are set on every bind so a recycled row drops the previous user's
		// look; any sex other than BOY gets the girl color and badges.
		int headset = R.drawable.default_head;
		int borderColor = R.color.head_border_boy;
		if (item.getUserSex() == AppUser.Sex.BOY) {
			borderColor = R.color.head_border_boy;
			holder.mBgSex.setImageResource(R.drawable.bg_sex_boy);
			holder.mIconSex.setImageResource(R.drawable.icon_sex_boy_2);
		} else {
			borderColor = R.color.head_border_gril;
			holder.mBgSex.setImageResource(R.drawable.bg_sex_girl);
			holder.mIconSex.setImageResource(R.drawable.icon_sex_girl_2);
		}
		holder.mCimgHead.setBorderColor(context
				.getResources().getColor(borderColor));
		// The default head is set before loading so a recycled row does not keep showing another
		// user's photo.
		holder.mCimgHead.setImageResource(headset);

		if (!TextUtils.isEmpty(item.getUserPhotoUrl())) {
			ImageLoader.getInstance().displayImage(item.getUserPhotoUrl(),
					holder.mCimgHead);
		} else {
			// With no photo URL, cancelling stops an earlier load started for this recycled view
			// from replacing the default head.
			ImageLoader.getInstance().cancelDisplayTask(holder.mCimgHead);
		}

		holder.mTvTime.setText(item.getTime());

		String emojiStr = EmojiParser.ChangeString(item.getContent());
		holder.mTvContent.setText(emojiStr);
		// Visibility is decided from the raw content, so a post with empty text hides the text
		// view.
		if (TextUtils.isEmpty(item.getContent())) {
			holder.mTvContent.setVisibility(View.GONE);
		} else {
			holder.mTvContent.setVisibility(View.VISIBLE);
		}
		holder.mTvDiscuss.setText(item.getDiscussNum() + "");
		// The comment icon is handled by this adapter; onClick reads the item from the tag set
		// just below.
		holder.mImgDiscuss.setOnClickListener(this);
		holder.mImgDiscuss.setTag(item);

		// 点赞和头像的点击交由外部设置的监听器处理
		holder.mTvLove.setText(item.getLikeNum() + "");
		holder.mImgLove.setSelected(item.isLike());
		// The listener field is read at bind time, so rows bound before setOnClickListener keep
		// the old value until they are bound again.
		holder.mImgLove.setOnClickListener(onClickListener);
		holder.mImgLove.setTag(item);

		holder.mCimgHead.setOnClickListener(onClickListener);
		holder.mCimgHead.setTag(item);

		// Thumbnails are rebuilt on every bind because a recycled row may still hold another
		// post's images.
		holder.mLayoutPhotos.removeAllViews();
		List<String> images = item.getImages();
		if (null != images && !images.isEmpty()) {
			ImageView mImg = null;
			GridLayout.LayoutParams mLayoutParams = null;
			for (int i = 0; i < images.size(); i++) {
				mImg = new ImageView(context);
				mImg.setImageResource(R.drawable.default_image);

				mLayoutParams = new GridLayout.LayoutParams();
				mLayoutParams.rightMargin = margin;
				mLayoutParams.bottomMargin = margin;

				// Each thumbnail is a square whose side is getWidth of the grid's column count
				// plus one.
				int column = holder.mLayoutPhotos.getColumnCount();
				mLayoutParams.height = getWidth(column + 1);
				mLayoutParams.width = getWidth(column + 1);

				mImg.setScaleType(ImageView.ScaleType.FIT_XY);
				// New ImageViews have no id, so onClick treats their clicks as thumbnail clicks
				// and opens the image viewer.
				mImg.setOnClickListener(this);
				mImg.setTag(item);
				holder.mLayoutPhotos.addView(mImg, mLayoutParams);

				// The placeholder set above shows until ImageLoader finishes this URL.
				ImageLoader.getInstance().displayImage(images.get(i), mImg);
			}

			holder.mLayoutPhotos.setVisibility(View.VISIBLE);
		} else {
			holder.mLayoutPhotos.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 根据列数获取每张图片的显示宽度（也用作高度）
	 */
	private int getWidth(int column) {
		// Screen width, minus padding on both sides, minus one margin per gap between columns,
		// divided by the column count with integer division; for example width 1080, padding 20,
		// margin 10 and column 4 give (1080 - 40 - 30) / 4 = 252.
		int height = dm.widthPixels;
		height = height - padding * 2;
		height -= (column - 1) * margin;
		height = height / column;

		return height;
	}

	@Override
	public void onClick(View v) {
		HiBarItemEntity item = (HiBarItemEntity) v.getTag();

		int id = v.getId();
		// Any clicked view other than the comment icon is taken to be a thumbnail; the tag must
		// hold a HiBarItemEntity.
		if (R.id.img_discuss == id) {
			goDiscuss(item);
		} else {
			showImages(item);
		}
	}

	private void goDiscuss(HiBarItemEntity item) {
		// The details screen opens only for a present item while a user is logged in; otherwise
		// the click does nothing, and the screen receives the item id as "tocId".
		if (item != null && AppManager.getInstance().hasLoginedUser()) {
			Intent intent = new Intent(getContext(), TocDetailsActivity_.class);
			intent.putExtra("tocId", item.getId());
			startActivity(intent);
		}
	}

	private void startActivity(Intent intent) {
		getContext().startActivity(intent);
	}

	private void showImages(HiBarItemEntity item) {
		if (item != null) {
			Intent intent = new Intent(getContext(),
					ShowImagesActivity_.class);

			// Original URLs are joined with a comma after each one, so [a, b] becomes "a,b,"; with
			// no URLs only a warning is logged and no screen opens.
			List<String> list = item.getOriginal();
			StringBuilder sb = new StringBuilder();
			if (null != list) {
				for (String url : list) {
					sb.append(url).append(",");
				}
			}
			if (sb.length() == 0) {
				logger.warn("images urls is empty");
			} else {
				logger.debug("image urls : {}", sb.toString());

				intent.putExtra("imageUrl", sb.toString());
				startActivity(intent);
			}
		}
	}

	/**
	 * Handles like and avatar clicks; the tags on those views hold the row's item.
	 */
	private View.OnClickListener onClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Caches child views of one row so findViewById runs only when the row is inflated.
	 */
	private static class ViewHolder {
		TextView mTvName;
		CircleImageView mCimgHead;
		TextView mTvTime;
		TextView mTvContent;
		GridLayout mLayoutPhotos;

		ImageView mImgDiscuss;
		TextView mTvDiscuss;
		ImageView mImgLove;
		TextView mTvLove;
		ImageView mVip;
		ImageView mLv;
		ImageView mBgSex;
		ImageView mIconSex;
		TextView mAge;
		
		ImageView mStar;// 星座
	}

}
