/*
 * Draws the ImageView's picture into an offscreen layer, erases everything outside the largest
 * circle centred in the padded content area, then strokes an optional ring on that circle. init
 * sets up the paints and the border width once per constructor. setBorderColor is the only later
 * input and asks for a redraw. onDraw works out the circle again from the current size and padding
 * on every frame.
 */
package com.solnorel.android.nightclub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the image is cut to the largest circle of the content area and framed by a
 * border ring. The border is invisible until setBorderColor gives it a colour.
 */
public class CircleImageView extends ImageView {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final float DEFAULT_BORDER_WIDTH_DP = 2f;

	/**
	 * Its DST_OUT mode erases destination pixels wherever it paints, and with the inverse fill of
	 * maskPath it paints only outside the circle.
	 */
	private Paint maskPaint;
	private Paint borderPaint;
	private Path maskPath;
	private int borderColor = Color.TRANSPARENT;
	private float borderWidth;

	public CircleImageView(Context context) {
		super(context);
		init(null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// A circle shows the middle of the picture unless the layout asks for another scale type.
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		// Converts dp to pixels: 2 dp on a density-3 screen gives a 6 px ring.
		borderWidth = DEFAULT_BORDER_WIDTH_DP * getResources().getDisplayMetrics().density;

		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		maskPath = new Path();
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	public void setBorderColor(int color) {
		// An unchanged colour returns early, so no redraw is requested.
		if (color == borderColor) {
			return;
		}
		borderColor = color;
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float w = getWidth() - left - getPaddingRight();
		float h = getHeight() - top - getPaddingBottom();
		// When padding leaves no area, nothing is drawn, not even the border.
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = left + w / 2f;
		float cy = top + h / 2f;
		float radius = Math.min(w, h) / 2f;

		// The layer keeps the DST_OUT erase to the picture drawn into it, rather than to whatever
		// lies under the view.
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// Clears everything outside the circle.
		maskPath.reset();
		maskPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saved);

		if (Color.alpha(borderColor) != 0 && borderWidth > 0) {
			// A stroke is centred on its path, so pulling the radius in by half the width keeps
			// the ring inside the circle: radius 50 and width 6 stroke from 44 to 50.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
