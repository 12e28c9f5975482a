/*
 * Counts down to the next nightly matching window, which is open during the first ten minutes of
 * hours 21, 22 and 23, and shows the start button while a window is open. onResume starts a
 * one-second Timer whose task calls showTime, and the @UiThread annotation makes those calls run
 * on the main thread; onPause and showMatching cancel it. A match can be started by the button or
 * by three quick taps on the title, and it sends the four filter fields to the nightdate API. On
 * success ChatActivity_ opens with the matched chat user; an unsuccessful response or an error
 * shows the countdown again and restarts the timer. The filters are edited in
 * NineClockSettingActivity_ and come back through onActivityResult.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.NightClockItemEntity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_nine_clock)
public class NineClockActivity extends BaseAppActivity {
	/**
	 * Request code that onActivityResult checks to recognise the reply from the settings screen.
	 */
	private static final int REQUEST_SETTING = 30;
	/**
	 * First hour of the matching period; showTime counts down to this hour when the current hour
	 * is before it, and also from hour 23 on.
	 */
	private static final int TIME_HOUR = 21;
	private static Logger logger = LoggerFactory.getLogger(NineClockActivity.class);
	
	@ViewById(R.id.btn_matchstart)
	protected Button mBtnMatchstart;
	@ViewById(R.id.layout_wait)
	protected RelativeLayout mLayoutWait;
	@ViewById(R.id.layout_matching)
	protected RelativeLayout mLayoutMatching;
	
	@ViewById(R.id.img_clock_1)
	protected ImageView mImgClock1;
	@ViewById(R.id.img_clock_2)
	protected ImageView mImgClock2;
	@ViewById(R.id.img_clock_3)
	protected ImageView mImgClock3;
	@ViewById(R.id.img_clock_4)
	protected ImageView mImgClock4;
	@ViewById(R.id.img_clock_5)
	protected ImageView mImgClock5;
	@ViewById(R.id.img_clock_6)
	protected ImageView mImgClock6;
	
	@ViewById(R.id.frame_one)
	protected FrameLayout frameOne;
	@ViewById(R.id.frame_two)
	protected FrameLayout frameTwo;
	
	private Timer timer;
	private int i=1;
	private AppManager app;
	/**
	 * Title tap count for the match shortcut; it is static, so every instance of this screen
	 * shares the same count.
	 */
	private static int isMatching = 0;
	
	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		app = AppManager.getInstance();
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		
		Log.d("d", "NineClock:"+app.isFirstNineClock());
		// The two guide frames stay visible only until the user has stepped through both of them,
		// which clickFrameTwo records.
		if(!app.isFirstNineClock()){
			frameOne.setVisibility(View.GONE);
			frameTwo.setVisibility(View.GONE);
		}
		
	}
	
	private void setTranslucentStatus() {
        // 设置透明状态栏
		Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        // Makes the content leave room for the now translucent system bars instead of drawing
        // under them.
        window.getDecorView().setFitsSystemWindows(true);

    }

	// 重置标题连击计数
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isMatching = 0;
		};
	};
	@Click(R.id.actionbar_left)
	protected void clickActionBarLeft(){
		onBackPressed();
	}
	
	@Click(R.id.actionbar_right)
	protected void clickActionBarRight(){
		// Passes the current filters so the setting screen can show them; the request code lets
		// onActivityResult pick up the edited values.
		Intent intent = new Intent(NineClockActivity.this, NineClockSettingActivity_.class);
		Bundle bundle = new Bundle();
		bundle.putInt("age", agetype);
		bundle.putInt("sex", sextype);
		bundle.putInt("distance", distancetype);
		bundle.putString("star", starsign);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, REQUEST_SETTING);
		
		
	}
	@Click(R.id.btn_matchstart)
	protected void clickBtnMatchstart(){
		showMatching();
	}
	
	@Click(R.id.title)
	protected void clickTitle(){
		// Each tap schedules its own reset, so the first reset fires 2 s after the first tap. Taps
		// at 0 s, 1 s and 1.5 s start matching, but a third tap at 2.5 s finds the count already
		// reset to 0 and counts as a first tap again.
		if(isMatching < 2){
			isMatching ++ ;
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}else{
			showMatching();
		}
	}
	
	@Click(R.id.frame_one)
	protected void clickFrameOne() {
		// The first guide frame leads to the second one; the flag is saved only when the second
		// one is dismissed.
		frameOne.setVisibility(View.GONE);
		frameTwo.setVisibility(View.VISIBLE);
	}
	
	@Click(R.id.frame_two)
	protected void clickFrameTwo() {
		frameTwo.setVisibility(View.GONE);
		frameOne.setVisibility(View.GONE);
		// Persisting false makes initAfterViews hide both frames on later visits.
		app.setAndSaveFirstNineClock(false);
		Log.d("d", "Clock:"+app.isFirstNineClock());
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Stopping the timer keeps showTime from updating the views while the screen is not in the
		// foreground; onResume creates a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Every return to the screen starts again from the waiting view with the button hidden.
		// The first tick of the new timer runs without delay and decides whether the button shows.
		mLayoutWait.setVisibility(View.VISIBLE);
		mLayoutMatching.setVisibility(View.GONE);
		mBtnMatchstart.setVisibility(View.GONE);
		// The earlier timer is cancelled first, so only one timer ticks at a time.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				showTime();
			}
		};
		
		//延迟0秒，每隔一秒执行一次timerTask.
		timer.schedule(timerTask, 0, TimeUnit.SECONDS.toMillis(1));
	}
	
	@UiThread
	protected void showTime() {
		// Inside a window only the button is shown and the digits keep their last values; outside
		// it, the six digit images show the hours, minutes and seconds until the next window.
		if(isActivitytime()){		
			mBtnMatchstart.setVisibility(View.VISIBLE);
		}else{
			mBtnMatchstart.setVisibility(View.GONE);
			Date now = new Date();
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int nexttime=TIME_HOUR;
			// Before 21 the loop leaves 21, so 10:00:00 gives 39600 s, shown as 11 00 00. From 21
			// on it yields the next hour, so 21:15:30 targets 22 and gives 2670 s, shown as 00 44
			// 30.
			while (nexttime <= hour){
				nexttime++;
			}
			// From 23:00 the target becomes hour 21 of today, which is already past. The negative
			// difference is then moved forward one day: 23:30:00 gives -9000 + 86400 = 77400 s.
			if(nexttime >= 24){
				nexttime = TIME_HOUR;
			}
			c.set(Calendar.HOUR_OF_DAY, nexttime);
			c.set(Calendar.MINUTE,00);
			c.set(Calendar.SECOND,00);
			c.set(Calendar.MILLISECOND,0);
			Date time = c.getTime();
			long longtime = (time.getTime()-now.getTime())/1000;
			if(longtime < 0){
				longtime += 24*60*60;
			}
			// longtime stays under one day, so longhour is at most 23 and fits in two digit
			// images.
			long longhour = longtime/3600;
			long longmini = longtime % 3600 /60;
			long longseco = longtime % 3600 % 60;
			showImage(mImgClock1,longhour/10);
			showImage(mImgClock2,longhour%10);
			showImage(mImgClock3,longmini/10);
			showImage(mImgClock4,longmini%10);
			showImage(mImgClock5,longseco/10);
			showImage(mImgClock6,longseco%10);
		}
	}
	
	private boolean isActivitytime() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int mini = c.get(Calendar.MINUTE);
		// True only during minutes 0 to 9 of hours 21, 22 and 23: 22:05 is inside, while 22:10 and
		// 20:05 are not.
		if((hour >= 21 && hour < 22 && mini >= 0 && mini <10)
				|| (hour >= 22 && hour < 23 && mini >=0 && mini < 10)
				||(hour >= 23 && hour < 24 && mini >= 0 && mini < 10)){
			return true;
		}
		return false;
	}

	private void showImage(ImageView img,long num) {
		if(img!= null){
			// Only the digits 0 to 9 change the image; any other value leaves the previous image
			// in place, and a null view is skipped.
			if(num == 0){
				img.setImageResource(R.drawable.img_0);
			}else if(num == 1){
				img.setImageResource(R.drawable.img_1);
			}else if(num == 2){
				img.setImageResource(R.drawable.img_2);
			}else if(num == 3){
				img.setImageResource(R.drawable.img_3);
			}else if(num == 4){
				img.setImageResource(R.drawable.img_4);
			}else if(num == 5){
				img.setImageResource(R.drawable.img_5);
			}else if(num == 6){
				img.setImageResource(R.drawable.img_6);
			}else if(num == 7){
				img.setImageResource(R.drawable.img_7);
			}else if(num == 8){
				img.setImageResource(R.drawable.img_8);
			}else if(num == 9){
				img.setImageResource(R.drawable.img_9);
			}
			} 
		
	}
	private void showMatching() {
		// Stopping the timer freezes the countdown while the match request runs. The listeners
		// restart it through startTimer after an unsuccessful response or an error.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mLayoutWait.setVisibility(View.GONE);
		mLayoutMatching.setVisibility(View.VISIBLE);
		showResult();
	}
	
	private void startTimer() {
		// Unlike onResume, this does not reset the views, so callers switch back to the waiting
		// layout first; nothing is scheduled when canContinue returns false.
		if (!canContinue()) {
			return;
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showTime();
			}
		}, 0, TimeUnit.SECONDS.toMillis(1));
	}
	
	@UiThread
	protected void showResult(){
		IMApiV2.nightdate(agetype, sextype, distancetype, starsign,null,nightResponseListener,nightErrorListener);
		
	}
	
	private OnResponseListener<ResponseEntity<NightClockItemEntity>> nightResponseListener = new OnResponseListener<ResponseEntity<NightClockItemEntity>>() {

		@Override
		public void onResponse(ResponseEntity<NightClockItemEntity> response) {
			hideBaseLoadingDialog();
			// A null response only shows a toast. It leaves the matching layout up and does not
			// restart the countdown, unlike the unsuccessful branch below.
			if (response == null) {
				showBaseToast("操作失败", Toast.LENGTH_SHORT);
			} else if (!response.isSuccess()) {
				showBaseToast("没有匹配成功，您可以点右上角修改匹配条件或者稍后再试", Toast.LENGTH_SHORT);
				mLayoutWait.setVisibility(View.VISIBLE);
				mLayoutMatching.setVisibility(View.GONE);
				startTimer();
			} else {
				Intent intent = new Intent(NineClockActivity.this,ChatActivity_.class);
				intent.putExtra("isNineClock", true);
				intent.putExtra("toEMUsername", response.getResult().getEmChatUsername());
				startActivity(intent);
			}
		}
	};
	
	
	private OnErrorListener nightErrorListener = new OnErrorListener() {
		
		@Override
		public void onError(LegolasException exception) {
			hideBaseLoadingDialog();
			// Same recovery as an unsuccessful response: show the reason, return to the waiting
			// view and restart the countdown.
			showBaseToast("操作失败:" + LegolasHelper.getErrorReason(exception), Toast.LENGTH_SHORT);
			mLayoutWait.setVisibility(View.VISIBLE);
			mLayoutMatching.setVisibility(View.GONE);
			startTimer();
		}
	};
	
	/**
	 * Assigned during field initialisation, so getApi runs while the activity object is
	 * constructed, before any lifecycle callback.
	 */
	private NightClubIMApiV2 IMApiV2 = getApi(NightClubIMApiV2.class);
	/**
	 * Filter codes sent with each match request; 0 and the empty star sign correspond to the
	 * settings screen's "不限" choice.
	 */
	private int agetype = 0;
	private int sextype = 0;
	private int distancetype = 0;
	private String starsign = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; the setting screen always fills
		// all four extras before returning.
		if(requestCode == REQUEST_SETTING){
			// These values replace the filters for the next match request and are passed back to
			// the setting screen the next time it opens.
			Bundle bundle = data.getExtras();
			agetype = bundle.getInt("age");
			sextype = bundle.getInt("sex");
			distancetype = bundle.getInt("distance");
			starsign = bundle.getString("star");
		}
	
		
	}
	
	
}
