/*
 * Header for a bar details screen with an auto-scrolling ad pager and a video player drawn on a
 * SurfaceView. initAfterInject requests the bar's items and builds the pager adapter. The
 * listener's onFinish releases a latch that waitForShow awaits on a background thread. After that,
 * show fills adsList on the UI thread, sizes and reveals the ad area and takes the video URL from
 * the first item. The play button, surface taps, close button and surface callback share postSize,
 * display and isfirstclick to choose between preparing the source again in PlayMovie and resuming,
 * and to set where playback seeks.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.BarDetailsActivity;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.BarHeadItemEntity;
import com.solnorel.legolas.Legolas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntegerRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(R.layout.layout_bar_details_head)
public class BarDeatilsHeadView extends LinearLayout {
	private static Logger logger = LoggerFactory.getLogger(BarDeatilsHeadView.class);
	
	/**
	 * Height and width terms of the ad area's aspect ratio, used by show.
	 */
	@IntegerRes(R.integer.index_ad_display_height)
	protected int AD_DISPLAY_HEIGHT;
	
	@IntegerRes(R.integer.index_ad_display_width)
	protected int AD_DISPLAY_WIDTH;

	@ViewById(R.id.layout_ad)
	protected FrameLayout mLayoutAd;

	@ViewById(R.id.viewpager_ad)
	protected AutoScrollViewPager mViewPagerAd;

	@ViewById(R.id.pageindicator_ad)
	protected CirclePageIndicator mPageIndicatorAd;

	protected FragmentManager fragManager;

	
	@ViewById(R.id.mSurfaceView)
	protected SurfaceView surfaceView;
	@ViewById(R.id.play)
	protected Button playButton;
	@ViewById(R.id.layout_details_head_line)
	protected LinearLayout detailsLine;
	@ViewById(R.id.close)
	protected Button movie_close_btn;
	/**
	 * Created in initAfterViews and set to null by onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds, saved on pause or surface loss and handed to PlayMovie so
	 * the next prepare seeks back; close resets it to 0.
	 */
	private int postSize;
	/**
	 * Video source; show overwrites it with the first item's ad URL.
	 */
	private String url;
	protected LayoutInflater inflater;
	private Legolas legolas;
	private NightClubServiceApiV2 serviceApi;
	private StatusResponseListener<ResponseEntity<List<BarHeadItemEntity>>, ResponseEntity<String>> listener;
	/**
	 * Replaced in initAfterInject; the listener's onFinish counts it down to release waitForShow.
	 */
	private CountDownLatch countDown = new CountDownLatch(1);
	private PagerAdapter pagerAdapter;
	private List<BarHeadItemEntity> adsList = new ArrayList<BarHeadItemEntity>();
	/**
	 * One ImageView per entity, so a page that is destroyed and then instantiated again reuses its
	 * view.
	 */
	private Map<BarHeadItemEntity,ImageView> imagesMap =new HashMap<BarHeadItemEntity, ImageView>();
	/**
	 * True after a surface tap has paused the video and shown the play button.
	 */
	private boolean display;
	private boolean flag = true;
	private boolean isfirstclick = true;
	private int barid;
	public BarDeatilsHeadView(Context context) {
		super(context);
	}

	public BarDeatilsHeadView(Context context, int barid) {
		super(context);
		this.barid = barid;
	}
	public BarDeatilsHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarDeatilsHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		legolas = Legolas.getBindLegolas(AppApplication.getInstance());
		serviceApi = legolas.getInstanceByBindOrNew(AppApplication.getInstance(), NightClubServiceApiV2.class);
		countDown = new CountDownLatch(1);
		// All three listener slots of getShopMovies get this object, and the count-down in
		// onFinish is what lets show run.
		listener = new StatusResponseListener<ResponseEntity<List<BarHeadItemEntity>>, ResponseEntity<String>>() {
			@Override
			public void onFinish() {
				super.onFinish();
				countDown.countDown();
			}
		};
		Context context =this.getContext();
		// barid keeps the constructor value unless the view is hosted by BarDetailsActivity.
		if(context instanceof BarDetailsActivity){
			barid=((BarDetailsActivity) context).getBarId();
		}
		serviceApi.getShopMovies(barid,listener, listener, listener);
		
		// The adapter reads adsList directly, so show must call notifyDataSetChanged after
		// changing it.
		pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return adsList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Views are found through the entity at that position; the cached view stays in
				// imagesMap after it leaves the container.
				ImageView img = imagesMap.get(adsList.get(position));
				if (img != null) {
					container.removeView(img);
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				BarHeadItemEntity entity = adsList.get(position);
				ImageView img = imagesMap.get(entity);
				if (img == null) {
					img = new ImageView(getContext());
					img.setImageResource(R.drawable.default_image);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					imagesMap.put(entity, img);
				}
				// A cached view was taken out by destroyItem, so it can be added again here.
				container.addView(img);
				img.setTag(entity);
				img.setOnClickListener(clickListener);
				// The default image shows until ImageLoader loads the entity's image; the tag lets
				// clickListener read the entity.
				ImageLoader.getInstance().displayImage(entity.getImage(), img);
				return img;
			}
		};
	}
	
	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		 // Adapter and indicator are bound here because the views exist only after injection.
		 mViewPagerAd.setAdapter(pagerAdapter);
		 mPageIndicatorAd.setViewPager(mViewPagerAd);
		
		mediaPlayer = new MediaPlayer();
		isfirstclick = true;
		// The push-buffer type is needed for MediaPlayer video output before Android 3.0 and is
		// ignored on later versions.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		// The callback saves the position and stops playback when the surface goes away.
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		// Default source, used when show finds no items.
		url = "http://video.example/bar/demo.mp4";
		setListener();
	}
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The ad area stays hidden until show finds at least one item.
		mLayoutAd.setVisibility(View.GONE);
		// Runs on a background thread, so the latch wait never blocks the UI thread.
		waitForShow();
	}
	
	@Background
	protected void waitForShow() {
		try {
			// Waits with no timeout; if the wait is interrupted, the exception is logged and show
			// still runs.
			countDown.await();
		} catch (Exception e) {
			logger.error("", e);
		}
		show();
	}

	@UiThread
	protected void show() {
		adsList.clear();
		ResponseEntity<List<BarHeadItemEntity>> response = listener.getSuccessResponse();
		// Items are used only when the listener and the response both report success and the
		// result is non-null; otherwise adsList stays empty.
		if (listener.isSuccess() && response != null && response.isSuccess() && response.getResult() != null) {
			adsList.addAll(response.getResult());
			if (!response.getResult().isEmpty()) {
				// The first item also supplies the video URL that PlayMovie plays.
				url = response.getResult().get(0).getAdUrl();
			}

		}
		if (!adsList.isEmpty()) {
			int displayWidth = getResources().getDisplayMetrics().widthPixels;
			// Keeps the ratio at full screen width: 1080 px wide with height and width terms 1 and
			// 2 gives 540 px.
			double height = (double) displayWidth * AD_DISPLAY_HEIGHT / AD_DISPLAY_WIDTH;
			LayoutParams layoutParams = new LayoutParams(displayWidth, (int) height);
			mLayoutAd.setLayoutParams(layoutParams);
			mLayoutAd.setVisibility(View.VISIBLE);
		}
		pagerAdapter.notifyDataSetChanged();
	}
	
	private void setListener() {
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
					}
				});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion resets the button icon, and flag records that playback ended.
				flag = false;
				playButton.setBackgroundResource(R.drawable.icon_movie_play);
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				surfaceView.setVisibility(View.VISIBLE);
				detailsLine.setVisibility(View.GONE);
				movie_close_btn.setVisibility(View.VISIBLE);
				// Pausing records the position so a later re-prepare can seek back to it.
				if (mediaPlayer.isPlaying()) {
					playButton.setBackgroundResource(R.drawable.icon_movie_play);
					mediaPlayer.pause();
					postSize = mediaPlayer.getCurrentPosition();
				} else {
					// Only the first play after opening or closing prepares the source again;
					// isfirstclick is reset by clickmovieclose and surfaceDestroyed.
					if (!flag) {
						flag = true;
					}
					if (isfirstclick) {
						new PlayMovie(postSize).start();
						isfirstclick = false;
					} else {
						mediaPlayer.start();
					}
					// The button hides while playing, and setting display to false lets the next
					// surface tap pause again.
					playButton.setVisibility(View.GONE);
					display = false;
				}
			}
		});
		surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A first tap pauses and shows the play button. A second tap only resets display
				// without resuming, which is left to the play button.
				if (!display) {
					playButton.setVisibility(View.VISIBLE);
					mediaPlayer.pause();
					display = true;
				} else {
					display = false;
				}
			}
		});
	}
	
	@Click(R.id.close)
	protected void clickmovieclose() {
		// Resetting isfirstclick and postSize makes the next play prepare the source again from
		// the start.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		movie_close_btn.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.INVISIBLE);
		detailsLine.setVisibility(View.VISIBLE);
		isfirstclick = true;
		postSize = 0;
	}
	
	@Click(R.id.layout_details_photos_album)
	protected void clickPhoto(){
		 Intent intent=new Intent(getContext(), AppWebViewActivity_.class);
		 intent.putExtra("URL", UrlManager.getPhotoUrl(barid));
		 getContext().startActivity(intent);    
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			if (object != null && object instanceof BarHeadItemEntity) {
			}
		}
	};

	/**
	 * Prepares the source off the UI thread because prepare blocks while the source loads.
	 */
	class PlayMovie extends Thread {
		int post = 0;

		public PlayMovie(int post) {
			this.post = post;
		}

		@Override
		public void run() {
			Message message = Message.obtain();
			try {
				Log.i("hck", "runrun  " + url);
				// reset returns the player to the idle state, the only state where setDataSource
				// is allowed, whether it was stopped, completed or never started.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setDisplay(surfaceView.getHolder());
				// Replaces the empty prepared listener from setListener so the saved position is
				// applied.
				mediaPlayer.setOnPreparedListener(new StartOnPrepared(post));
				mediaPlayer.prepare();
			} catch (Exception e) {
				message.what = 2;
				Log.e("hck", e.toString());
			}
			super.run();
		}
	}

	/**
	 * Starts playback when preparation finishes, then seeks to the saved position if it is above
	 * zero.
	 */
	class StartOnPrepared implements MediaPlayer.OnPreparedListener {
		int postSize;

		public StartOnPrepared(int postSize) {
			this.postSize = postSize;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("hck", "play");
			Log.i("hck", "post " + postSize);
			playButton.setVisibility(View.GONE);
			playButton.setEnabled(true);
			display = false;
			if (mediaPlayer != null) {
				mediaPlayer.start();
				if (postSize > 0) {
					Log.i("hck", "seekTo ");
					mediaPlayer.seekTo(postSize);
				}
			}
		}
	}

	/**
	 * View has no onDestroy callback, so this runs only when its owner calls it.
	 */
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public  void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void  surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Acts only while playing. It saves the position, stops, and makes the next play
			// prepare again on the current surface and seek back to postSize.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				postSize = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				flag = false;
				isfirstclick = true;
			}
		}
	}

}
