/*
 * Activity base that replaces the support action bar's logo, home and title display with the
 * inflated layout_actionbar view, sized to fill the bar, right after onCreate. initActionBar
 * caches the left button, title, loading spinner, right text, right image button and custom frame,
 * then calls initActionBarCustom so subclasses can add their own content. The public show and hide
 * methods toggle those cached views and check each for null, so without a support action bar they
 * do nothing and isActiobarShowing returns false. The title view follows the activity title
 * through onTitleChanged.
 */
package com.solnorel.android.nightclub.base;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseCustomActionBarActivity extends BaseShareActivity {
    private static Logger logger = LoggerFactory.getLogger(BaseCustomActionBarActivity.class);

    private ProgressBar mPbActionbarLoading;
    private ImageButton mImgbtnActionbarLeft;
    private TextView mTvActionbarTitle;

    private ImageButton mImgbtnActionbarRight;
    private TextView mTvActionbarRight;
    private LinearLayout mLayoutActionbarRight;
    
    private FrameLayout mLayoutActionbarCustom;

	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, before code that follows the subclass's own super call,
		// so the action bar methods can be used from there.
		initActionBar();
	}

	@SuppressLint("InflateParams")
	protected void initActionBar() {
		logger.debug("initActionBar");
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			// MATCH_PARENT for both sides lets the custom view take up the whole bar.
			int h = ActionBar.LayoutParams.MATCH_PARENT;
			int w = ActionBar.LayoutParams.MATCH_PARENT;
			Log.d("d", "h" + h+"w"+w);

			android.support.v7.app.ActionBar.LayoutParams lp = new ActionBar.LayoutParams(w, h);
			// The layout is inflated without a parent, so its layout params are supplied here
			// rather than read from the layout root.
			actionBar.setCustomView(getLayoutInflater().inflate(R.layout.layout_actionbar, null), lp);
			actionBar.setDisplayShowCustomEnabled(true);

			View customView = actionBar.getCustomView();
			mImgbtnActionbarLeft = (ImageButton) customView.findViewById(R.id.imgbtn_actionbar_left);
			mLayoutActionbarRight = (LinearLayout) customView.findViewById(R.id.layout_actionbar_right);
			mImgbtnActionbarRight = (ImageButton) customView.findViewById(R.id.imgbtn_actionbar_right);
			mTvActionbarRight = (TextView) customView.findViewById(R.id.tv_actionbar_right);
			mPbActionbarLoading = (ProgressBar) customView.findViewById(R.id.pb_actionbar_loading);
			mLayoutActionbarCustom = (FrameLayout) customView.findViewById(R.id.layout_actionbar_custom);
			mTvActionbarTitle = (TextView) customView.findViewById(R.id.tv_actionbar_title);
			mTvActionbarTitle.setText(getTitle());
			
			initActionBarCustom(mImgbtnActionbarLeft,mLayoutActionbarCustom,mLayoutActionbarRight);
		}
	}
	
	/**
	 * The default ignores the left button and the right layout and passes the frame on to the
	 * one-argument hook, so subclasses can override whichever form they need.
	 */
	protected void initActionBarCustom(ImageButton imgLeft,FrameLayout customLayout,LinearLayout rightLayout){
		initActionBarCustom(customLayout);
	}
	
	protected void initActionBarCustom(FrameLayout customLayout){}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// Null before initActionBar has run or when there is no action bar; the text is read from
		// getTitle rather than from the title argument.
		if (mTvActionbarTitle != null) {
			mTvActionbarTitle.setText(getTitle());
		}
		
	}
	
	public void hideActiobar(){
		if(actionBar != null){
			actionBar.hide();
		}
	}
	
	public void showActiobar(){
		if(actionBar != null){
			actionBar.show();
		}
	}
	
	public boolean isActiobarShowing(){
		if(actionBar != null){
			return actionBar.isShowing();
		}
		return false;
	}

	public void showActiobarLoading(){
		if(mPbActionbarLoading != null){
			mPbActionbarLoading.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideActiobarLoading(){
		if(mPbActionbarLoading != null){
			mPbActionbarLoading.setVisibility(View.GONE);
		}
	}
	
	public void showActionBarRightText(int textResId,android.view.View.OnClickListener clickListener){
		// Both shorter forms use the selector_btn color state list for the text.
		showActionBarRightText(getString(textResId), getResources().getColorStateList(R.color.selector_btn), clickListener);
	}
	
	public void showActionBarRightText(String text,android.view.View.OnClickListener clickListener){
		showActionBarRightText(text, getResources().getColorStateList(R.color.selector_btn), clickListener);
	}
	
	
	/**
	 * Right text and right image are exclusive: this hides the image button,
	 * showActionBarRightImage hides the text, and both make the shared right layout visible.
	 */
	public void showActionBarRightText(String text,ColorStateList color,android.view.View.OnClickListener clickListener){
		if(mLayoutActionbarRight != null){
			mLayoutActionbarRight.setVisibility(View.VISIBLE);
		}
		if(mImgbtnActionbarRight != null){
			mImgbtnActionbarRight.setVisibility(View.GONE);
		}
		if(mTvActionbarRight != null){
			mTvActionbarRight.setVisibility(View.VISIBLE);
			mTvActionbarRight.setText(text);
			mTvActionbarRight.setTextColor(color);
			mTvActionbarRight.setOnClickListener(clickListener);
		}
	}
	
	public void showActionBarRightImage(int imgResId,android.view.View.OnClickListener onClickListener){
		showActionBarRightImage(getResources().getDrawable(imgResId), onClickListener);
	}
	
	public void showActionBarRightImage(Drawable icon,android.view.View.OnClickListener onClickListener){
		if(mLayoutActionbarRight != null){
			mLayoutActionbarRight.setVisibility(View.VISIBLE);
		}
		if(mTvActionbarRight != null){
			mTvActionbarRight.setVisibility(View.GONE);
		}
		if(mImgbtnActionbarRight != null){
			mImgbtnActionbarRight.setVisibility(View.VISIBLE);
			mImgbtnActionbarRight.setImageDrawable(icon);
			mImgbtnActionbarRight.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Hides the right layout and both of its children, so a later show call has to make the chosen
	 * child visible again.
	 */
	public void hideActionBarRight(){
		if(mLayoutActionbarRight != null){
			mLayoutActionbarRight.setVisibility(View.GONE);
		}
		if(mImgbtnActionbarRight != null){
			mImgbtnActionbarRight.setVisibility(View.GONE);
		}
		if(mTvActionbarRight != null){
			mTvActionbarRight.setVisibility(View.GONE);
		}
	}
	/**
	 * Default up button: the white back icon, and a click runs onBackPressed.
	 */
	public void showActionBarLeftAsUp(){
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		};
		showActionBarLeftAsUp(listener );
	}
	
	public void showActionBarLeftAsUp(android.view.View.OnClickListener listener ){
		showActionBarLeftAsUp(R.drawable.icon_back_white2, listener );
	}
	
	public void showActionBarLeftAsUp(int imgResId,android.view.View.OnClickListener listener ){
		// Sets the icon and listener and makes the button visible; nothing happens when the bar
		// was never set up.
		if(mImgbtnActionbarLeft != null){
			mImgbtnActionbarLeft.setImageResource(imgResId);
			mImgbtnActionbarLeft.setVisibility(View.VISIBLE);
			mImgbtnActionbarLeft.setOnClickListener(listener);
		}
	}
	
	public void hideActionBarLeft(){
		if(mImgbtnActionbarLeft != null){
			mImgbtnActionbarLeft.setVisibility(View.GONE);
		}
	}
}
