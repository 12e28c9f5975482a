/*
 * Holds two full-size layers in a RelativeLayout, a BehindView for the menu and an AboveView for
 * the content, and places both through their horizontal translation, worked out from the single
 * offset mOffset. toggle, showMenu and showContent move that offset, animated with a ValueAnimator
 * or at once. A drag changes it directly. applyOffset turns each new value into both translations,
 * the menu's visibility and a redraw, in which the layers apply their transformers and fade from
 * getPercentOpen. attachToActivity takes the first child of the decor view or content frame into
 * the upper layer and puts this view in its place, so that child should exist by then.
 */
package com.solnorel.android.nightclub.widget.sideMenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Side menu: the menu lies behind, the activity's content lies above and slides aside to show
 * it. Open it with toggle; a tap on the visible part of the content (or a drag) closes it.
 * Numbers as the callers pass them: mode LEFT = 0, touch mode above MARGIN = 0 / FULLSCREEN = 1 /
 * NONE = 2, slide style SLIDING_WINDOW = 0 / SLIDING_CONTENT = 1.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int MARGIN_DP = 48;
	private static final int MAX_DURATION = 350;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenListener {
		void onOpen();
	}

	private final BehindView mViewBehind;
	private final AboveView mViewAbove;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mFadeEnabled = true;
	/**
	 * The darkest fade over the closed menu, as a fraction of full black.
	 */
	private float mFadeDegree = 0.33f;
	private float mBehindScrollScale = 0.33f;
	/**
	 * Pixels of content left showing while open; the menu opens to the view width minus this.
	 */
	private int mBehindOffset;
	private CanvasTransformer mBehindTransformer;
	private CanvasTransformer mAboveTransformer;
	private OnOpenListener mOpenListener;

	/** How far the content is moved aside, 0 (closed) .. behind width (open). */
	private float mOffset;
	/**
	 * The intended state, set before any animation starts, so during one it can differ from
	 * mOffset.
	 */
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;
	private final Paint mFadePaint = new Paint();

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMarginWidth;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mTouchAllowed;
	private boolean mDragging;
	private boolean mQuickReturn;

	public SlidingMenu(Activity context) {
		super(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		// Four times the platform minimum, so only a clear flick overrides the halfway rule on
		// release.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
		mMarginWidth = Math.round(MARGIN_DP * getResources().getDisplayMetrics().density);

		mViewBehind = new BehindView(context);
		mViewAbove = new AboveView(context);
		// The menu is added first, so the content layer draws on top of it.
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Before the first layout the width is 0, so the menu starts untranslated and invisible.
		updateBehindLayout();
		applyOffset();
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT or RIGHT");
		}
		mMode = mode;
		updateBehindLayout();
		applyOffset();
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("TouchMode must be MARGIN, FULLSCREEN or NONE");
		}
		mTouchModeAbove = touchMode;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		mViewBehind.invalidate();
	}

	public void setFadeDegree(float degree) {
		if (degree > 1f || degree < 0f) {
			throw new IllegalArgumentException("The FadeDegree must be between 0.0f and 1.0f");
		}
		mFadeDegree = degree;
		mViewBehind.invalidate();
	}

	/** How much the menu moves along with the content: 0 not at all, 1 as far as the content. */
	public void setBehindScrollScale(float scale) {
		if (scale < 0f || scale > 1f) {
			throw new IllegalArgumentException("ScrollScale must be between 0 and 1");
		}
		mBehindScrollScale = scale;
		applyOffset();
	}

	/** The width of content that stays visible while the menu is open, as a dimension resource. */
	public void setBehindOffsetRes(int resId) {
		// Truncated to whole pixels. Only the menu's margins change here, and mOffset keeps its
		// value until the next move or size change.
		mBehindOffset = (int) getResources().getDimension(resId);
		updateBehindLayout();
	}

	/** The picture under the menu (seen around the menu when a transformer shrinks it). */
	public void setBackgroundImage(int resId) {
		setBackgroundResource(resId);
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mBehindTransformer = transformer;
		mViewBehind.invalidate();
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		mAboveTransformer = transformer;
		mViewAbove.invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	/**
	 * Puts the menu into the activity: SLIDING_WINDOW slides the whole window content (action bar
	 * included), SLIDING_CONTENT only the content view.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be either SLIDING_WINDOW or SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		// The theme's window background is read here so the content can be given it below.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable background = a.getDrawable(0);
		a.recycle();

		ViewGroup parent;
		View content;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
			content = parent.getChildAt(0);
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
			content = parent.getChildAt(0);
		}
		// The content covers the menu, so it needs an opaque background of its own.
		if (content != null && content.getBackground() == null && background != null) {
			content.setBackgroundDrawable(background);
		}
		if (content != null) {
			// The content leaves its parent before setContent puts it into the upper layer, and
			// this view takes index 0 in its place.
			parent.removeView(content);
		}
		parent.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (content != null) {
			setContent(content);
		}
	}

	private void setContent(View view) {
		mViewAbove.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mViewAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Each new content starts with the menu closed, without animation.
		showContent(false);
	}

	public void setMenu(View view) {
		mViewBehind.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mViewBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu(boolean animate) {
		boolean wasShowing = mMenuShowing;
		mMenuShowing = true;
		// onOpen fires only on a change from closed to open, before the slide starts.
		if (!wasShowing && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		moveTo(getBehindWidth(), animate);
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		moveTo(0, animate);
	}

	private int getBehindWidth() {
		// A width of 1080 with a 200 px offset opens the menu 880 px.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float getPercentOpen() {
		int w = getBehindWidth();
		// With no width yet, the state alone gives 0 or 1; otherwise an offset of 440 out of 880
		// gives 0.5.
		return w <= 0 ? (mMenuShowing ? 1f : 0f) : Math.max(0f, Math.min(1f, mOffset / w));
	}

	private void moveTo(float target, boolean animate) {
		// A running animation is cancelled first, so only one animator writes mOffset at a time.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		int width = getBehindWidth();
		// Before layout there is no width to scale the duration by, so the move is instant.
		if (!animate || width <= 0 || target == mOffset) {
			mOffset = target;
			applyOffset();
			return;
		}
		// Duration scales with distance: half of an 880 px width takes 175 ms, and anything
		// shorter than 100 ms is raised to 100.
		int duration = (int) (MAX_DURATION * Math.abs(target - mOffset) / width);
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(Math.max(duration, 100));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Float) animation.getAnimatedValue();
				applyOffset();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
			}
		});
		mAnimator.start();
	}

	/** Positions both layers for the current offset. */
	private void applyOffset() {
		int dir = mMode == LEFT ? 1 : -1;
		int width = getBehindWidth();
		mViewAbove.setTranslationX(dir * mOffset);
		// The menu starts shifted part of the way off its side and reaches 0 when fully open: with
		// width 880 and scale 0.33, a closed LEFT menu sits at about -290 px.
		mViewBehind.setTranslationX(dir * (mOffset - width) * mBehindScrollScale);
		// Invisible only when fully closed and not opening, so a closed menu is not drawn under
		// the content.
		mViewBehind.setVisibility(mOffset > 0 || mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		mViewBehind.invalidate();
		mViewAbove.invalidate();
	}

	private void updateBehindLayout() {
		LayoutParams lp = (LayoutParams) mViewBehind.getLayoutParams();
		// The margin goes on the side where the content stays visible: a LEFT menu leaves the
		// offset free on its right.
		lp.leftMargin = mMode == LEFT ? 0 : mBehindOffset;
		lp.rightMargin = mMode == LEFT ? mBehindOffset : 0;
		mViewBehind.setLayoutParams(lp);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// A resize jumps straight to the end position for the new width and drops any animation in
		// progress.
		mOffset = mMenuShowing ? getBehindWidth() : 0;
		applyOffset();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// The window content moved in here, so the insets it would have taken are applied here.
		setPadding(insets.left, insets.top, insets.right, insets.bottom);
		// Returning true marks the insets as consumed here.
		return true;
	}

	/** Whether x (in this view) lies on the part of the content still visible beside the menu. */
	private boolean isOnVisibleContent(float x) {
		// For a LEFT menu the content now starts at mOffset; for a RIGHT menu it ends at the width
		// minus mOffset.
		return mMode == LEFT ? x >= mOffset : x <= getWidth() - mOffset;
	}

	private boolean isTouchAllowed(float x) {
		if (mMenuShowing) {
			return isOnVisibleContent(x);
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			// When closed, MARGIN accepts a down only within 48 dp of the menu's edge.
			return mMode == LEFT ? x <= mMarginWidth : x >= getWidth() - mMarginWidth;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTouchAllowed = isTouchAllowed(ev.getX());
			// While the menu is open a touch on the content belongs to the menu (tap closes it).
			mQuickReturn = mMenuShowing && mTouchAllowed;
			// Intercepting the down keeps the content's own views from getting that tap.
			return mQuickReturn;
		case MotionEvent.ACTION_MOVE:
			if (mTouchAllowed && startDragIfNeeded(ev)) {
				return true;
			}
			return false;
		default:
			// Up and cancel are taken from the children only in the middle of a drag.
			return mDragging;
		}
	}

	private boolean startDragIfNeeded(MotionEvent ev) {
		if (!mDragging) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Mostly horizontal movement past the slop starts a drag, and vertical movement is
			// left to the children.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				// mLastX restarts at the current point, so the slop distance is not added to the
				// offset.
				mLastX = ev.getX();
				if (mAnimator != null) {
					mAnimator.cancel();
					mAnimator = null;
				}
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without an allowed down, the rest of the gesture is refused.
		if (!mTouchAllowed && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mTouchAllowed = isTouchAllowed(ev.getX());
			mQuickReturn = mMenuShowing && mTouchAllowed;
			// Returning false for a refused down leaves the gesture to other views, and this view
			// gets no more of it.
			return mTouchAllowed;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfNeeded(ev)) {
				int dir = mMode == LEFT ? 1 : -1;
				float x = ev.getX();
				// dir makes a rightward drag open a LEFT menu and close a RIGHT one, and the
				// offset is clamped to the range 0 to the menu width.
				mOffset = Math.max(0, Math.min(getBehindWidth(), mOffset + dir * (x - mLastX)));
				mLastX = x;
				applyOffset();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				// Sign-adjusted so that a positive velocity means opening for either side.
				float velocity = (mMode == LEFT ? 1 : -1) * mVelocityTracker.getXVelocity();
				boolean open;
				// A fast flick decides by its direction; otherwise the side of the halfway point
				// decides.
				if (Math.abs(velocity) > mMinFlingVelocity) {
					open = velocity > 0;
				} else {
					open = getPercentOpen() > 0.5f;
				}
				if (open) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (mQuickReturn) {
				// A tap without a drag on the visible content closes the menu.
				showContent(true);
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag settles to the nearer end, with no velocity to go by.
				if (getPercentOpen() > 0.5f) {
					showMenu(true);
				} else {
					showContent(true);
				}
			}
			endTouch();
			return true;
		default:
			return true;
		}
	}

	private void endTouch() {
		mDragging = false;
		mQuickReturn = false;
		mTouchAllowed = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** Holds the menu; applies the behind transformer and the fade. */
	private class BehindView extends FrameLayout {
		BehindView(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			float percent = getPercentOpen();
			if (mBehindTransformer != null) {
				canvas.save();
				mBehindTransformer.transformCanvas(canvas, percent);
				super.dispatchDraw(canvas);
				canvas.restore();
			} else {
				super.dispatchDraw(canvas);
			}
			// Drawn after the children so it covers the menu: the fade runs from mFadeDegree of
			// black when closed to nothing when open, and 0.33 at half open gives alpha 42.
			if (mFadeEnabled && percent < 1f) {
				mFadePaint.setColor(Color.argb((int) (mFadeDegree * 255 * (1f - percent)), 0, 0, 0));
				canvas.drawRect(0, 0, getWidth(), getHeight(), mFadePaint);
			}
		}
	}

	/** Holds the content; applies the above transformer. */
	private class AboveView extends FrameLayout {
		AboveView(Context context) {
			super(context);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (mAboveTransformer != null) {
				canvas.save();
				mAboveTransformer.transformCanvas(canvas, getPercentOpen());
				super.dispatchDraw(canvas);
				canvas.restore();
			} else {
				super.dispatchDraw(canvas);
			}
		}
	}
}
