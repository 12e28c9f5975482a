/*
 * Binds ContactItemEntity contacts to rows showing a round avatar with a border colored by sex, a
 * sex icon, the name, the age and a description. Rows are reused through a ViewHolder stored in
 * the row's tag.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.entity.ContactItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiFriendAdapter extends ArrayAdapter<ContactItemEntity> {

	private static Logger logger = LoggerFactory
			.getLogger(HiFriendAdapter.class);

	private LayoutInflater inflater;

	public HiFriendAdapter(Context context) {
		super(context, R.layout.layout_main_v2_hifriend_item);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		logger.debug("HiFriendAdapter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			// Inflating against the parent without attaching applies the parent's layout params
			// while leaving it to the list to add the row.
			convertView = inflater.inflate(R.layout.layout_main_v2_hifriend_item, parent ,false);
			holder = new ViewHolder();
			holder.mCimgHead = (CircleImageView) convertView
					.findViewById(R.id.img_head);
			holder.mtvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mImgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.mTvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.mTvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		ContactItemEntity entity = getItem(position);

		// A sex other than BOY or GRIL keeps the boy portrait and border and clears the sex icon.
		int headset = R.drawable.icon_default_portrait_boy;
		int borderColor = getContext().getResources().getColor(
				R.color.head_border_boy);
		if (entity.getSex() == AppUser.Sex.BOY) {
			headset = R.drawable.icon_default_portrait_boy;
			borderColor = getContext().getResources().getColor(
					R.color.head_border_boy);
			holder.mImgSex.setImageResource(R.drawable.icon_sex_boy);
		} else if(entity.getSex() == AppUser.Sex.GRIL){
			headset = R.drawable.icon_default_portrait_gril;
			borderColor = getContext().getResources().getColor(
					R.color.head_border_gril);
			holder.mImgSex.setImageResource(R.drawable.icon_sex_girl);
		} else {
			holder.mImgSex.setImageDrawable(null);
		}
		// The default portrait is set before loading so a recycled row does not keep another
		// contact's photo; with no URL, cancelling stops an older load for this view from
		// replacing it.
		holder.mCimgHead.setImageResource(headset);
		holder.mCimgHead.setBorderColor(borderColor);
		if (!TextUtils.isEmpty(entity.getPortraitUrl())) {
			ImageLoader.getInstance().displayImage(entity.getPortraitUrl(),
					holder.mCimgHead);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.mCimgHead);
		}
		
		holder.mtvName.setText(entity.getName());
		// The age is shown followed by a fixed suffix.
		holder.mTvAge.setText(entity.getAge() + "岁");
		// A null or empty description is replaced by a fixed placeholder text, so the view never
		// keeps a recycled row's text.
		if (TextUtils.isEmpty(entity.getDescription())) {
			holder.mTvDescription.setText("不知道是久伴我还是酒伴我！");
		}else{
			holder.mTvDescription.setText(entity.getDescription());
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so they are looked up only when the row is inflated.
	 */
	private static class ViewHolder {
		CircleImageView mCimgHead;
		TextView mtvName;
		ImageView mImgSex;
		TextView mTvAge;
		TextView mTvDescription;
	}

}
