/*
 * Draws the image into an off-screen layer and then erases everything outside a rounded rectangle
 * inset by the padding. setCornerRadius reads the radius from a dimension resource and redraws;
 * with no radius or no drawable the view draws normally.
 */
package com.solnorel.android.nightclub.widget.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose picture is drawn with rounded corners.
 */
public class RoundedImageView extends ImageView {

	private Paint maskPaint;
	private Path maskPath;
	private final RectF rect = new RectF();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_OUT removes the layer's pixels wherever the path is painted.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		maskPath = new Path();
		// INVERSE_WINDING fills the outside of the rounded rectangle, so only the corners and
		// padding get erased.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	/**
	 * @param dimenResId the corner radius as a dimension resource (callers pass R.dimen ids)
	 */
	public void setCornerRadius(int dimenResId) {
		cornerRadius = getResources().getDimension(dimenResId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// cornerRadius stays 0 until setCornerRadius runs.
		if (cornerRadius <= 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// Padding as large as the view leaves no area, so nothing is drawn.
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}
		// The separate layer keeps DST_OUT from erasing whatever lies under the view;
		// restoreToCount composites it back.
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// Clears everything outside the rounded rectangle.
		maskPath.reset();
		maskPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saved);
	}
}
