/*
 * Adapter for space search results that shows each item's name in one inflated row view.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.webapi.entity.SearchSpaceItemEntity;

/**
 * Space search results. Each row shows the space name.
 */
public class SearchSpaceAdapter extends ArrayAdapter<SearchSpaceItemEntity> {

	/**
	 * The same layout is given to ArrayAdapter and inflated in getView.
	 */
	private static final int itemResId = R.layout.item_search_space;

	private LayoutInflater mInflater;

	public SearchSpaceAdapter(Context context) {
		super(context, itemResId);
		mInflater = LayoutInflater.from(context);
	}

	private static class ViewHolder {
		TextView mTvName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A row is inflated only when the list has none to recycle; the holder keeps the name view
		// on the row's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(itemResId, parent, false);
			vh.mTvName = (TextView) convertView.findViewById(R.id.tv_space_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The name is written into every row, recycled or not, so no old text remains.
		SearchSpaceItemEntity item = getItem(position);
		vh.mTvName.setText(item.getName());

		return convertView;
	}

}
