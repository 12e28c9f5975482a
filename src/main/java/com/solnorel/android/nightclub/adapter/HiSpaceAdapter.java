/*
 * Feeds a sticky-header list of HiSpaceItemEntity items: one header row of four sort tabs stays
 * above the items, and a single shared empty view stands in when there are no items. The selected
 * tab value and its ascending or descending order are kept in adapter fields, so every header view
 * that gets built or rebuilt shows the same selection. Clicking a tab updates these fields,
 * redraws that header and reports the tab value and "asc" or "desc" to the OnTabClickListener.
 * Item rows are drawn by HiSpaceListItemView.
 */
package com.solnorel.android.nightclub.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.view.EmptyView_;
import com.solnorel.android.nightclub.view.HiSpaceListItemView;
import com.solnorel.android.nightclub.view.HiSpaceListItemView_;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Hi空间适配器(有一个头部零部件)
 * 
 * @see StickyListHeadersAdapter
 */
public class HiSpaceAdapter extends ArrayAdapter<HiSpaceItemEntity> implements
		StickyListHeadersAdapter, View.OnClickListener {

	private static Logger logger = LoggerFactory
			.getLogger(HiSpaceAdapter.class);

	/**
	 * Tab values passed to the listener; show and onClick compare them ignoring case.
	 */
	public static final String TAB_VALUE_ZHISHU = "sorce";
	public static final String TAB_VALUE_JULI = "distance";
	public static final String TAB_VALUE_MEINV = "male";
	public static final String TAB_VALUE_SHUAIGE = "female";

	private LayoutInflater inflater;

	/**
	 * 当前选中Tab的值
	 */
	private String tabSelectorValue = TAB_VALUE_ZHISHU;
	/**
	 * 当前tab的排序方式
	 */
	private boolean tabSelectorOrderIsDesc = false;

	private OnTabClickListener tabClickListener;

	/**
	 * 列表的空View
	 */
	private EmptyView emptyView;

	public HiSpaceAdapter(Context context) {
		super(context, R.layout.layout_main_v2_hispace_item);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		emptyView = EmptyView_.build(context);
	}

	/**
	 * 返回空的emptyView
	 */
	public EmptyView getEmptyView() {
		return emptyView;
	}

	@Override
	public int getCount() {
		// Reports at least one row so the list, and its sticky header, still shows something when
		// there are no items; position 0 then has no item and gets the empty view.
		return Math.max(super.getCount(), 1);
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the empty view and type 1 an item row, so the list hands getView only item
		// rows to reuse for items.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// 为0的时候表示空
		if (getItem(position) == null)
			type = 0;
		else
			// 为1的时候表示有数据
			type = 1;
		return type;
	}

	@Override
	public HiSpaceItemEntity getItem(int position) {
		// Any exception from the superclass, such as an out-of-range position, yields null;
		// getCount and getItemViewType rely on this for the padded empty row.
		HiSpaceItemEntity item = null;
		try {
			item = super.getItem(position);
		} catch (Exception e) {

		}

		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = null;
		HiSpaceItemEntity item = null;
		if (position >= 0 && position < getCount()) {
			item = getItem(position);
		}

		// The shared empty view is returned as is, without a convertView check.
		if (item == null) {
			view = emptyView;
			return view;
		}

		HiSpaceListItemView holder = null;

		// A new row is built through the generated HiSpaceListItemView_ class; a recycled one is
		// cast back and refilled by show.
		if (convertView == null) {
			holder = HiSpaceListItemView_.build(getContext());
			view = holder;
		} else {
			holder = (HiSpaceListItemView) convertView;
			view = holder;
		}

		holder.show(item);

		return view;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Each tab layout stores its value under main_hispace_tabs_value and the holder under
		// main_hispace_tabs, so onClick can find both from the clicked view alone.
		HeaderHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_main_v2_hispace_tab, null);
			holder = new HeaderHolder();
			holder.mLayoutTabZhishu = (RelativeLayout) convertView
					.findViewById(R.id.layout_tab_zhishu);
			holder.mImgOrderZhishu = (ImageView) convertView
					.findViewById(R.id.img_order_zhishu);
			holder.mLayoutTabZhishu.setTag(R.id.main_hispace_tabs_value,
					TAB_VALUE_ZHISHU);
			holder.mLayoutTabZhishu.setTag(R.id.main_hispace_tabs, holder);
			holder.mLayoutTabZhishu.setOnClickListener(this);

			holder.mLayoutTabJuli = (RelativeLayout) convertView
					.findViewById(R.id.layout_tab_juli);
			holder.mImgOrderJuli = (ImageView) convertView
					.findViewById(R.id.img_order_juli);
			holder.mLayoutTabJuli.setTag(R.id.main_hispace_tabs_value,
					TAB_VALUE_JULI);
			holder.mLayoutTabJuli.setTag(R.id.main_hispace_tabs, holder);
			holder.mLayoutTabJuli.setOnClickListener(this);

			holder.mLayoutTabMeinv = (RelativeLayout) convertView
					.findViewById(R.id.layout_tab_meinv);
			holder.mImgOrderMeinv = (ImageView) convertView
					.findViewById(R.id.img_order_meinv);
			holder.mLayoutTabMeinv.setTag(R.id.main_hispace_tabs_value,
					TAB_VALUE_MEINV);
			holder.mLayoutTabMeinv.setTag(R.id.main_hispace_tabs, holder);
			holder.mLayoutTabMeinv.setOnClickListener(this);

			holder.mLayoutTabShuaige = (RelativeLayout) convertView
					.findViewById(R.id.layout_tab_shuaige);
			holder.mImgOrderShuaige = (ImageView) convertView
					.findViewById(R.id.img_order_shuaige);
			holder.mLayoutTabShuaige.setTag(R.id.main_hispace_tabs_value,
					TAB_VALUE_SHUAIGE);
			holder.mLayoutTabShuaige.setTag(R.id.main_hispace_tabs, holder);
			holder.mLayoutTabShuaige.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		// Resetting first leaves only the current tab selected and only its order arrow visible.
		holder.reset();
		holder.show(tabSelectorValue, tabSelectorOrderIsDesc);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Every position shares one header id, so a single header sits over the whole list.
		return 1;
	}

	/**
	 * 每个Tab布局上存储的零部件
	 */
	private static class HeaderHolder {
		RelativeLayout mLayoutTabZhishu;
		ImageView mImgOrderZhishu;

		RelativeLayout mLayoutTabJuli;
		ImageView mImgOrderJuli;

		RelativeLayout mLayoutTabMeinv;
		ImageView mImgOrderMeinv;

		RelativeLayout mLayoutTabShuaige;
		ImageView mImgOrderShuaige;

		void reset() {
			mLayoutTabZhishu.setSelected(false);
			mImgOrderZhishu.setVisibility(View.GONE);
			mLayoutTabJuli.setSelected(false);
			mImgOrderJuli.setVisibility(View.GONE);
			mLayoutTabMeinv.setSelected(false);
			mImgOrderMeinv.setVisibility(View.GONE);
			mLayoutTabShuaige.setSelected(false);
			mImgOrderShuaige.setVisibility(View.GONE);
		}

		/**
		 * The matched tab's arrow is selected when the order is descending; a value matching no
		 * tab leaves all tabs cleared.
		 */
		void show(String value, boolean isDesc) {
			if (TAB_VALUE_ZHISHU.equalsIgnoreCase(value)) {
				mLayoutTabZhishu.setSelected(true);
				mImgOrderZhishu.setSelected(isDesc);
				mImgOrderZhishu.setVisibility(View.VISIBLE);
			} else if (TAB_VALUE_JULI.equalsIgnoreCase(value)) {
				mLayoutTabJuli.setSelected(true);
				mImgOrderJuli.setSelected(isDesc);
				mImgOrderJuli.setVisibility(View.VISIBLE);
			} else if (TAB_VALUE_MEINV.equalsIgnoreCase(value)) {
				mLayoutTabMeinv.setSelected(true);
				mImgOrderMeinv.setSelected(isDesc);
				mImgOrderMeinv.setVisibility(View.VISIBLE);
			} else if (TAB_VALUE_SHUAIGE.equalsIgnoreCase(value)) {
				mLayoutTabShuaige.setSelected(true);
				mImgOrderShuaige.setSelected(isDesc);
				mImgOrderShuaige.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// For example, with "distance" selected ascending, clicking it again switches to
		// descending; clicking the "sorce" tab next selects it and keeps the descending order.
		HeaderHolder holder = (HeaderHolder) v
				.getTag(R.id.main_hispace_tabs);
		holder.reset();

		String value = (String) v.getTag(R.id.main_hispace_tabs_value);
		logger.debug("onClick : {}", value);

		// 如果值相同，说明该切换排序方式了
		if (value.equalsIgnoreCase(tabSelectorValue)) {
			tabSelectorOrderIsDesc = !tabSelectorOrderIsDesc;
		}

		tabSelectorValue = value;
		holder.show(tabSelectorValue, tabSelectorOrderIsDesc);

		// 点击的通知
		if (tabClickListener != null) {
			// The order string is built only when a listener is set, and comes from the order
			// after the toggle above.
			String order = "";
			if (tabSelectorOrderIsDesc) {
				order = "desc";
			} else {
				order = "asc";
			}
			tabClickListener.onClick(tabSelectorValue, order);
		}
	}

	public interface OnTabClickListener {
		void onClick(String tabValue, String order);
	}

	/**
	 * The listener is read at click time, so it may be set or replaced after the header is shown.
	 */
	public void setTabClickListener(OnTabClickListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}
}
