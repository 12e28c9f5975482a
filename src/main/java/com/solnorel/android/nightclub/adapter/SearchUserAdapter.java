/*
 * Shows user search results, each row with a name and an add button. When searchFriends is true
 * the button is always hidden. Otherwise it appears only for users who are not yet friends,
 * carries its item as a tag, and uses the listener passed to setOnClickListener. getView reuses
 * recycled rows through a ViewHolder.
 */
package com.solnorel.android.nightclub.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.webapi.entity.SearchUserItemEntity;

public class SearchUserAdapter extends ArrayAdapter<SearchUserItemEntity> {

	private static final int itemResId = R.layout.layout_search_user_item;

	private BaseAppActivity activity;

	private LayoutInflater mInflater;

	private boolean searchFriends;

	public SearchUserAdapter(BaseAppActivity activity, boolean searchFriends) {
		super(activity, R.layout.layout_search_user_item);
		this.activity = activity;
		this.searchFriends = searchFriends;
		mInflater = LayoutInflater.from(activity);
	}

	private static class ViewHolder {
		TextView mTvName;
		Button mBtnAdd;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Passing the parent with attach false applies the parent's layout params without
			// adding the row to it.
			convertView = mInflater.inflate(itemResId, parent, false);
			vh.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.mBtnAdd = (Button) convertView.findViewById(R.id.btn_add);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		SearchUserItemEntity item = getItem(position);
		vh.mTvName.setText(item.getName());

		// Friend-search mode hides the button and skips tagging and listener setup.
		if (searchFriends) {
			vh.mBtnAdd.setVisibility(View.GONE);
		} else {
			vh.mBtnAdd.setVisibility(item.isFriend() ? View.GONE : View.VISIBLE);
			vh.mBtnAdd.setTag(item);
			vh.mBtnAdd.setOnClickListener(onClickListener);
		}

		return convertView;
	}

	/**
	 * getView reads this field at bind time, so it must be set before rows are shown. If it is
	 * still null, the buttons get no listener.
	 */
	private View.OnClickListener onClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
