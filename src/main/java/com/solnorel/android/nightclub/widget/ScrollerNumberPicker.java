/*
 * Keeps one pixel scroll position and works everything else out from it. The selected index is
 * that position divided by the row height and rounded, and each item is drawn offset from the
 * middle row by its distance from it. A drag moves the position directly. A release hands it to a
 * Scroller for a fling, tap or snap, and computeScroll advances that each frame until settle lands
 * on a whole row and reportEnd fires. The row height starts as a dp default and becomes a fifth of
 * the content height once the size is known, and the selection is carried across that change.
 */
package com.solnorel.android.nightclub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Vertical wheel of text items. The item in the middle row is the selection; dragging or flinging
 * turns the wheel, which then settles on the nearest item and reports it through
 * OnSelectListener.endSelect.
 */
public class ScrollerNumberPicker extends View {
	/**
	 * The default measured height holds this many rows, and onSizeChanged divides the real height
	 * by the same number.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	private static final int SNAP_DURATION = 200;

	private ArrayList<String> data = new ArrayList<String>();
	private OnSelectListener onSelectListener;

	/** Scroll position in pixels: item i sits in the middle row at i * itemHeight. */
	private int scrollPos;
	private int itemHeight;
	/** Set by setDefault before the item height is known. */
	private int pendingIndex = -1;
	/**
	 * The index last sent to selecting, or set by setData and setDefault, so each change of middle
	 * row is reported once.
	 */
	private int lastReportedIndex = -1;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private float textSize;
	private float selectedTextSize;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastY;
	private float downY;
	private boolean dragging;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	public ScrollerNumberPicker(Context context) {
		super(context);
		init(context);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
		selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		itemHeight = Math.round(DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		scroller.forceFinished(true);
		// Clamps the old position to the new list: row 7 of a new 3-item list becomes row 2.
		scrollPos = Math.min(scrollPos, maxScroll());
		lastReportedIndex = getSelectedIndex();
		invalidate();
	}

	/** Puts the item at index in the middle row without notifying the listener. */
	public void setDefault(int index) {
		if (index < 0 || index >= data.size()) {
			return;
		}
		scroller.forceFinished(true);
		pendingIndex = index;
		// Before onSizeChanged runs, itemHeight is the dp default, so pendingIndex lets
		// onSizeChanged place the item again at the final height.
		scrollPos = index * itemHeight;
		lastReportedIndex = index;
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public int getSelectedIndex() {
		if (data.isEmpty() || itemHeight <= 0) {
			return -1;
		}
		// Rounding picks the nearest row: with 120 px rows, position 170 gives index 1 and
		// position 190 gives index 2.
		int index = Math.round(scrollPos / (float) itemHeight);
		return Math.max(0, Math.min(data.size() - 1, index));
	}

	/** The text of the middle row, or "" when there is no data. */
	public String getSelectedText() {
		int index = getSelectedIndex();
		return index < 0 ? "" : data.get(index);
	}

	private int maxScroll() {
		// An empty list gives 0 rather than a negative limit.
		return Math.max(0, (data.size() - 1) * itemHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int height = resolveSize(defaultHeight, heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The index is read before itemHeight changes, because getSelectedIndex divides by the old
		// height.
		int index = pendingIndex >= 0 ? pendingIndex : getSelectedIndex();
		int content = h - getPaddingTop() - getPaddingBottom();
		if (content > 0) {
			// Integer division drops the rest: 613 px of content gives 122 px rows. A zero or
			// negative content height keeps the old height.
			itemHeight = content / VISIBLE_ITEMS;
		}
		pendingIndex = -1;
		// Rebuilding the position from the index puts the same item back in the middle row. With
		// no data the index is -1, and the position becomes 0.
		scrollPos = Math.max(0, index) * itemHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (itemHeight <= 0) {
			return;
		}
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float half = itemHeight / 2f;
		// Half the visible rows plus half a row: 5 rows of 100 px give 300 px, past which the
		// alpha stops fading.
		float range = (VISIBLE_ITEMS / 2f + 0.5f) * itemHeight;

		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);

		// Only rows that can reach the visible band are drawn. An empty list makes last -1, so the
		// loop draws nothing.
		int first = Math.max(0, (scrollPos - (int) range) / itemHeight);
		int last = Math.min(data.size() - 1, (scrollPos + (int) range) / itemHeight + 1);
		for (int i = first; i <= last; i++) {
			float dy = i * itemHeight - scrollPos;
			float distance = Math.min(1f, Math.abs(dy) / range);
			// Size and grey blend over one row of distance: the middle item gets the selected size
			// and grey 0x33, an item a row or more away gets the normal size and 0x99, and half a
			// row gives grey 0x66.
			textPaint.setTextSize(selectedTextSize - (selectedTextSize - textSize) * Math.min(1f, Math.abs(dy) / itemHeight));
			int grey = Math.round(0x33 + (0x99 - 0x33) * Math.min(1f, Math.abs(dy) / itemHeight));
			// Alpha fades across the whole range instead, down to 30 percent of full (77) at its
			// edge.
			textPaint.setColor(Color.argb(Math.round(255 * (1f - distance * 0.7f)), grey, grey, grey));
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Subtracting the mean of ascent and descent centres the glyphs on the row's centre
			// line.
			float baseline = centerY + dy - (fm.ascent + fm.descent) / 2f;
			String text = data.get(i);
			canvas.drawText(text == null ? "" : text, centerX, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty() || !isEnabled()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downY = lastY = event.getY();
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE: {
			float y = event.getY();
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// A finger moving up lowers y and raises the position, which brings later items to
				// the middle.
				scrollBy(Math.round(lastY - y));
				lastY = y;
			}
			return true;
		}
		case MotionEvent.ACTION_UP: {
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// The velocity is negated for the same reason, and the fling is held within
					// the list's range.
					scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, maxScroll());
					invalidate();
				} else {
					settle();
				}
			} else {
				// A tap above or below the middle row turns the wheel to the tapped item.
				float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				// Counts rows from the centre: with 100 px rows, a tap 160 px below it rounds to 2
				// rows down.
				int rows = Math.round((event.getY() - centerY) / itemHeight);
				int target = Math.max(0, Math.min(data.size() - 1, getSelectedIndex() + rows));
				scroller.startScroll(0, scrollPos, 0, target * itemHeight - scrollPos, SNAP_DURATION);
				invalidate();
			}
			recycleVelocityTracker();
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			settle();
			recycleVelocityTracker();
			return true;
		default:
			return true;
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void scrollBy(int dy) {
		scrollPos = Math.max(0, Math.min(maxScroll(), scrollPos + dy));
		reportSelecting();
		invalidate();
	}

	/** Moves the wheel to the nearest item, or reports the selection if it is already there. */
	private void settle() {
		// getSelectedIndex gives -1 only with no data, and the max turns that into a target of 0.
		int target = Math.max(0, getSelectedIndex()) * itemHeight;
		if (target != scrollPos) {
			scroller.startScroll(0, scrollPos, 0, target - scrollPos, SNAP_DURATION);
			invalidate();
		} else {
			// computeScroll calls settle again when each animation ends, so a finished snap
			// arrives here with the target equal to scrollPos, and endSelect fires once the wheel
			// rests on a row.
			reportEnd();
		}
	}

	@Override
	public void computeScroll() {
		// Returning before settle keeps an idle scroller from firing endSelect on every redraw.
		if (scroller.isFinished()) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			scrollPos = Math.max(0, Math.min(maxScroll(), scroller.getCurrY()));
			reportSelecting();
			invalidate();
		}
		if (scroller.isFinished()) {
			settle();
		}
	}

	private void reportSelecting() {
		int index = getSelectedIndex();
		// Only a change of index is reported, so selecting fires once for each new middle row, not
		// for each pixel.
		if (index != lastReportedIndex && index >= 0) {
			lastReportedIndex = index;
			if (onSelectListener != null) {
				onSelectListener.selecting(index, data.get(index));
			}
		}
	}

	private void reportEnd() {
		int index = getSelectedIndex();
		if (index >= 0 && onSelectListener != null) {
			onSelectListener.endSelect(index, data.get(index));
		}
	}

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}
}
