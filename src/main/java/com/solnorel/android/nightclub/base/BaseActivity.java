/*
 * Base activity that reports each lifecycle step to MainLifecycleDispatcher when
 * ApplicationHelper.PRE_ICS is set, wraps its context with Calligraphy, and provides on-demand
 * overlays: a loading layout, a result/error layout, a ProgressBar, a ProgressDialog, a shared
 * Toast and a status bar tint view. Overlay views are inflated lazily into the
 * android.R.id.content FrameLayout the first time they are needed and kept in fields, and
 * onDestroy drops them. Each show/hide helper calls canContinue first, so no view is touched once
 * the activity is finishing or destroyed. Subclasses can supply their own progress bar through
 * createCustomBaseLoadingProgressBar and use setBaseNotOverride to decide whether the loading and
 * result layouts are inflated before it.
 */
package com.solnorel.android.nightclub.base;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.helper.AndroidHelper;

import org.jraf.android.util.activitylifecyclecallbackscompat.ApplicationHelper;
import org.jraf.android.util.activitylifecyclecallbackscompat.MainLifecycleDispatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends ActionBarActivity {

	private static Logger logger = LoggerFactory
			.getLogger(BaseActivity.class);

	/**
	 * One dialog per activity, created on first show and reused afterwards; onDestroy dismisses it
	 * and clears the reference.
	 */
	protected ProgressDialog mDialogBaseLoading;

	/**
	 * Created once by setStatusBarTint; non-null means the decor view already holds it and the
	 * content padding has already been increased.
	 */
	private View mStatusBarTintView;

	/**
	 * Static, so every activity shares one Toast: a new message replaces the one showing instead
	 * of queueing behind it. Any activity's onDestroy resets it to null, and the next call builds
	 * a fresh one from the calling context.
	 */
	private static Toast mBaseToast;

	private View mLayoutBaseLoading;

	private TextView mTvBaseLoading;

	private View mLayoutBaseResult;
	private TextView mTvBaseResult;
	private ImageView mImgBaseResult;

	/**
	 * When true (the default), initViewBaseLoadingProgressBar inflates the loading and result
	 * layouts before adding the progress bar, so the bar is the later child of the FrameLayout and
	 * draws above them.
	 */
	private boolean baseNotOverride = true;
	private ProgressBar mPbBaseProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate : {}, Bundle:{}", this, savedInstanceState);
		super.onCreate(savedInstanceState);
		// The dispatcher only receives events from this class when PRE_ICS is set; the same check
		// guards every lifecycle override below.
		if (ApplicationHelper.PRE_ICS) {
			MainLifecycleDispatcher.get().onActivityCreated(this,
					savedInstanceState);
		}
	}

	@Override
	protected void onStop() {
		logger.debug("onStop : {}", this);
		super.onStop();

		if (ApplicationHelper.PRE_ICS) {
			MainLifecycleDispatcher.get().onActivityStopped(this);
		}
	}

	@Override
	protected void onDestroy() {
		logger.debug("onDestroy : {}", this);
		// Dismiss before the reference is dropped so the dialog's window does not stay attached
		// after the activity is gone.
		mLayoutBaseLoading = null;
		mLayoutBaseResult = null;
		mBaseToast = null;
		if (mDialogBaseLoading != null) {
			mDialogBaseLoading.dismiss();
		}
		mDialogBaseLoading = null;
		mStatusBarTintView = null;
		super.onDestroy();
		if (ApplicationHelper.PRE_ICS) {
			MainLifecycleDispatcher.get().onActivityDestroyed(this);
		}
	}

	@Override
	protected void onPause() {
		logger.debug("onPause : {}", this);
		super.onPause();
		if (ApplicationHelper.PRE_ICS) {
			MainLifecycleDispatcher.get().onActivityPaused(this);
		}
	}

	@Override
	protected void onResume() {
		logger.debug("onResume : {}", this);
		super.onResume();
		if (ApplicationHelper.PRE_ICS) {
			MainLifecycleDispatcher.get().onActivityResumed(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.debug("onSaveInstanceState : {}, Bundle:{}", this, outState);
		super.onSaveInstanceState(outState);
		if (ApplicationHelper.PRE_ICS) {
			MainLifecycleDispatcher.get().onActivitySaveInstanceState(this,
					outState);
		}
	}

	@Override
	protected void onStart() {
		logger.debug("onStart : {}", this);
		super.onStart();
		if (ApplicationHelper.PRE_ICS) {
			MainLifecycleDispatcher.get().onActivityStarted(this);
		}
	}

	@Override
	protected void onRestart() {
		logger.debug("onRestart : {}", this);
		// No dispatcher call here: the callbacks interface the dispatcher serves has no restart
		// event.
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		logger.debug("onBackPressed : {}", this);
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		logger.debug("onConfigurationChanged : {}", this);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// using calligraphy to init custom fonts
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * 判斷是否可以继续做后面的方法
	 * 
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected boolean canContinue() {
		// Returns false when the activity is finishing or destroyed. isDestroyed exists only from
		// API 17, so the SDK check comes first and short-circuits on older devices, where only
		// isFinishing is consulted.
		boolean result = false;
		if (isFinishing()) {
			logger.debug("{}, canContinue : false", this);
		} else if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
				&& isDestroyed()) {
			logger.debug("{}, canContinue : false", this);
		} else {
			logger.debug("{}, canContinue : true", this);
			result = true;
		}
		return result;
	}

	/**
	 * 關閉键盘
	 */
	public void closeKeyboard() {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so the keyboard is left alone.
		if (imm.isActive() && getCurrentFocus() != null) {
			IBinder token = getCurrentFocus().getWindowToken();
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 初始化Loading显示界面
	 */
	private void initViewBaseLoading() {
		// Inflating with content as the root attaches the layout to content and returns content
		// itself, which is why the child is then looked up by id. It starts GONE so inflating it
		// never shows it by itself.
		if (mLayoutBaseLoading == null) {
			FrameLayout content = (FrameLayout) getWindow().getDecorView()
					.findViewById(android.R.id.content);
			LayoutInflater inflater = getLayoutInflater();
			View root = inflater
					.inflate(R.layout.layout_base_loading, content);
			mLayoutBaseLoading = root.findViewById(R.id.layout_base_loading);
			mLayoutBaseLoading.setVisibility(View.GONE);
			mTvBaseLoading = (TextView) mLayoutBaseLoading
					.findViewById(R.id.tv_base_loading);
		}
	}

	/**
	 * False when the layout was never inflated.
	 */
	public boolean isShowBaseLoading() {
		return mLayoutBaseLoading != null
				&& mLayoutBaseLoading.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示Loading界面
	 * 
	 */
	public void showBaseLoading() {
		showBaseLoading(R.string.loading);
	}

	/**
	 * 显示Loading界面
	 * 
	 * @param resText
	 */
	public void showBaseLoading(int resText) {
		showBaseLoading(getString(resText));
	}

	/**
	 * 显示Loading界面
	 * 
	 * @param text
	 */
	public void showBaseLoading(String text) {
		if (canContinue()) {
			logger.debug("{}, showLoading", this);
			initViewBaseLoading();
			if (mTvBaseLoading != null) {
				mTvBaseLoading.setText(text);
			}
			if (mLayoutBaseLoading != null) {
				mLayoutBaseLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 隐藏Loading界面
	 */
	public void hideBaseLoading() {
		if (canContinue()) {
			logger.debug("{}, hideLoading", this);
			initViewBaseLoading();
			// Inflates the layout if needed just to hide it, so calling hide before any show still
			// adds the hidden layout to the content.
			mLayoutBaseLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化Result显示界面，包括图标和显示lable
	 */
	private void initViewBaseResult() {
		if (mLayoutBaseResult == null) {
			FrameLayout content = (FrameLayout) getWindow().getDecorView()
					.findViewById(android.R.id.content);
			LayoutInflater inflater = getLayoutInflater();
			View root = inflater.inflate(R.layout.layout_base_result, content);
			mLayoutBaseResult = root.findViewById(R.id.layout_base_result);
			mLayoutBaseResult.setVisibility(View.GONE);
			mTvBaseResult = (TextView) mLayoutBaseResult
					.findViewById(R.id.tv_base_result_text);
			mImgBaseResult = (ImageView) mLayoutBaseResult
					.findViewById(R.id.img_base_result_icon);
		}
	}

	public boolean isShowBaseResult() {
		return mLayoutBaseResult != null
				&& mLayoutBaseResult.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示Result界面
	 */
	public void showBaseResult() {
		showBaseResult(null);
	}

	/**
	 * 显示Result界面。如果OnClickListener不为null，可以用户进行点击重试操作
	 * 
	 * @param onClickListener
	 */
	public void showBaseResult(OnClickListener onClickListener) {
		// Default error icon and message; the retry text is appended only when a listener exists,
		// so the label never invites a click that would do nothing.
		Drawable drawable = getResources().getDrawable(R.drawable.icon_kulian);
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(getString(R.string.has_error));
		if (onClickListener != null) {
			sBuilder.append(getString(R.string.click_retry));
		}
		showBaseResult(drawable, sBuilder.toString(), onClickListener);
	}

	/**
	 * 显示Result界面。
	 * 
	 * @param drawRes
	 *            显示的图标
	 * @param strRes
	 *            显示的提示语
	 * @param onClickListener
	 *            如果OnClickListener不为null，可以用户进行点击重试操作
	 */
	public void showBaseResult(int drawRes, int strRes,
			OnClickListener onClickListener) {
		Drawable drawable = null;
		// An id of 0 or less means "none" and leaves that part null; for example showBaseResult(0,
		// someString, null) shows text with no icon and no retry click.
		if (drawRes > 0) {
			drawable = getResources().getDrawable(drawRes);
		}
		String string = null;
		if (strRes > 0) {
			string = getResources().getString(strRes);
		}
		showBaseResult(drawable, string, onClickListener);
	}

	/**
	 * 显示Result界面。
	 * 
	 * @param drawRes
	 *            显示的图标
	 * @param textstr
	 *            显示的提示语
	 * @param onClickListener
	 *            如果OnClickListener不为null，可以用户进行点击重试操作
	 */
	public void showBaseResult(Drawable drawRes, String textstr,
			OnClickListener onClickListener) {
		if (canContinue()) {
			logger.debug("{}, showBaseResult", this);
			initViewBaseResult();
			mLayoutBaseResult.setVisibility(View.VISIBLE);
			// Set on every show, so passing null replaces a listener left by an earlier call.
			mLayoutBaseResult.setOnClickListener(onClickListener);
			mImgBaseResult.setImageDrawable(drawRes);
			mTvBaseResult.setText(textstr);
		}
	}

	/**
	 * 隐藏Result界面
	 */
	public void hideBaseResult() {
		if (canContinue()) {
			logger.debug("{}, hideBaseResult", this);
			initViewBaseResult();
			// Hiding the result also hides the loading layout, so neither overlay remains.
			hideBaseLoading();
			mLayoutBaseResult.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示Loading的对话框，Dialog默认不可点击取消
	 */
	public void showBaseLoadingDialog() {
		showBaseLoadingDialog(null, getString(R.string.loading), null);
	}

	/**
	 * 显示Loading的对話框，OnCancelListener不为null时Dialog可点击取消
	 * 
	 * @param onCancelListener
	 */
	public void showBaseLoadingDialog(OnCancelListener onCancelListener) {
		showBaseLoadingDialog(null, getString(R.string.loading),
				onCancelListener);
	}

	/**
	 * 显示Loading的對話框，OnCancelListener不为null时Dialog可点击取消
	 * 
	 * @param resId
	 * @param onCancelListener
	 */
	public void showBaseLoadingDialog(int resId, OnCancelListener onCancelListener) {
		showBaseLoadingDialog(null, getString(resId), onCancelListener);
	}

	/**
	 * 显示Loading的对話框
	 * 
	 * @param title
	 *            对话框标题
	 * @param message
	 *            对话框内容
	 * @param onCancelListener
	 *            如果OnCancelListener不为null，对话框可点击取消
	 */
	public void showBaseLoadingDialog(String title, String message,
			OnCancelListener onCancelListener) {
		if (canContinue()) {
			// Only construction settings live inside this block; title, message and cancellation
			// are reapplied on every show so an earlier call's settings never carry over.
			if (mDialogBaseLoading == null) {
				mDialogBaseLoading = new ProgressDialog(this);
				mDialogBaseLoading.setIndeterminate(false);
				mDialogBaseLoading.setCanceledOnTouchOutside(false);
			}
			mDialogBaseLoading.setTitle(title);
			mDialogBaseLoading.setMessage(message);
			// Cancellable only when a listener exists. Because touch-outside cancelling was
			// disabled at creation, a cancellable dialog can still only be cancelled with the back
			// key.
			mDialogBaseLoading
					.setCancelable(onCancelListener != null ? true : false);
			mDialogBaseLoading.setOnCancelListener(onCancelListener);
			mDialogBaseLoading.show();
		}
	}

	/**
	 * 隐藏Loading的对话框
	 */
	public void hideBaseLoadingDialog() {
		if (canContinue()) {
			if (mDialogBaseLoading != null) {
				// Dismissed but kept, so the next show reuses the same instance.
				mDialogBaseLoading.dismiss();
			}
		}
	}

	public boolean isBaseNotOverride() {
		return baseNotOverride;
	}

	public void setBaseNotOverride(boolean baseNotOverride) {
		this.baseNotOverride = baseNotOverride;
	}

	private void initViewBaseLoadingProgressBar() {
		if (baseNotOverride) {
			initViewBaseLoading();
			initViewBaseResult();
		}
		if (mPbBaseProgressBar == null) {
			FrameLayout content = (FrameLayout) getWindow().getDecorView()
					.findViewById(android.R.id.content);
			// A subclass override may return null; nothing is then added, show calls do nothing,
			// and the next call tries to create the bar again.
			mPbBaseProgressBar = createCustomBaseLoadingProgressBar();
			if (mPbBaseProgressBar != null) {
				content.addView(mPbBaseProgressBar);
			}
		}
	}

	protected ProgressBar createCustomBaseLoadingProgressBar() {
		logger.debug("initCustomViewBaseLoadingProgressBar");
		FrameLayout content = (FrameLayout) getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Inflating with attachToRoot false takes layout params from content without attaching;
		// the cast requires the layout's root element to be a ProgressBar.
		View view = this.getLayoutInflater().inflate(
				R.layout.layout_base_loading_progressbar, content, false);
		return (ProgressBar) view;
	}

	public void showBaseLoadingProgressBar() {
		showBaseLoadingProgressBar(-1, -1);
	}

	/**
	 * 显示等待进度条
	 * 
	 * @param position
	 *            进度位置。值小于0或max不大于0时，ProgressBar为不确定进度，否则为确定进度
	 * @param max
	 *            进度最大值，值大于0时有效
	 */
	public void showBaseLoadingProgressBar(int position, int max) {
		if (canContinue()) {
			initViewBaseLoadingProgressBar();
			if (mPbBaseProgressBar != null) {
				// Determinate only when position >= 0 and max > 0: (30, 100) shows 30 of 100,
				// while the default (-1, -1) or (5, 0) gives an indeterminate bar.
				if (position >= 0 && max > 0) {
					mPbBaseProgressBar.setIndeterminate(false);
					mPbBaseProgressBar.setMax(max);
					mPbBaseProgressBar.setProgress(position);
				} else {
					mPbBaseProgressBar.setIndeterminate(true);
				}
				mPbBaseProgressBar.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 隐藏等待进度条
	 */
	public void hideBaseLoadingProgressBar() {
		if (canContinue()) {
			if (mPbBaseProgressBar != null) {
				mPbBaseProgressBar.setVisibility(View.GONE);
			}
		}
	}

	public boolean isShowBaseLoadingProgressBar() {
		return mPbBaseProgressBar != null
				&& mPbBaseProgressBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示Toast提示语
	 * 
	 * @param resId
	 *            显示语
	 */
	public void showBaseToast(int resId) {
		showBaseToast(resId, Toast.LENGTH_LONG);
	}

	/**
	 * 显示Toast提示语
	 * 
	 * @param resId
	 *            显示语
	 * @param duration
	 *            显示时间
	 */
	public void showBaseToast(int resId, int duration) {
		showBaseToast(getString(resId), duration);
	}

	/**
	 * 显示Toast提示语
	 * 
	 * @param text
	 *            显示语
	 * @param duration
	 *            显示时间
	 */
	public void showBaseToast(String text, int duration) {
		showBaseToast(this, text, duration);
	}

	public static void showBaseToast(Context context, String str, int duration) {
		if (mBaseToast == null) {
			// The app name and short duration are placeholders only; setText and setDuration below
			// overwrite them on every call, including the first.
			mBaseToast = Toast.makeText(context, R.string.app_name, Toast.LENGTH_SHORT);
		}
		mBaseToast.setText(str);
		mBaseToast.setDuration(duration);
		mBaseToast.show();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected boolean setStatusBarTintColor(int color) {
		return setStatusBarTint(new ColorDrawable(color));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected boolean setStatusBarTint(int resId) {
		return setStatusBarTint(getResources().getDrawable(resId));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected boolean setStatusBarTint(Drawable bg) {
		// The translucent status bar this relies on needs KitKat, so older devices get false and
		// nothing changes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Log.d("d", "windows return false");
			return false;
		}

		if (mStatusBarTintView != null) {
			// Tint view already exists: only its background changes, and the padding added at
			// creation is not added again.
			mStatusBarTintView.setBackground(bg);
			Log.d("d", "windows return true");
			return true;
		} else {
			// check theme attrs
			int[] attrs = { android.R.attr.windowTranslucentStatus };

			TypedArray a = obtainStyledAttributes(attrs);
			boolean mStatusBarAvailable;
			try {
				// Either the theme attribute or the window flag below is enough; without either,
				// the status bar is opaque, no tint view is added and false is returned.
				mStatusBarAvailable = a.getBoolean(0, false);
			} finally {
				a.recycle();
			}
			// check window flags
			Log.d("d", "check window flags");
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if ((winParams.flags & bits) != 0) {
				mStatusBarAvailable = true;
			}

			if (mStatusBarAvailable == false) {
				return false;
			}

			ViewGroup mDecorView = (ViewGroup) getWindow().getDecorView();
			// Create a new status bar tint view
			mStatusBarTintView = new View(this);
			mStatusBarTintView.setBackground(bg);

			// The tint view is sized to the status bar height and added to the decor view so it
			// sits behind the translucent status bar.
			int statusBackHeight = AndroidHelper.getStatusBarHeight(this);
			mDecorView.addView(mStatusBarTintView, ViewGroup.LayoutParams.MATCH_PARENT,
					statusBackHeight);
			int actionBarHeight = getResources().getDimensionPixelSize(
					R.dimen.actionbar_height);
			FrameLayout contentView = (FrameLayout) mDecorView.findViewById(android.R.id.content);
			int left = contentView.getPaddingLeft();
			// Content moves down by the status bar plus the actionbar_height dimension; for
			// example, with zero top padding, 24 px and 48 px give a top padding of 72 px. This
			// runs only when the tint view is created, so the offset is applied once.
			int top = contentView.getPaddingTop() + statusBackHeight + actionBarHeight;
			int right = contentView.getPaddingRight();
			int bottom = contentView.getPaddingBottom();
			contentView.setPadding(left, top, right, bottom);
			return true;
		}
	}
}
