/*
 * Lets the user pick the four match filters of NineClockActivity and returns them in a result
 * Intent. initAfterViews shows the incoming values, using age, sex and distance as indexes into
 * the label arrays, and copies all four extras into the result so unchanged filters go back as
 * they came. Each list dialog's listener updates one label and overwrites one extra. Back
 * navigation sends the Intent with RESULT_CODE and closes the screen.
 */
package com.solnorel.android.nightclub.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_nine_clock_setting)
public class NineClockSettingActivity extends BaseAppActivity {
	/**
	 * Result code sent with the reply; NineClockActivity does not look at it.
	 */
	private static final int RESULT_CODE = 1;
	private static Logger logger = LoggerFactory.getLogger(NineClockSettingActivity.class);
	private String[] starArray = {"不限","白羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座","天蝎座","射手座","摩羯座","水瓶座","双鱼座"};
	/**
	 * Labels indexed by the codes stored in the result, so an age code of 2 shows "21~25"; index 0
	 * of each array is the no-restriction choice.
	 */
	private String[] ageArray = {"不限", "16~20", "21~25", "26~30", "30以上"};
	private String[] sexArray = {"不限", "男", "女"};
	private String[] disArray = {"不限", "越近越好"};
	@ViewById(R.id.layout_age)
	protected View mLayoutAge;
	@ViewById(R.id.layout_sex)
	protected View mLayoutSex;
	@ViewById(R.id.layout_distance)
	protected View mLayoutDistance;
	@ViewById(R.id.layout_star)
	protected View mLayoutStar;
	@ViewById(R.id.tv_age)
	protected TextView mTvAge;
	@ViewById(R.id.tv_sex)
	protected TextView mTvSex;
	@ViewById(R.id.tv_distance)
	protected TextView mTvDistance;
	@ViewById(R.id.tv_star)
	protected TextView mTvStar;
	/**
	 * Result Intent built once in initAfterViews; every listener writes into it, so the last
	 * choice for each filter wins.
	 */
	private Intent intent;
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// setResult comes before finish so that the reply reaches the caller.
			setResult(RESULT_CODE, intent);
			finish();
		}
	};

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		// Base class hook for the custom action bar; here it only calls showActionBarLeftAsUp and
		// adds nothing to customLayout.
		showActionBarLeftAsUp();
	}

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		// The local variable declared next shadows this field, which is why the result extras
		// below are written through this.intent.
		intent = new Intent();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must supply all four extras, with each code inside its array; a code out of
		// range or a missing star sign throws here.
		mTvAge.setText(ageArray[bundle.getInt("age")]);
		mTvSex.setText(sexArray[bundle.getInt("sex")]);
		mTvDistance.setText(disArray[bundle.getInt("distance")]);
		String starsign = bundle.getString("star");
		// An empty star sign is what the caller holds for no restriction, so it is displayed with
		// that label.
		if(starsign.equals("")){
			starsign = "不限";
		}
		mTvStar.setText(starsign);
		this.intent.putExtra("age", bundle.getInt("age"));
		this.intent.putExtra("sex", bundle.getInt("sex"));
		this.intent.putExtra("distance", bundle.getInt("distance"));
		this.intent.putExtra("star", bundle.getString("star"));
		
	}

	private void setTranslucentStatus() {
		// 设置透明状态栏
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.actionbar_bg);
		window.getDecorView().setFitsSystemWindows(true);

	}
	
	@Click(R.id.layout_age)
	protected void clickAgeView(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.nineclock_age_selector,
				new AgeClickSelectorListener());
		builder.create().show();
	}
	
	private class AgeClickSelectorListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The stored code equals the picked position from 0 to 4, which matches ageArray so
			// the right label comes back on the next visit. A position outside 0 to 4 stores 0 and
			// leaves the label unchanged.
			int t = 0;
			if (which == 0) {
				mTvAge.setText("不限");
			} else if (which == 1) {
				mTvAge.setText("16~20");
				t = 1;
			} else if (which == 2) {
				mTvAge.setText("21~25");
				t = 2;
			} else if (which == 3) {
				mTvAge.setText("26~30");
				t = 3;
			} else if (which == 4) {
				mTvAge.setText("30以上");
				t = 4;
			}
			intent.putExtra("age", t);
		}
	}

	@Click(R.id.layout_sex)
	protected void clickSexView(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.nineclock_sex_selector,
				new SexClickSelectorListener());
		builder.create().show();
	}
	
	private class SexClickSelectorListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int t = 0;
			// Any position other than 0 or 1 is treated as 2.
			if (which == 0) {
				mTvSex.setText("不限");
			} else if (which == 1) {
				mTvSex.setText("男");
				t = 1;
			} else {
				mTvSex.setText("女");
				t = 2;
			}
			intent.putExtra("sex", t);
		}
		
	}
	
	@Click(R.id.layout_distance)
	protected void clickDistanceView(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.nineclock_distance_selector,
				new DistanceClickSelectorListener());
		builder.create().show();
	}
	
	private class DistanceClickSelectorListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int t = 0;
			// Position 0 stores 0, and any other position stores 1.
			if (which == 0) {
				mTvDistance.setText("不限");
			} else {
				mTvDistance.setText("越近越好");
				t = 1;
			}
			intent.putExtra("distance", t);
		}
		
	}
	

	@Click(R.id.layout_starsign)
	protected void clickStarView(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.nineclock_starsign_selector,
				new StarClickSelectorListener());
		builder.create().show();
	}
	
	private class StarClickSelectorListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// t only marks position 0. The star sign is stored as its label text rather than as a
			// code, and a position above 12 sends the current label again.
			int t = 0;
			if (which == 0) {
				mTvStar.setText("不限");
				t = 1;
			} else if (which == 1) {
				mTvStar.setText("白羊座");
			} else if (which == 2) {
				mTvStar.setText("金牛座");
			} else if (which == 3) {
				mTvStar.setText("双子座");
			} else if (which == 4) {
				mTvStar.setText("巨蟹座");
			} else if (which == 5) {
				mTvStar.setText("狮子座");
			} else if (which == 6) {
				mTvStar.setText("处女座");
			} else if (which == 7) {
				mTvStar.setText("天秤座");
			} else if (which == 8) {
				mTvStar.setText("天蝎座");
			} else if (which == 9) {
				mTvStar.setText("射手座");
			} else if (which == 10) {
				mTvStar.setText("摩羯座");
			} else if (which == 11) {
				mTvStar.setText("水瓶座");
			} else if (which == 12) {
				mTvStar.setText("双鱼座");
			} 
			intent.putExtra("star", (String) mTvStar.getText());
			// "不限" 以空字符串传回
			if(t==1){
				intent.putExtra("star", "");
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		logger.debug("onBackPressed : {}",this);
		// The result is set before super.onBackPressed finishes the activity, because a result set
		// after finishing no longer reaches the caller.
		setResult(RESULT_CODE, intent);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		logger.debug("onBackPressed : {}",this);
		super.onCreate(savedInstanceState);
	}
	
}
