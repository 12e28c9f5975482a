/*
 * ListView that sits inside a ScrollViewHasListView and shares one vertical gesture with it
 * through that view's canScroll flag. While the flag is true, this view refuses every touch so the
 * outer view scrolls. Once the outer view reaches its header height and clears the flag, the list
 * takes touches. When the list's first item is showing and the finger moves down, the list sets
 * the flag again to hand scrolling back. setScrollView must be called before any touch arrives.
 * onScroll records whether item 0 is visible and the scroll direction.
 */
package com.solnorel.android.nightclub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListViewForScrollView extends ListView implements
		AbsListView.OnScrollListener {

	private static Logger logger = LoggerFactory
			.getLogger(ListViewForScrollView.class);
	/**
	 * Last touch Y; starting at Float.MAX_VALUE means the first event never counts as a downward
	 * move.
	 */
	float preY = Float.MAX_VALUE;
	private ScrollViewHasListView scrollView;
	int firstVisibleItem;
	private boolean isFirstVisibleItem = false;
	private int mListViewFirstItem = 0;
	private int mScreenY = 0;
	private int firstVisibleItemH = 0;

	private AtomicBoolean mIsScrollToUp = new AtomicBoolean(false);;

	public ListViewForScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListViewForScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setOnScrollListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false refuses the event, so the parent handles it.
		if (scrollView.canScroll.get()) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		float y = ev.getY();
		logger.debug("onTouchEvent,preY:{}, y:{}, isFirstVisibleItem : {}, mScreenY:{}, firstVisibleItemH:{}" , 
				preY , y, isFirstVisibleItem,  mScreenY,  firstVisibleItemH);
		
		// A growing Y means the finger moved down the screen; for example, preY 300 and y 320 give
		// isUp true.
		boolean isUp = (y - preY > 0) ? true : false;
		preY = y;
		boolean isTop = isFirstVisibleItem;

		logger.debug("isTop:{},isUp:{}", isTop, isUp);
		if (isTop && isUp) {// 如果滑到最上和下拉时
			// With the flag set, the outer view intercepts later moves, and this view's dispatch
			// refuses new events.
			scrollView.canScroll.set(true);
			result = false;
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 复写此方法保证ev往父类传递
		return super.onInterceptTouchEvent(ev);
	}

	public void setScrollView(ScrollViewHasListView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView mListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Item 0 being first visible is what onTouchEvent treats as the list being at its top.
		isFirstVisibleItem = (firstVisibleItem == 0);

		if (getChildCount() > 0) {
			final View localView = getChildAt(0);
			if (localView != null) {
				int[] location = new int[2];
				localView.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标

				firstVisibleItemH = localView.getHeight();
				logger.debug("onScroll, firstVisibleItem= {}, , y={}",
						firstVisibleItem, location[1]);

				boolean scrollToUp = false;
				if (firstVisibleItem != mListViewFirstItem) {// 滚动到新的Item
					if (firstVisibleItem > mListViewFirstItem) {// 向上滑动
						logger.info("--->", "向上滑动");
						scrollToUp = true;
					} else {// 向下滑动
						logger.info("--->", "向下滑动");
						scrollToUp = false;
					}
					mListViewFirstItem = firstVisibleItem;
					mScreenY = location[1];
				} else {// 在itemview内滑动
					// Still the same first item, so its screen Y is compared with the last one;
					// for example, 120 after 150 means the content moved up.
					if (mScreenY > location[1]) {
						logger.info("--->", "->向上滑动");
						scrollToUp = true;
					} else if (mScreenY < location[1]) {
						logger.info("--->", "->向下滑动");
						scrollToUp = false;
					}

					mScreenY = location[1];
				}

				mIsScrollToUp.set(scrollToUp);
			}
		}
	}
}
