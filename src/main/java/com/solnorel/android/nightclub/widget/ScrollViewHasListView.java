/*
 * ScrollView that scrolls a header of headViewHeight pixels and then passes scrolling to an inner
 * ListViewForScrollView. Reaching the header height pins the scroll position there and clears
 * canScroll, after which onInterceptTouchEvent stops taking events so they reach the list.
 * Scrolling back above that height sets canScroll again. The inner list reads the flag and also
 * sets it.
 */
package com.solnorel.android.nightclub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollViewHasListView extends ScrollView {
	private static Logger logger = LoggerFactory.getLogger(ScrollViewHasListView.class);

	private int headViewHeight = 0;
	AtomicBoolean canScroll = new AtomicBoolean(true);

	public ScrollViewHasListView(Context context) {
		super(context);
	}

	public ScrollViewHasListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewHasListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result =  super.onTouchEvent(ev);
		logger.debug("onTouchEvent: {}", result);
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		logger.debug(
				"onScrollChanged : l={},t={},oldl={},oldt={}, headViewHeight={},canScroll={}",
				l, t, oldl, oldt, headViewHeight, canScroll.get());
		// With the default headViewHeight of 0, every position meets this test, so the view stays
		// pinned at 0 until a height is set.
		if (t >= headViewHeight) {// 滑到顶部了
			canScroll.set(false);
			// Snaps to the boundary; for example, a fling to 250 with headViewHeight 200 is put
			// back at 200.
			scrollTo(0, headViewHeight);
		} else {
			canScroll.set(true);
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result;
		if(canScroll.get()) {
			result = super.onInterceptTouchEvent(ev);
		} else {
			result = false;
		}
		logger.debug("onInterceptTouchEvent : {}, canScroll={}", result, canScroll.get());
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = super.dispatchTouchEvent(ev);
		logger.debug("dispatchTouchEvent: {}", result);
		return result;
	}

	public int getHeadViewHeight() {
		return headViewHeight;
	}

	public void setHeadViewHeight(int headViewHeight) {
		// Recomputes the flag from the current position, so it matches the new height at once
		// instead of waiting for the next scroll.
		if (getScrollY() >= headViewHeight) {// 滑到顶部了
			canScroll.set(false);
		} else {
			canScroll.set(true);
		}
		this.headViewHeight = headViewHeight;
	}
	
	public AtomicBoolean getCanScroll() {
		return this.canScroll;
	}

}
