/*
 * Shows a ranked list of weekly popularity entries, one row per item. Each row gets a level badge,
 * a star-sign icon, a VIP mark, a sex-coloured avatar border and badge, a rank label and the
 * week's popularity count. getView is the only place rows are bound, and it reuses recycled row
 * views through a ViewHolder kept in the view tag. Star-sign icons are found by matching the
 * entry's constellation text against a string array loaded once in the constructor.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.webapi.entity.PopListItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopListAdapter extends ArrayAdapter<PopListItemEntity.ThisWeekListEntity> implements View.OnClickListener {
	private static Logger logger = LoggerFactory.getLogger(PopListItemEntity.class);

	private String[] arrsign;

	private LayoutInflater inflater;
	private Context context;
	private int pop;

	/**
	 * The star-sign array is read once here and then searched on every bind. getView inflates its
	 * own row layout, so the layout id passed to super is not what rows are built from.
	 */
	public PopListAdapter(Context context) {
		super(context, R.layout.layout_main_v2_hibar_item);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrsign = context.getResources().getStringArray(R.array.nineclock_starsign_selector);
		pop = 1;
	}

	/**
	 * Caches the row's child views so that a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView mTvName;
		CircleImageView mCimgHead;
		ImageView mVip;
		ImageView mLv;
		ImageView mBgSex;
		ImageView mIconSex;
		TextView mAge;
		ImageView mStar;
		Button mBtPop;
		TextView mTvPopNum;
		TextView mTvPop;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A null convertView means a new row must be inflated and its holder stored in the tag.
		// Otherwise the holder stored earlier is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_poplist_item, null);
			vh = new ViewHolder();
			vh.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.mCimgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
			vh.mVip = (ImageView) convertView.findViewById(R.id.img_vip);
			vh.mLv = (ImageView) convertView.findViewById(R.id.img_lv);
			vh.mBgSex = (ImageView) convertView.findViewById(R.id.img_sex_age_bg);
			vh.mIconSex = (ImageView) convertView.findViewById(R.id.img_sex);
			vh.mAge = (TextView) convertView.findViewById(R.id.tv_age);
			vh.mStar = (ImageView) convertView.findViewById(R.id.img_star);
			vh.mBtPop = (Button) convertView.findViewById(R.id.btn_add);
			vh.mTvPopNum = (TextView) convertView.findViewById(R.id.tv_num);
			vh.mTvPop = (TextView) convertView.findViewById(R.id.tv_add);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PopListItemEntity.ThisWeekListEntity entity = getItem(position);

		// Levels 0 to 7 map to their own badge. Any other value, negative or above 7, falls back
		// to the level-0 badge.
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
		// The search starts at index 1, and star stays 1 when nothing matches, so an unknown
		// constellation shows the Aries icon. For example, a constellation equal to arrsign[5]
		// gives star 5, which is Leo. The array needs at least 13 entries, and getConstellation
		// must not return null, or this loop throws.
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

		// Both branches set visibility because a recycled row may still carry the previous item's
		// state.
		if(entity.getVip() == 0){
			vh.mVip.setVisibility(View.GONE);
		}else
		vh.mVip.setVisibility(View.VISIBLE);
		vh.mTvName.setText(entity.getNickname());
		// Appending an empty string turns the age into text before it is shown.
		vh.mAge.setText(entity.getAge() + "");
		// Only sex value 1 gets the boy colours. Every other value, including 0 or an unset value,
		// gets the girl colours.
		if (entity.getSex() == 1) {
			vh.mCimgHead.setBorderColor(context.getResources().getColor(R.color.head_border_boy));
			vh.mBgSex.setImageResource(R.drawable.bg_sex_boy);
			vh.mIconSex.setImageResource(R.drawable.icon_sex_boy_2);
		} else {
			vh.mCimgHead.setBorderColor(context.getResources().getColor(R.color.head_border_gril));
			vh.mBgSex.setImageResource(R.drawable.bg_sex_girl);
			vh.mIconSex.setImageResource(R.drawable.icon_sex_girl_2);
		}
		// With no URL, any pending load on this reused view is cancelled before the default head
		// is set. Otherwise a late download for an earlier item could overwrite it.
		if (!TextUtils.isEmpty(entity.getPhotourl())) {
			ImageLoader.getInstance().displayImage(entity.getPhotourl(), vh.mCimgHead);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(vh.mCimgHead);
			vh.mCimgHead.setImageResource(R.drawable.default_head);
		}
		// The first three positions show their rank in the button and the rest show it in the text
		// view. Position 0 reads "NO.1" and position 4 reads "NO.5".
		if (position < 3) {
			vh.mTvPop.setVisibility(View.GONE);
			vh.mBtPop.setVisibility(View.VISIBLE);
			vh.mBtPop.setText("NO." + (position + 1));
		} else {
			vh.mBtPop.setVisibility(View.GONE);
			vh.mTvPop.setVisibility(View.VISIBLE);
			vh.mTvPop.setText("NO." + (position + 1));
		}
		vh.mTvPopNum.setText(entity.getThisPop()+"");
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	private View.OnClickListener onClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
