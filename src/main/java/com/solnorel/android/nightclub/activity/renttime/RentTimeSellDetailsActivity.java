/*
 * Displays one rent-time service listing, loaded by the ServiceId extra, and lets the viewer chat
 * with the poster, book, report or share it. After injection the page stays hidden behind a
 * progress dialog while getRentTimeSellDetail runs. responseListener then fills every view and
 * copies the listing into value fields that the click handlers later pass on. When the listing has
 * images, two threads start: networkTask fetches each image's size for handler, which lays out the
 * photo grid, and getWxImgTask downloads the first image for myHandler as the share thumbnail.
 * Both share options send nothing until that thumbnail has arrived.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.utils.Util;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.RentTimeItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.android.nightclub.widget.CustomProgressDialog;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_renttime_details)
public class RentTimeSellDetailsActivity extends BaseAppActivity {

	private NightClubServiceApiV3 serviceApiV3;
	private AppManager app;
	/**
	 * Progress dialog shown while the detail request runs; it is dismissed by the response
	 * listener and by the error listener.
	 */
	private CustomProgressDialog dialog;

	/**
	 * Id of the listing to request, read from the intent extra of the same name before
	 * initAfterInject runs.
	 */
	@Extra
	protected int ServiceId;

	@ViewById(R.id.full_ly)
	public LinearLayout mFullLy;

	@ViewById(R.id.img_head)
	public CircleImageView ImgHead;
	@ViewById(R.id.img_star)
	public ImageView mStar;
	@ViewById(R.id.img_sex)
	public ImageView mIconSex;
	@ViewById(R.id.img_vip)
	public ImageView mVip;
	@ViewById(R.id.img_lv)
	public ImageView mLv;
	@ViewById(R.id.img_sex_age_bg)
	public ImageView mBgSex;
	@ViewById(R.id.tv_age)
	public TextView mAge;
	@ViewById(R.id.tv_nickname)
	protected TextView mTvNickName;
	@ViewById(R.id.tv_bill)
	public TextView mTvBill;
	@ViewById(R.id.tv_distance)
	public TextView mTvdistance;
	@ViewById(R.id.tv_address)
	public TextView mTvAddress;
	@ViewById(R.id.tv_price)
	public TextView mTvPrice;
	@ViewById(R.id.tv_time)
	public TextView mTvTime;
	@ViewById(R.id.tv_sex)
	public TextView mTvSex;
	@ViewById(R.id.icon_sex)
	public ImageView mImgSex;
	@ViewById(R.id.tv_desc)
	public TextView mTv_desc;
	@ViewById(R.id.tv_freetime)
	public TextView mTvFreeTime;
	@ViewById(R.id.ly_online)
	public LinearLayout mLyLine;
	@ViewById(R.id.bar_info)
	public LinearLayout mLyInfoScene;
	@ViewById(R.id.layout_photos)
	public GridLayout mLayoutPhotos;

	private DisplayMetrics dm;
	private int padding;
	private int margin;
	/**
	 * Constellation names from the resource array; only indices 1 to 12 are matched against the
	 * listing's constellation, so the array needs at least 13 entries.
	 */
	private String[] arrsign;
	/**
	 * Chat user name of the poster, filled by the response and passed to ChatActivity_; null until
	 * then.
	 */
	private String emUserName;
	/**
	 * Written by both parse methods on the networkTask thread; together with ypheight it holds
	 * only the most recently parsed image size.
	 */
	private int ypwidth;
	private int ypheight;
	/**
	 * Image URLs of the listing, set in the response and read again by networkTask and handler,
	 * whose arrays and loops line up with this list by index.
	 */
	private List<String> images;
	/**
	 * Share thumbnail set by myHandler once getWxImgTask succeeds; both share options do nothing
	 * while it is null.
	 */
	private Bitmap bitmap;
	/**
	 * First image URL or null; downloaded by getWxImgTask and forwarded to the order screen.
	 */
	private String valuePhoto;

	// 聊天功能实例化
	private NightClubIMApiV1 imApiV1;

	@StringRes(R.string.text_share_title)
	protected String shareTitle;
	@StringRes(R.string.text_share_content)
	protected String shareContent;

	/**
	 * Poster's user id, used by clickHead to choose between the own profile screen and the
	 * other-user screen.
	 */
	private int id;
	private String valueName;
	private String valueType;
	/**
	 * 1 for a male poster, 2 for a female one, left unchanged for any other sex value; it picks
	 * the share title and goes to the order screen.
	 */
	private int valueSex;
	private String valueWhat;
	private String valuePrice;
	private String valueTime;
	private String valueHead;
	private String valueDes;
	private int valueServiceId;
	private int userId;

	/**
	 * Adds the up arrow and a share icon whose clicks go to shareListener.
	 */
	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		showActionBarLeftAsUp();
		showActionBarRightImage(R.drawable.icon_share, shareListener);
	}

	/**
	 * Runs after extras are injected but before views are bound, so only non-view state is set up
	 * here: the API client, screen metrics, spacing and the constellation names.
	 */
	@AfterInject
	protected void initAfterInject() {
		serviceApiV3 = getApi(NightClubServiceApiV3.class);
		app = AppManager.getInstance();

		dm = getResources().getDisplayMetrics();
		padding = getResources().getDimensionPixelSize(R.dimen.main_hibar_padding_img);
		margin = getResources().getDimensionPixelSize(R.dimen.main_hibar_item_img_margin_vertical_img);
		arrsign = getResources().getStringArray(R.array.nineclock_starsign_selector);

		ypwidth = 0;
		ypheight = 0;// 这两个参数都是根据网络，所以先初始化为0
		images = null;
		isInit = false;
		bitmap = null;
	}

	/**
	 * Hides the whole body and shows the progress dialog; the body becomes visible again only when
	 * responseListener succeeds.
	 */
	@AfterViews
	protected void initAfterViews() {
		mFullLy.setVisibility(View.INVISIBLE);

		dialog = new CustomProgressDialog(this, "正在加载中...", R.anim.frame2);
		dialog.show();

		// The second argument is passed as null; the result arrives on responseListener or
		// errorListener.
		serviceApiV3.getRentTimeSellDetail(ServiceId, null, responseListener, errorListener);

	}

	private void setTranslucentStatus() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.actionbar_bg);
		getWindow().getDecorView().setFitsSystemWindows(true);
	}

	/**
	 * Fills the page from the listing in a fixed order, then copies the values that later clicks
	 * need and starts the image threads.
	 */
	private OnResponseListener<ResponseEntity<RentTimeItemEntity>> responseListener = new OnResponseListener<ResponseEntity<RentTimeItemEntity>>() {

		@Override
		public void onResponse(ResponseEntity<RentTimeItemEntity> response) {
			// Leaves before any view is touched when canContinue() is false.
			if (!canContinue())
				return;

			RentTimeItemEntity entity = response.getResult();
			id = entity.getUserId();
			mTvNickName.setText(entity.getNickname());
			emUserName = entity.getEmUserName();

			mTvTime.setText(entity.getTime() + "发布");

			userId = entity.getUserId();
			// The info bar is made visible only when the viewer is not the poster; otherwise it
			// keeps its layout visibility.
			if (app.getCurrentUser().getUserId() != userId) {
				mLyInfoScene.setVisibility(View.VISIBLE);
			}

			// The border starts with the girl colour, so a sex value that is neither BOY nor GRIL
			// keeps it and leaves valueSex and the sex images unchanged.
			int borderColorResId = R.color.head_border_gril;

			if (entity.getUserSex() == AppUser.Sex.BOY) {
				borderColorResId = R.color.head_border_boy;

				mBgSex.setImageResource(R.drawable.bg_sex_boy);
				mIconSex.setImageResource(R.drawable.icon_sex_boy_2);
				valueSex = 1;
			} else if (entity.getUserSex() == AppUser.Sex.GRIL) {
				borderColorResId = R.color.head_border_gril;

				mBgSex.setImageResource(R.drawable.bg_sex_girl);
				mIconSex.setImageResource(R.drawable.icon_sex_girl_2);
				valueSex = 2;
			}

			Log.d("d", "+" + entity.getServiceObject());
			if (entity.getServiceObject() != null) {
				// "女" shows a girls-only note with the female icon and "男" a boys-only note with
				// the male icon; any other value leaves both views as laid out.
				if (entity.getServiceObject().equals("女")) {
					mTvSex.setText("只限女生");
					mImgSex.setImageResource(R.drawable.icon_female);
				} else if (entity.getServiceObject().equals("男")) {
					mTvSex.setText("只限男生");
					mImgSex.setImageResource(R.drawable.icon_male);
				}
			}

			ImgHead.setBorderColor(getResources().getColor(borderColorResId));
			// The default head is set first so it stays when the photo URL is empty and fills the
			// view while the loader fetches the photo.
			ImgHead.setImageResource(R.drawable.default_head);
			if (!TextUtils.isEmpty(entity.getPhotourl())) {
				ImageLoader.getInstance().displayImage(entity.getPhotourl(), ImgHead);
			}

			// Levels 0 to 7 each have their own icon; any other level shows the level 0 icon.
			switch (entity.getLv()) {
			case 0:
				mLv.setImageResource(R.drawable.icon_lv_0);
				break;
			case 1:
				mLv.setImageResource(R.drawable.icon_lv_1);
				break;
			case 2:
				mLv.setImageResource(R.drawable.icon_lv_2);
				break;
			case 3:
				mLv.setImageResource(R.drawable.icon_lv_3);
				break;
			case 4:
				mLv.setImageResource(R.drawable.icon_lv_4);
				break;
			case 5:
				mLv.setImageResource(R.drawable.icon_lv_5);
				break;
			case 6:
				mLv.setImageResource(R.drawable.icon_lv_6);
				break;
			case 7:
				mLv.setImageResource(R.drawable.icon_lv_7);
				break;
			default:
				mLv.setImageResource(R.drawable.icon_lv_0);
				break;

			}

			String starsign = entity.getConstellation();
			int star = 1;
			// Compares only indices 1 to 12 and keeps the first match; with no match star stays 1,
			// the Aries icon. For example a constellation equal to arrsign[5] gives 5 and the Leo
			// icon.
			for (int signIndex = 1; signIndex < 13; signIndex++) {
				if (starsign.equals(arrsign[signIndex])) {
					star = signIndex;
					break;
				}
			}
			switch (star) {
			case 0:
				mStar.setImageResource(R.drawable.icon_star_aries);
				break;
			case 1:
				mStar.setImageResource(R.drawable.icon_star_aries);
				break;
			case 2:
				mStar.setImageResource(R.drawable.icon_star_taurus);
				break;
			case 3:
				mStar.setImageResource(R.drawable.icon_star_gemini);
				break;
			case 4:
				mStar.setImageResource(R.drawable.icon_star_cancer);
				break;
			case 5:
				mStar.setImageResource(R.drawable.icon_star_leo);
				break;
			case 6:
				mStar.setImageResource(R.drawable.icon_star_virgo);
				break;
			case 7:
				mStar.setImageResource(R.drawable.icon_star_libra);
				break;
			case 8:
				mStar.setImageResource(R.drawable.icon_star_scorpio);
				break;
			case 9:
				mStar.setImageResource(R.drawable.icon_star_sagittarius);
				break;
			case 10:
				mStar.setImageResource(R.drawable.icon_star_capricorn);
				break;
			case 11:
				mStar.setImageResource(R.drawable.icon_star_aquarius);
				break;
			case 12:
				mStar.setImageResource(R.drawable.icon_star_pisces);
				break;
			default:
				mStar.setImageResource(R.drawable.icon_star_aries);
				break;
			}

			// 0 hides the VIP mark; any other value shows it.
			if (entity.getVip() == 0) {
				mVip.setVisibility(View.GONE);
			} else {
				mVip.setVisibility(View.VISIBLE);
			}

			// The start point is the app's stored location, if there is one.
			AppLocation loc = AppManager.getInstance().getAppLocation();
			LatLng start = null;
			if (loc != null) {
				start = new LatLng(loc.getLatitude(), loc.getLontitude());
			}
			LatLng end = null;
			// The end point is set only when both coordinates are present and neither is exactly
			// 0.0, so a listing at 0.0 on either axis shows "未知".
			if (entity.getLatitude() != null && entity.getLongitude() != null) {
				if(entity.getLatitude() != 0.0 && entity.getLongitude() != 0.0){
					end = new LatLng(entity.getLatitude(), entity.getLongitude());
					}
			}
			Log.d("d", "距离：" + start + ":" + end);
			// 计算出的 meter 单位不知道是否有误，看起来像 m 单位。
			String distance = "未知";
			// A latitude exactly equal to Double.MIN_VALUE gives "未知" before the points are
			// checked; otherwise a missing start or end point also leaves "未知".
			if (entity.getLatitude() != null && entity.getLatitude() == Double.MIN_VALUE) {
				distance = "未知";
			} else if (start != null && end != null) {
				double metres = DistanceUtil.getDistance(start, end);
				// Worked values, taking the distance as metres as the comment above does: 250000 gives
				// 2.5, above 1, so "250 km". 5 gives 0.005, below 0.01, so "0.01 km". 1234 gives
				// "1.23 km".
				if (metres / 100000 > 1.0) {
					distance = String.format("%.0f km", metres / 1000);
				} else if (metres / 1000 < 0.01) {
					distance = "0.01 km";
				} else {
					distance = String.format("%.2f km", metres / 1000);
				}
			}

			mTvdistance.setText("相距" + distance);

			mAge.setText("" + entity.getAge());
			mTvPrice.setText(entity.getPrice());
			Log.d("d", "值：" + entity.getServiceType().toString());
			// For "线下" listings the address line shows the meeting address and the online marker
			// is hidden with INVISIBLE, which keeps its space; every other type shows "线上" and
			// keeps the marker.
			if (entity.getServiceType().toString().equals("线下")) {
				mTvAddress.setText("约会地址：" + entity.getAddress());

				mLyLine.setVisibility(View.INVISIBLE);
			} else {
				mTvAddress.setText("线上");
			}

			Date date = new Date();
			SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
			dateFm.format(date);
			Log.d("d", "周几" + Util.getWeekOfDate(date));
			// The weekday string from Util.getWeekOfDate must parse as an integer. MonAndSunDay is
			// read as seven three-character groups: weeks 1 to 6 take the groups starting at 0, 3,
			// 6, 9, 12 and 15, and week 0 takes the last one at 18 to 21, so the string needs at
			// least 21 characters. A group of "000" sets the not-free-today text; any other group
			// leaves the layout's text. For example week 3 checks characters 6 to 9.
			int week = Integer.parseInt(Util.getWeekOfDate(date));
			switch (week) {
			case 0:
				if ((entity.getMonAndSunDay()).substring(18, 21).equals("000")) {
					mTvFreeTime.setText("今天没空");
				}
				break;
			case 1:
				if ((entity.getMonAndSunDay()).substring(0, 3).equals("000")) {
					mTvFreeTime.setText("今天没空");
				}
				break;
			case 2:
				if ((entity.getMonAndSunDay()).substring(3, 6).equals("000")) {
					mTvFreeTime.setText("今天没空");
				}
				break;
			case 3:
				if ((entity.getMonAndSunDay()).substring(6, 9).equals("000")) {
					mTvFreeTime.setText("今天没空");
				}
				break;
			case 4: 
				if ((entity.getMonAndSunDay()).substring(9, 12).equals("000")) {
					mTvFreeTime.setText("今天没空");
				}
				break;
			case 5:
				if ((entity.getMonAndSunDay()).substring(12, 15).equals("000")) {
					mTvFreeTime.setText("今天没空");
				}
				break;
			case 6:
				if ((entity.getMonAndSunDay()).substring(15, 18).equals("000")) {
					mTvFreeTime.setText("今天没空");
				}
				break;

			default:
				break;
			}

			mTv_desc.setText(entity.getDescribe());

			// Shown only now, after every view above has its value, and the progress dialog goes
			// away with it.
			mFullLy.setVisibility(View.VISIBLE);// 在ui线程初始化之后再显示
			dialog.dismiss();

			// These copies feed clickAppontment and the share dialog; before a response arrives
			// they are null or 0.
			valueServiceId = entity.getId();
			valueName = entity.getNickname();
			valueType = entity.getServiceType();
			valueWhat = entity.getClassName();
			valuePrice = entity.getPrice();
			valueTime = entity.getMonAndSunDay();
			valueHead = entity.getPhotourl();
			valueDes = entity.getDescribe();

			/*------------------------- 图片加载 -------------------------*/

			mLayoutPhotos.removeAllViews();
			// Old photos are removed first so the grid holds only this listing's images.
			images = entity.getImages();
			valuePhoto = (images == null || images.isEmpty()) ? null : images.get(0);
			// Both threads start only for a non-empty list, so getWxImgTask never sees a null
			// valuePhoto; the two run independently and may finish in either order.
			if (images == null || images.isEmpty()) {
				mLayoutPhotos.setVisibility(View.GONE);
			} else {
				new Thread(networkTask).start();
				new Thread(getWxImgTask).start();
				mLayoutPhotos.setVisibility(View.VISIBLE);

			}

			// The deal count comes from the OrderNum extra, not from the response.
			mTvBill.setText("共成交" + OrderNum + "笔");
		}

	};
	/**
	 * Deal count passed in by the caller and shown in the bill line once the response arrives.
	 */
	@Extra 
	protected  int OrderNum;
	private boolean isInit;

	/**
	 * Only dismisses the dialog and toasts the reason, so the body hidden in initAfterViews stays
	 * invisible.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException error) {
			dialog.dismiss();
			String text = LegolasHelper.getErrorReason(error);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Created during activity construction on the main thread, so its messages run there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// Both arrays are index-aligned with images and come from the single message
			// networkTask sends.
			int[] anArrayWight = data.getIntArray("valueWight");
			int[] anArrayHeight = data.getIntArray("valueHeight");
			Log.d("d", "图片数组子线程：" + images.size() + anArrayWight[0]);
			// Each image gets a placeholder view sized before loading starts, so the grid has its
			// final layout while pictures arrive.
			for (int i = 0; i < images.size(); i++) {
				ImageView mImg = new ImageView(getBaseContext());
				mImg.setImageResource(R.drawable.default_image);
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
				lp.rightMargin = margin;
				lp.leftMargin = margin;
				lp.bottomMargin = margin;

				int column = mLayoutPhotos.getColumnCount();
				// getWidth returns the screen width less one margin on each side, whatever column
				// count is passed.
				lp.width = getWidth(column + 1);// 注意这里，getWidth(column+1)
				Log.d("d", "宽高比" + (float) getWidth(column + 1) * (float) anArrayHeight[i] / anArrayWight[i] + ":" + (float) anArrayHeight[i] / anArrayWight[i]);
				Log.d("d", "高度：" + Math.round((float) getWidth(column + 1) * anArrayHeight[i] / anArrayWight[i]));
				// The height keeps the image's aspect ratio: with a width of 1040 px and an image
				// reported as 800 by 600, round(1040 * 600 / 800) gives 780.
				lp.height = Math.round((float) getWidth(column + 1) * anArrayHeight[i] / anArrayWight[i]);

				mLayoutPhotos.addView(mImg, lp);
				Log.d("d", "Img:" + images.get(i));
				// The last eight characters of the URL are dropped, giving the same base URL
				// networkTask queried, so picture and size match at index i.
				ImageLoader.getInstance().displayImage(images.get(i).substring(0, images.get(i).length() - 8), mImg);
			}
		}
	};
	/**
	 * Runs on its own thread because it does blocking network reads; it fetches each size in turn
	 * and posts once to handler after all are done.
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {

			// 在这里进行 http request.网络请求相关操作
			Message msg = new Message();
			Bundle data = new Bundle();

			// Sized to the image count. Each slot
			// is filled from "<base>!Imgwidth", and a failed fetch or parse leaves 0 there.
			String[] results = new String[images.size()];
			int[] widthList = new int[images.size()];
			int[] heightList = new int[images.size()];
			for (int i = 0; i < images.size(); i++) {
				results[i] = loadJson(images.get(i).substring(0, images.get(i).length() - 8) + "!Imgwidth");
				widthList[i] = parseImageWidth(results[i]);
				heightList[i] = parseImageHeight(results[i]);
				Log.d("d", "数组：" + widthList[i] + heightList[i] + results[i] + parseImageWidth(results[i]) + parseImageHeight(results[i]));
			}
			data.putIntArray("valueWight", widthList);
			data.putIntArray("valueHeight", heightList);
			msg.setData(data);
			// Hands the arrays to the main thread, where handler builds the views.
			handler.sendMessage(msg);
		}

	};
	/**
	 * Message codes for myHandler; only MSG_SUCCESS is acted on.
	 */
	private static final int MSG_SUCCESS = 0;// 获取图片成功的标识
	private static final int MSG_FAILURE = 1;// 获取图片失败的标识
	/**
	 * Stores the decoded bitmap on success; MSG_FAILURE is ignored, so bitmap stays null and
	 * sharing sends nothing.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				bitmap = (Bitmap) msg.obj;
				break;
			}
		}
	};

	/**
	 * Downloads valuePhoto on a background thread and decodes it into the share thumbnail.
	 */
	Runnable getWxImgTask = new Runnable() {

		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(valuePhoto);
			HttpResponse httpResponse;
			Bitmap decoded;
			try {
				httpResponse = client.execute(request);
				// BitmapFactory.decodeStream returns null for data it cannot decode, and that null
				// is still posted as a success.
				decoded = BitmapFactory.decodeStream(httpResponse.getEntity().getContent());
			} catch (Exception e) {
				// 发送失败的消息
				myHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				return;
			} finally {
				// The connection manager is shut down on both paths; the stream has already been
				// decoded when this runs.
				client.getConnectionManager().shutdown();
			}
			// 发送成功的消息
			myHandler.obtainMessage(MSG_SUCCESS, decoded).sendToTarget();
		}
	};

	/**
	 * With a 1080 px screen and a margin of 20 it returns 1040; the width split by columns appears
	 * only in the log.
	 */
	private int getWidth(int columnCount) {
		int width = dm.widthPixels;
		int w = width - margin * 2;
		Log.d("d", "d" + width + "w:" + w + ":" + (w - (columnCount - 1) * margin) / columnCount);
		return w;

	}

	/**
	 * Lines are joined without separators. On any I/O or URL error it returns whatever was read so
	 * far, possibly "", which parseImageWidth then turns into 0.
	 */
	public static String loadJson(String url) {
		StringBuilder json = new StringBuilder();
		BufferedReader bufferReader = null;
		try {
			URL urlObject = new URL(url);
			URLConnection uc = urlObject.openConnection();
			bufferReader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String inputLine = null;
			while ((inputLine = bufferReader.readLine()) != null) {
				json.append(inputLine);
			}
			bufferReader.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json.toString();

	}

	/**
	 * Parses the JSON and writes both size fields, returning the width; text without a valid
	 * integer "width" and "height", including "", gives 0.
	 */
	private int parseImageWidth(String strResult) {
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			ypwidth = jsonObj.getInt("width");
			ypheight = jsonObj.getInt("height");
			Log.d("d", "width:" + ypwidth + ":" + ypheight);
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
			return 0;
		}
		return ypwidth;
	}

	/**
	 * Parses the same text again for the height alone; invalid JSON or a missing "height" gives 0.
	 */
	private int parseImageHeight(String strResult) {
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			ypheight = jsonObj.getInt("height");
			Log.d("d", "width:" + ypwidth + ":" + ypheight);
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
			return 0;
		}

		return ypheight;
	}

	private void share() {
		if (bitmap != null) {
			ImgHead.setImageBitmap(bitmap);
		}

		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.nightclub-share.example/downwx.html?id=" + AppManager.getInstance().getCurrentUser().getInvitecode();
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage wxmsg = new WXMediaMessage(webpage);
		wxmsg.title = "夜生活有我必嗨，夜嗨，一起嗨！";
		wxmsg.description = getResources().getString(R.string.description_wx_share);
		wxmsg.setThumbImage(bitmap);
		// 创建一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxmsg;
		// 调用api接口发送数据到微信
		req.scene = 0;
		AppApplication.api.sendReq(req);
	}

	/**
	 * Needs a logged-in user; opens a single chat with the poster's chat user name, which is null
	 * if the response has not arrived.
	 */
	@Click(R.id.tv_addFriend)
	protected void clickAddFriend() {
		if (app.hasLoginedUser()) {
			Intent intent = new Intent(RentTimeSellDetailsActivity.this, ChatActivity_.class);
			intent.putExtra("chatType", ChatActivity.CHAT_TYPE_SINGLE);
			intent.putExtra("toEMUsername", emUserName);
			startActivity(intent);
		} else {
			showBaseToast("请先登录",Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Forwards the copied listing values to the order screen with no login check; before the
	 * response they are null or 0.
	 */
	@Click(R.id.tv_appointment)
	protected void clickAppontment() {
		Intent intent = new Intent(this, RentTimeSellOrder_.class);
		intent.putExtra("valueName", valueName);
		intent.putExtra("valueType", valueType);
		intent.putExtra("valueWhat", valueWhat);
		intent.putExtra("valuePrice", valuePrice);
		intent.putExtra("valueTime", valueTime);

		intent.putExtra("valueSex", valueSex);
		intent.putExtra("valuePhoto", valuePhoto);
		intent.putExtra("valueHead", valueHead);
		intent.putExtra("valueServiceId", valueServiceId);
		startActivity(intent);
	}

	@Click(R.id.tv_report)
	protected void clickReport() {
		showDialog();
	}

	/**
	 * Confirmation for reporting the service; the confirm button only shows "已举报" and closes the
	 * dialog.
	 */
	private void showDialog() {
		// 创建自定义对话框
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() comes before the window is configured so the custom layout set next replaces the
		// dialog's default content.
		dialog.show();

		// 得到对话框的窗口.
		Window window = dialog.getWindow();
		// 设置对话框的内容样式
		window.setContentView(R.layout.commondialog);
		// 设置对话框显示的位置
		window.setGravity(Gravity.CENTER);
		// 设置宽高
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置动画
		window.setWindowAnimations(R.style.AnimTop);

		Button btCancel = (Button) window.findViewById(R.id.bt_cancel);
		Button btConfirm = (Button) window.findViewById(R.id.bt_confirm);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
		tvContent.setText("确定要举报此服务吗？");

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		btConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBaseToast("已举报",Toast.LENGTH_SHORT);
				dialog.cancel();
			}
		});

		tvContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Opens the share dialog only when the WeChat client is installed; otherwise a toast says so.
	 */
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!AppApplication.api.isWXAppInstalled()) {
				Toast.makeText(RentTimeSellDetailsActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {
				shareDialog();
			}
		}
	};

	/**
	 * Bottom sheet offering to share this listing's page to WeChat moments or to a WeChat chat.
	 */
	private void shareDialog() {
		// 创建自定义对话框
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		// 得到对话框的窗口.
		Window window = dialog.getWindow();
		// 设置对话框的内容样式
		window.setContentView(R.layout.alertdialogbottom_wx_share);
		// 设置对话框显示的位置
		window.setGravity(Gravity.BOTTOM);
		// 设置宽高
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置动画
		window.setWindowAnimations(R.style.AnimBottom);

		LinearLayout cancel = (LinearLayout) window.findViewById(R.id.ly_cancel);
		LinearLayout ly_fc = (LinearLayout) window.findViewById(R.id.ly_friend_circle);
		LinearLayout ly_friend = (LinearLayout) window.findViewById(R.id.ly_friend);

		ly_fc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends only once the thumbnail exists; without it the dialog just closes. Scene 1
				// posts to the WeChat moments timeline.
				if (bitmap != null) {
					// 初始化一个WXWebpageObject对象
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = "http://manage.nightclub-share.example/Web/Share?id=" + valueServiceId;
					// 用WXWebpageObject对象初始化一个WXMediaMessage对象
					WXMediaMessage wxmsg = new WXMediaMessage(webpage);
					// valueSex 1 picks the handsome-man title; 2, 0 or any other value picks the
					// beauty title.
					if (valueSex == 1) {
						wxmsg.title = "有帅哥在夜嗨等你，约吗？";
					} else {
						wxmsg.title = "有美女在夜嗨等你，约吗？";
					}
					wxmsg.description = valueDes;
					wxmsg.setThumbImage(bitmap);
					// 创建一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = wxmsg;
					// 调用api接口发送数据到微信
					req.scene = 1;
					AppApplication.api.sendReq(req);
				}
				dialog.cancel();

			}
		});

		ly_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the moments option but with scene 0, which sends to a WeChat chat.
				if (bitmap != null) {
					// 初始化一个WXWebpageObject对象
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = "http://manage.nightclub-share.example/Web/Share?id=" + valueServiceId;
					// 用WXWebpageObject对象初始化一个WXMediaMessage对象
					WXMediaMessage wxmsg = new WXMediaMessage(webpage);
					if (valueSex == 1) {
						wxmsg.title = "有帅哥在夜嗨等你，约吗？";
					} else {
						wxmsg.title = "有美女在夜嗨等你，约吗？";
					}
					wxmsg.description = valueDes;
					wxmsg.setThumbImage(bitmap);
					// 创建一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = wxmsg;
					// 调用api接口发送数据到微信
					req.scene = 0;
					AppApplication.api.sendReq(req);
				}
				dialog.cancel();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消
				dialog.cancel();
			}
		});

	}

	@Click(R.id.ly_user_headImage)
	protected void clickHead() {
		if (app.hasLoginedUser()) {
			// The poster id widened to long; the own profile screen opens when it equals the
			// current user, otherwise the other-user screen, each receiving it as "inviteUserId".
			long userid = id;
			if (app.getCurrentUser().getUserId() == userid) {
				Intent intent = new Intent(this, MyPersonCenterActivity_.class);
				intent.putExtra("inviteUserId", userid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, PersonalCenterActivity_.class);
				intent.putExtra("inviteUserId", userid);
				startActivity(intent);
			}
		} else {
			showBaseToast("请先登录",Toast.LENGTH_SHORT);
		}

	}

}
