/*
 * Shows a user's profile screen for the user id passed in as inviteUserId. Once views are bound it
 * sends two requests. The V2 response fills the photo lists and rebuilds the photo grid. The V3
 * response fills the text fields, sex styling, up to three feed thumbnails, car, last-active time
 * and distance. Editing (photo add, set-head and delete dialog, birthday and job pickers) runs
 * only when isAppUser and isEdit are both true. Saving goes uploadAndPushPersonal, then the upload
 * listeners, then pushPersonal, then personalUpdate. The grid's child order must match imgurlarr,
 * which holds the server URLs first and the newly picked local paths after them.
 */
package com.solnorel.android.nightclub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.personcenter.PersonCenterForTocOther_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.DateHelper;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.PersonalCenterEntity;
import com.solnorel.android.nightclub.webapi.entity.PersonalCenterEntityV3;
import com.solnorel.android.nightclub.webapi.entity.UserInfoEntity;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.PushPersonalForm;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.android.nightclub.widget.JobPicker;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.android.nightclub.widget.roundimage.RoundedImageView;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_personal_center)
public class PersonalCenterActivity extends BaseAppActivity {

	private static Logger logger = LoggerFactory
			.getLogger(PersonalCenterActivity.class);

	@Extra
	protected String nickName;

	/**
	 * Profile owner's id; sent to both profile requests and to addContact, and compared with the
	 * logged-in user's id to decide whether sex styling and the photo grid are built.
	 */
	@Extra
	protected long inviteUserId;

	@Extra
	protected String type;

	/**
	 * Overwritten with the V3 response's userId and passed on by clickPersonTrends.
	 */
	@Extra
	protected long hisUserId;

	@Extra
	protected String haunt;

	@ViewById(R.id.img_head)
	protected CircleImageView mCimgHead;
	@ViewById(R.id.my_img_head)
	protected ImageView mCimgHeadMy;
	@ViewById(R.id.img_sex)
	protected ImageView mIvSex;
	@ViewById(R.id.tv_age)
	protected TextView mTvAge;
	@ViewById(R.id.tv_star)
	protected TextView mTvStar;
	@ViewById(R.id.img_sex_age_bg)
	protected ImageView mSexAgeBg;
	@ViewById(R.id.tv_hicode)
	protected TextView mTvHiCode;
	@ViewById(R.id.tv_distance)
	protected TextView mTvDistance;
	/**
	 * Bound to the same view id as mTvSign below, so both fields refer to the one signature view.
	 */
	@ViewById(R.id.tv_personal_sign)
	protected EditText mPersonalSign;
	@ViewById(R.id.tv_personal_sign)
	protected TextView mTvSign;
	@ViewById(R.id.tv_personal_sex)
	protected TextView mTvSex;
	@ViewById(R.id.tv_personal_birthday)
	protected TextView mTvBirthday;
	@ViewById(R.id.icon_birthday_right_sign)
	protected ImageView mBirthdayRightSign;
	@ViewById(R.id.tv_personal_city)
	protected EditText mTvCity;
	@ViewById(R.id.icon_city_right_sign)
	protected ImageView mCityRightSign;
	@ViewById(R.id.tv_personal_job)
	protected TextView mTvJob;
	@ViewById(R.id.icon_personal_right_job)
	protected ImageView mJobRightSign;
	@ViewById(R.id.tv_personal_car)
	protected TextView mTvCar;
	@ViewById(R.id.icon_personal_right_car)
	protected ImageView mCarRightSign;
	@ViewById(R.id.icon_personal_car)
	protected ImageView mIvCar;
	@ViewById(R.id.tv_personal_nickname)
	protected EditText mTvNickname;
	@ViewById(R.id.icon_personal_right_sign)
	protected ImageView mPersonalRightSign;
	@ViewById(R.id.icon_personal_right_nickname)
	protected ImageView mNicknameRightSign;
	/**
	 * Photo grid; its first imgurlarr.size() children mirror imgurlarr by index, and an add tile
	 * may follow them when there are fewer than 8 photos.
	 */
	@ViewById(R.id.layout_photos)
	protected GridLayout mLayoutPhotos;

	@ViewById(R.id.img_dynamic_one)
	protected ImageView mDynamicOne;
	@ViewById(R.id.img_dynamic_two)
	protected ImageView mDynamicTwo;
	@ViewById(R.id.img_dynamic_three)
	protected ImageView mDynamicThree;
	@ViewById(R.id.layout_myphotoalbum)
	protected LinearLayout mLayoutPhotoAlbum;
	@ViewById(R.id.othercenter_pc_head_name)
	protected LinearLayout mOtherLayoutHeadAndName;
	@ViewById(R.id.mycenter_pc_head_name)
	protected RelativeLayout mLayoutHeadAndName;
	@ViewById(R.id.personal_center_bottom)
	protected LinearLayout mCenterBottom;
	@ViewById(R.id.mypersonal_center_bottom)
	protected LinearLayout myCenterBottom;

	@ViewById(R.id.layout_chat)
	protected LinearLayout mLayoutChat;
	@ViewById(R.id.layout_addfriend)
	protected LinearLayout mLayoutAddFriend;
	@ViewById(R.id.layout_addblack)
	protected LinearLayout mLayoutAddBlack;
	@ViewById(R.id.layout_job)
	protected LinearLayout mJob;
	@ViewById(R.id.ly_nickname)
	protected LinearLayout mLayoutnickname;
	@ViewById(R.id.layout_carcheck)
	protected LinearLayout mCheckCar;

	// 主页数据
	private NightClubServiceApiV2 mServiceApiV2;

	/**
	 * Used only for the add-friend request.
	 */
	private NightClubIMApiV1 serviceApiV1;
	private AppManager app;
	/**
	 * Together with margin, feeds getWidth to size each square grid cell.
	 */
	private int padding;
	private int margin;

	// 二进制图片数据
	private ArrayList<File> filearr;
	/**
	 * Every photo shown in the grid, in grid order: server URLs first, then local file paths added
	 * by the photo selector; capped at 8 by resultSelectorThird.
	 */
	private ArrayList<String> imgurlarr;
	/**
	 * Server URLs of photos, indexed by isHeadImg when saving; grows as uploads succeed.
	 */
	private ArrayList<String> uploadArr;
	/**
	 * Enables the edit-only handlers; flipped after each successful save.
	 */
	private boolean isEdit = false;
	/**
	 * Set by any edit, including the TextChange handlers; cleared after loading and after saving.
	 */
	private boolean isChange = false;
	private boolean isAppUser = false;
	/**
	 * Index of the head image within uploadArr; starts from the server's value and is shifted when
	 * an earlier photo is deleted.
	 */
	private int isHeadImg;
	private UpyunFormApi formApi;

	/**
	 * Count of leading imgurlarr entries that came from the server; reloadPhotos loads those with
	 * ImageLoader and decodes the rest from local files.
	 */
	private int uploadNum;
	/**
	 * Count of imgurlarr entries that already have a URL in uploadArr; a save is sent once it
	 * reaches imgurlarr.size().
	 */
	private int uploadNum2;
	private Bitmap bmp;
	private DisplayMetrics dm;
	// 职业选择
	private JobPicker jobPicker;
	private String jobName;

	// 生日选择
	private Calendar calendar = Calendar.getInstance(Locale.CHINA);

	/**
	 * Same pattern for parsing the birthday text and for formatting a picked date, so the two
	 * round-trip.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Created on first use in clickBirthday and reused after that.
	 */
	private DatePickerDialog datePickerDialog;

	// 上传或者更改等操作用到的数据
	private StringBuffer uploadUrl;
	/**
	 * Defaults to 1 and is replaced by the V3 response.
	 */
	private int sex;
	/**
	 * OAuth token when a user is logged in, otherwise an empty string; sent with the V3 request.
	 */
	private String token;
	private NightClubIMApiV1 IMApiV1;
	private NightClubServiceApiV3 v3api;
	/**
	 * Cast from the app location's doubles; 0 and 0 when nobody is logged in.
	 */
	private float latitude;
	private float longitude;
	/**
	 * Chat target passed to ChatActivity; null until the V3 response arrives.
	 */
	private String emUserName;
	/**
	 * Overwritten with the profile description by the V3 response.
	 */
	@Extra
	protected String thumbPrint;
	@ViewById(R.id.tv_number)
	protected TextView mTocNum;
	@ViewById(R.id.time)
	protected TextView mTvtime;
	/**
	 * Last-active timestamp as text; must parse as a long.
	 */
	private String Time;

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {

	}

	/**
	 * Runs after injection but before views are bound, so the lists and the StringBuffer exist
	 * before any request is sent from initAfterViews.
	 */
	@AfterInject
	protected void initAfterInject() {

		logger.debug("initAfterInject");
		uploadUrl = new StringBuffer();
		app = AppManager.getInstance();
		dm = getResources().getDisplayMetrics();
		padding = getResources().getDimensionPixelSize(
				R.dimen.main_hibar_padding);
		margin = getResources().getDimensionPixelSize(
				R.dimen.push_topic_item_margin_vertical);
		filearr = new ArrayList<File>();
		imgurlarr = new ArrayList<String>();
		uploadArr = new ArrayList<String>();
		uploadNum = 0;
		isHeadImg = 0;
		sex = 1;
		token = null;

	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		// The API objects are taken here rather than in initAfterInject, so they exist from this
		// point on.
		formApi = getApi(UpyunFormApi.class);
		serviceApiV1 = getApi(NightClubIMApiV1.class);
		mServiceApiV2 = getApi(NightClubServiceApiV2.class);
		v3api = getApi(NightClubServiceApiV3.class);
		showActionBarLeftAsUp();

		// 数据请求...
		isAppUser = false;
		// Shows the bottom bar for viewing someone else and hides the header layout; the V2
		// listener shows the header again when there are no photos.
		mCenterBottom.setVisibility(View.VISIBLE);
		mLayoutHeadAndName.setVisibility(View.GONE);
		// V2 profile request: its response feeds the photo lists and the grid through
		// responseListener.
		mServiceApiV2.getPersonalCenter(inviteUserId, null, responseListener,
				errorListener);

		// With a login, the token and current coordinates go with the V3 request; otherwise an
		// empty token and 0, 0 are sent.
		if (AppManager.getInstance().hasLoginedUser()) {
			token = app.getCurrentUser().getOauthToken();
			latitude = (float) AppManager.getInstance().getAppLocation()
					.getLatitude();
			longitude = (float) AppManager.getInstance().getAppLocation()
					.getLontitude();
		} else {
			token = "";
			latitude = 0;
			longitude = 0;
		}
		Log.d("d", "坐标:" + latitude + longitude);
		Log.d("d", "inviteUserId:" + inviteUserId);
		// V3 profile request; no code here makes it wait for the V2 response, and both share
		// errorListener.
		v3api.getPersonalCenterOther(token, inviteUserId, latitude, longitude,
				null, responseListenerv3, errorListener);
	}

	/**
	 * Makes the status and navigation bars translucent, tints the status bar with actionbar_bg and
	 * makes the decor view fit system windows so content is not drawn under the bars.
	 */
	private void setTranslucentStatus() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.actionbar_bg);//通知栏所需颜色
		getWindow().getDecorView().setFitsSystemWindows(true);

	}

	/**
	 * Sends one form upload per file in filearr, each with its own policy and a signature built
	 * from that policy and the bucket secret; all requests start in the loop and
	 * uploadResponseListener counts completions.
	 */
	private void uploadAndPushPersonal() {
		String mBucketName = UrlManager.getInstance().getUpyunImageBucket();
		String mBucketSecret = UrlManager.getInstance().getUpyunImageSecret();
		for (File file : filearr) {
			PolicyPart policy = new PolicyPart(mBucketName);
			SignaturePart sign = new SignaturePart(policy, mBucketSecret);
			formApi.upload(mBucketName, policy, sign, file,
					uploadRequestListener, uploadResponseListener,
					uploadErrorListener);
		}
	}

	/**
	 * Handles the V2 profile response; canContinue guards every view update.
	 */
	private OnResponseListener<ResponseEntity<PersonalCenterEntity>> responseListener = new OnResponseListener<ResponseEntity<PersonalCenterEntity>>() {

		@Override
		public void onResponse(ResponseEntity<PersonalCenterEntity> response) {

			if (PersonalCenterActivity.this.canContinue()) {
				PersonalCenterEntity entity = response.getResult();
				// Head image index taken from the server.
				isHeadImg = entity.getHeadImageNum();
				mLayoutPhotos.removeAllViews();
				// Appends to the lists rather than replacing them.
				imgurlarr.addAll(entity.getImgArr());
				uploadArr.addAll(entity.getUploadArr());
				// All entries so far are server URLs, so both counters start at the list size and
				// reloadPhotos loads each one with ImageLoader.
				uploadNum = imgurlarr.size();
				uploadNum2 = uploadNum;
				reloadPhotos();
				if (uploadNum == 0) {
					mLayoutHeadAndName.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Fills the read-only profile fields from the V3 response; unlike the V2 listener it does not
	 * check canContinue.
	 */
	private OnResponseListener<ResponseEntity<PersonalCenterEntityV3>> responseListenerv3 = new OnResponseListener<ResponseEntity<PersonalCenterEntityV3>>() {

		@Override
		public void onResponse(ResponseEntity<PersonalCenterEntityV3> response) {
			PersonalCenterEntityV3 entityv3 = response.getResult();

			// Entity中普通数据的显示
			Log.d("d", "str1:");
			emUserName = entityv3.getEmUserName();
			// Appending "" turns the number into text so setText takes a CharSequence rather than
			// a resource id.
			mTvAge.setText(entityv3.getAge()+"");
			mTvStar.setText(entityv3.getStarSign());
			mTvHiCode.setText(entityv3.getHiCode()+"");
			mTvSign.setText(entityv3.getDescription());
			thumbPrint = entityv3.getDescription();
			// Sex 1 is shown as male; any other value as female.
			mTvSex.setText(entityv3.getSex() == 1 ? "男" : "女");
			sex = entityv3.getSex();
			mTvBirthday.setText(entityv3.getBirthday());
			mTvCity.setText(entityv3.getHaunt());
			haunt = entityv3.getHaunt();
			mTvNickname.setText(entityv3.getNickName());
			// Cleared after the nickname, sign and city setText calls, because those fire the
			// TextChange handlers that set isChange.
			isChange = false;
			mTvJob.setText(entityv3.getJob());
			mTocNum.setText(entityv3.getTocNum()+"");
			Time = entityv3.getTimestamp();
			// Long.parseLong throws if the timestamp is null or not numeric.
			String returnTime = DateHelper.getDiffString(Long.parseLong(Time));
			mTvtime.setText(returnTime);
			// 动态图片部分，最多显示三张
			List<String> tocArr = entityv3.getTocPicArr();
			// Shows as many of the three thumbnails as there are pictures, in order; views past
			// the count keep their layout visibility.
			if (tocArr != null) {
				int num = tocArr.size();
				if (num >= 1) {
					mDynamicOne.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(tocArr.get(0),
							mDynamicOne);
				}
				if (num >= 2) {
					mDynamicTwo.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(tocArr.get(1),
							mDynamicTwo);
				}
				if (num >= 3) {
					mDynamicThree.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(tocArr.get(2),
							mDynamicThree);
				}
			}
			String car = entityv3.getCarName();
			// The car image and name are set only for a non-empty car name.
			if (car != null && !car.equals("")) {
				mTvCar.setText(car);
				mIvCar.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						entityv3.getCarPhotoUrl(), mIvCar);
			}
			// 设置标题等部分
			setTitle(entityv3.getNickName());
			// The sex colours and head image are applied only when the profile is not the
			// logged-in user's (or no one is logged in).
			if (!app.hasLoginedUser() || app.getCurrentUser().getUserId() != inviteUserId) {

				// Same rule as the sex text: 1 gives the boy drawables and border colour, anything
				// else the girl ones.
				if (entityv3.getSex() == 1) {
					mSexAgeBg.setImageResource(R.drawable.bg_sex_boy);
					mIvSex.setImageResource(R.drawable.icon_sex_boy_2);
					mCimgHead.setBorderColor(getResources().getColor(
							R.color.boy));
				} else {
					mSexAgeBg.setImageResource(R.drawable.bg_sex_girl);
					mIvSex.setImageResource(R.drawable.icon_sex_girl_2);
					mCimgHead.setBorderColor(getResources().getColor(
							R.color.gril));
				}
				ImageLoader.getInstance().displayImage(
						entityv3.getHeadImageUrl(), mCimgHead);
			}
			// 验证是否是好友部分
			if (entityv3.getIsFriend() && !isAppUser) {
				// For a friend, both the add-friend and add-to-blacklist buttons are hidden.
				mLayoutAddBlack.setVisibility(View.GONE);
				mLayoutAddFriend.setVisibility(View.GONE);
			}
			// 距离部分
			LatLng cent = null;
			LatLng dest = null;
			// Distance starts from the app's current location; a null location leaves cent null.
			AppLocation loc = AppManager.getInstance().getAppLocation();
			if (loc != null) {
				cent = new LatLng(loc.getLatitude(), loc.getLontitude());
			}
			// The destination point is built only when both coordinates are present.
			if (entityv3.getLatitude() != null
					&& entityv3.getLontitude() != null) {
				Log.d("d","经纬度"+entityv3.getLatitude());
				dest = new LatLng(entityv3.getLatitude(), entityv3.getLontitude());
			}
			Log.d("d", "距离："+cent+":"+dest);
			// Stays "未知" when either point is missing.
			String distance = "未知";
			// A latitude equal to Double.MIN_VALUE is treated like a missing one.
			if (entityv3.getLatitude() == null
					|| entityv3.getLatitude() == Double.MIN_VALUE) {
				distance = "未知";
			} else if (cent != null && dest != null) {
				double metres = DistanceUtil.getDistance(cent, dest);
				// In metres. Above 100 km it is shown as whole kilometres (150000 m gives
				// "150 km"). Below 10 m it is shown as "0.01 km". Otherwise it gets two decimals
				// (2346 m gives "2.35 km"). Exactly 100000 m still takes the two-decimal branch
				// and gives "100.00 km".
				if (metres / 1000 / 100 > 1)
					distance = String.format("%.0f km", metres / 1000);
				else if ((metres / 1000) < 0.01)
					distance = "0.01 km";
				else
					distance = String.format("%.2f km", metres / 1000);
			}
			mTvDistance.setText(distance);
			// Kept for clickPersonTrends.
			hisUserId = entityv3.getUserId();
		}
	};

	// 上传图片
	private OnRequestListener uploadRequestListener = new OnRequestListener() {

		// Shows the loading dialog as each upload request starts.
		@Override
		public void onRequest(Request request) {
			if (PersonalCenterActivity.this.canContinue()) {
				showBaseLoadingDialog(null,
						getString(R.string.push_loading_send_image), null);
			}
		}
	};

	/**
	 * A failed upload hides the dialog and shows an error toast.
	 */
	private OnErrorListener uploadErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException exception) {
			if (PersonalCenterActivity.this.canContinue()) {
				hideBaseLoadingDialog();
				logger.error("上传图片出错了.", exception);
				showBaseToast(R.string.push_error_send_image, Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Collects the uploaded URLs and sends the profile once every photo has one. Example: 3 server
	 * photos (uploadNum2 = 3) plus 2 new files make imgurlarr size 5; the first success makes 4,
	 * the second makes 5 and calls pushPersonal with uploadUrl like "u1,u2".
	 */
	private OnResponseListener<UpyunFormEntity> uploadResponseListener = new OnResponseListener<UpyunFormEntity>() {

		@Override
		public void onResponse(UpyunFormEntity result) {
			if (PersonalCenterActivity.this.canContinue()) {
				if (result != null && result.isSuccess()) {
					// A comma goes only between URLs, never before the first.
					if (!TextUtils.isEmpty(uploadUrl)) {
						uploadUrl.append(",");
					}
					uploadNum2++;
					uploadUrl.append(result.getUrl());
					uploadArr.add(result.getUrl());
					if (uploadNum2 >= imgurlarr.size()) {
						hideBaseLoadingDialog();
						pushPersonal(uploadUrl.toString());
					}
				} else {
					hideBaseLoadingDialog();
					logger.error("上传图片出错了.", result);
					showBaseToast(R.string.push_error_send_image,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Builds the update form from the current field texts. The head image URL is uploadArr at
	 * isHeadImg, so that index must be inside uploadArr. The upload URL is the comma list of this
	 * session's new uploads read from uploadUrl.
	 */
	private void pushPersonal(String url) {
		PushPersonalForm ppf = new PushPersonalForm();
		ppf.setHeadImageUrl(uploadArr.get(isHeadImg));
		ppf.setBirthday(mTvBirthday.getText().toString());
		ppf.setDescription(mTvSign.getText().toString().trim());
		ppf.setHaunt(mTvCity.getText().toString().trim());
		ppf.setNickName(mTvNickname.getText().toString().trim());
		ppf.setUploadUrl(uploadUrl.toString());
		ppf.setJob(mTvJob.getText().toString());
		mServiceApiV2.personalUpdate(ppf, pushRequestListener,
				pushResponseListener, pushErrorListener);
	}

	// 保存接口的监听器
	private OnResponseListener<ResponseEntity<UserInfoEntity>> pushResponseListener = new OnResponseListener<ResponseEntity<UserInfoEntity>>() {

		// On success leaves edit mode, shows the constellation and age the server derived, stores
		// the returned user as current and persists it, empties filearr and restores the "编辑"
		// action bar button.
		@Override
		public void onResponse(ResponseEntity<UserInfoEntity> response) {
			if (PersonalCenterActivity.this.canContinue()) {
				hideBaseLoadingDialog();
				if (response != null && response.isSuccess()) {
					// Flipped rather than set to false.
					isEdit = !isEdit;
					isChange = false;
					// Locks the fields again and removes the add tile when there are fewer than 8
					// photos.
					changEdit(false);
					// 修改星座的显示
					mTvStar.setText(response.getResult().getConstellation());
					mTvAge.setText(response.getResult().getAge() + "");

					AppUser user = response.getResult().parseAppUser();
					app.setCurrentUser(user);
					app.saveCurrentUser();

					for (File file : filearr) {
					}
					filearr.clear();
					showActionBarRightText("编辑", btnEditListener);

					showBaseToast("保存成功", Toast.LENGTH_SHORT);
				} else {
					showBaseToast("保存失败", Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Shows the saving dialog when the update request starts.
	 */
	private OnRequestListener pushRequestListener = new OnRequestListener() {

		@Override
		public void onRequest(Request request) {
			if (PersonalCenterActivity.this.canContinue()) {
				showBaseLoadingDialog(null, "正在保存", null);
			}
		}
	};

	/**
	 * A failed update hides the dialog and shows the save-failed toast.
	 */
	private OnErrorListener pushErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException exception) {
			if (PersonalCenterActivity.this.canContinue()) {
				hideBaseLoadingDialog();
				showBaseToast("保存失败", Toast.LENGTH_SHORT);
			}
		}
	};

	// 更新图片的函数
	private void reloadPhotos() {
		// Builds the grid only when viewing another user; for the logged-in user's own id the grid
		// is left untouched.
		if (app.hasLoginedUser() && app.getCurrentUser().getUserId() == inviteUserId) {
		} else {
			// Rebuilds the whole grid from imgurlarr each time, so callers that want an add tile
			// must append it after this call.
			mLayoutPhotos.removeAllViews();
			for (int i = 0; i < imgurlarr.size(); i++) {
				String str = imgurlarr.get(i);

				RoundedImageView mImg = new RoundedImageView(
						PersonalCenterActivity.this);
				mImg.setImageResource(R.drawable.default_image);
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();

				lp.leftMargin = margin;
				lp.bottomMargin = margin;

				// Cell side comes from the grid's column count; see getWidth.
				int column = mLayoutPhotos.getColumnCount();
				// 尝试获得最优的边长
				lp.height = getWidth(column);
				lp.width = getWidth(column);

				mImg.setCornerRadius(R.dimen.personal_center_radius);
				mImg.setScaleType(ImageView.ScaleType.FIT_XY);
				// 如果当前是新加入的图片，那么大小需要调整，如果是已经加载过的图片，那么就不调整
				if (i >= uploadNum) {
					// Recycles any bitmap still held from an earlier decode before decoding the
					// next one.
					if (bmp != null && !bmp.isRecycled()) {
						// 回收并且置为null
						bmp.recycle();
						bmp = null;
					}
					// Entries past uploadNum are local paths, decoded and scaled to the cell size.
					bmp = convertToBitmap(str, getWidth(column),
							getWidth(column));
					mImg.setImageBitmap(bmp);
					// Drops the reference once the view holds the bitmap, so the next iteration's
					// recycle never hits a bitmap that is on screen.
					bmp = null;
					System.gc();
				}
				// The tag lets showImageListener map a tapped view back to its index.
				mImg.setTag(str);
				// 为该添加图片绑定事件监听器
				mImg.setOnClickListener(showImageListener);
				mLayoutPhotos.addView(mImg, lp);
				// Server entries show default_image until ImageLoader finishes loading them.
				if (i < uploadNum) {
					ImageLoader.getInstance().displayImage(str, mImg);
				}
			}
		}
	}

	private View.OnClickListener btnEditListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	// 编辑模式修改
	private void changEdit(boolean isEdit) {
		// The parameter shadows the isEdit field; this method changes only views and never the
		// flag.
		if (isEdit) {
			// 显示相应的右边点击和可编辑状态
			mPersonalSign.setFocusable(true);
			mPersonalSign.setFocusableInTouchMode(true);
			mPersonalSign.setEnabled(true);

			mTvCity.setFocusable(true);
			mTvCity.setFocusableInTouchMode(true);
			mTvCity.setEnabled(true);

			mTvNickname.setFocusable(true);
			mTvNickname.setFocusableInTouchMode(true);
			mTvNickname.setEnabled(true);

			mPersonalRightSign.setVisibility(View.VISIBLE);
			mBirthdayRightSign.setVisibility(View.VISIBLE);
			mCityRightSign.setVisibility(View.VISIBLE);
			mJobRightSign.setVisibility(View.VISIBLE);
			mCarRightSign.setVisibility(View.VISIBLE);
			mNicknameRightSign.setVisibility(View.VISIBLE);

			// 实现编辑模式下点击添加功能
			if (imgurlarr.size() < 8) {
				// Appends the add tile after the photos while there is room for more.
				RoundedImageView mImg = new RoundedImageView(
						PersonalCenterActivity.this);
				mImg.setImageResource(R.drawable.img_personal_add);
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();

				lp.leftMargin = margin;
				lp.bottomMargin = margin;

				int column = mLayoutPhotos.getColumnCount();
				mImg.setCornerRadius(R.dimen.personal_center_radius);
				// 尝试获得最优的边长
				lp.height = getWidth(column);
				lp.width = getWidth(column);
				mImg.setScaleType(ImageView.ScaleType.FIT_XY);
				mImg.setOnClickListener(addImageListener);
				mLayoutPhotos.addView(mImg, lp);
			}

		} else {
			mPersonalSign.setFocusable(false);
			mPersonalSign.setFocusableInTouchMode(false);
			mPersonalSign.setEnabled(false);

			mTvCity.setFocusable(false);
			mTvCity.setFocusableInTouchMode(false);
			mTvCity.setEnabled(false);

			mTvNickname.setFocusable(false);
			mTvNickname.setFocusableInTouchMode(false);
			mTvNickname.setEnabled(false);

			mPersonalRightSign.setVisibility(View.INVISIBLE);
			mBirthdayRightSign.setVisibility(View.INVISIBLE);
			mCityRightSign.setVisibility(View.INVISIBLE);
			mJobRightSign.setVisibility(View.INVISIBLE);
			mCarRightSign.setVisibility(View.INVISIBLE);
			mNicknameRightSign.setVisibility(View.INVISIBLE);

			// 如果图片数组还没有满，末尾有一个添加图标，需要将其删除
			if (imgurlarr.size() < 8) {
				// Removes the child just after the photos, which is the add tile's position when
				// one was appended.
				mLayoutPhotos.removeViewAt(imgurlarr.size());
			}

		}
	}

	// 查看详细的图片
	private View.OnClickListener showImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finds the tapped URL's index in imgurlarr and opens the viewer at that index.
			String subImgUrl = (String) v.getTag();
			for (int i = 0; i < imgurlarr.size(); i++) {
				if (imgurlarr.get(i).equals(subImgUrl)) {
					ViewPhoto(i);
				}
			}
		}
	};

	/**
	 * Opens the set-head and delete dialog for the first matching photo, and only for the app user
	 * in edit mode; return stops after the first match.
	 */
	private View.OnClickListener editOptionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 判断是否可以进入编辑模式
			if (isAppUser && isEdit) {
				// 包括设置头像功能和删除功能
				String subImgUrl = (String) v.getTag();
				for (int i = 0; i < imgurlarr.size(); i++) {
					if (imgurlarr.get(i).equals(subImgUrl)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PersonalCenterActivity.this);
						builder.setItems(R.array.personal_photo_select,
								new photoSelectorListener(i));
						builder.create().show();
						return;
					}
				}
			}
		}
	};

	/**
	 * Handles the photo option dialog: item 0 makes the photo the head image, item 1 deletes it.
	 */
	private class photoSelectorListener implements DialogInterface.OnClickListener {

		/**
		 * Index into imgurlarr captured when the dialog was opened.
		 */
		private int imgUrlNum;

		public photoSelectorListener(int i) {
			imgUrlNum = i;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			isChange = true;
			if (which == 0) {

				// Sets the head index, rebuilds the grid and then re-appends the add tile that
				// reloadPhotos does not create.
				isHeadImg = imgUrlNum;
				reloadPhotos();
				if (imgurlarr.size() < 8) {
					RoundedImageView mImg = new RoundedImageView(
							PersonalCenterActivity.this);
					mImg.setImageResource(R.drawable.img_personal_add);
					GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
					lp.leftMargin = margin;
					lp.bottomMargin = margin;
					int column = mLayoutPhotos.getColumnCount();
					mImg.setCornerRadius(R.dimen.personal_center_radius);
					// 尝试获得最优的边长
					lp.height = getWidth(column);
					lp.width = getWidth(column);
					mImg.setScaleType(ImageView.ScaleType.FIT_XY);
					mImg.setOnClickListener(addImageListener);
					mLayoutPhotos.addView(mImg, lp);
				}
				isChange = true;
				showBaseToast("设置头像成功", Toast.LENGTH_SHORT);
			} else if (which == 1) {
				// The current head photo cannot be deleted.
				if (imgUrlNum == isHeadImg) {
					showBaseToast("头像不能删除", Toast.LENGTH_SHORT);
				} else {
					// Grid child and list entry are removed at the same index, which relies on the
					// grid mirroring imgurlarr.
					mLayoutPhotos.removeViewAt(imgUrlNum);

					imgurlarr.remove(imgUrlNum);
					// Size 7 after a removal means the list was full with no add tile, so one is
					// added now.
					if (imgurlarr.size() == 7) {
						RoundedImageView mImg = new RoundedImageView(
								PersonalCenterActivity.this);
						mImg.setImageResource(R.drawable.img_personal_add);
						GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
						lp.leftMargin = margin;
						lp.bottomMargin = margin;
						int column = mLayoutPhotos.getColumnCount();
						mImg.setCornerRadius(R.dimen.personal_center_radius);
						// 尝试获得最优的边长
						lp.height = getWidth(column);
						lp.width = getWidth(column);
						mImg.setScaleType(ImageView.ScaleType.FIT_XY);
						mImg.setOnClickListener(addImageListener);
						mLayoutPhotos.addView(mImg, lp);
					}
					// Keeps the counters aligned with the shorter list. Example: uploadNum 3,
					// uploadNum2 3, head 2; deleting index 1 gives uploadNum 2, uploadNum2 2,
					// uploadArr loses its entry 1, and head becomes 1.
					if (imgUrlNum < uploadNum) {

						uploadNum--;
					}
					if (imgUrlNum < uploadNum2) {
						uploadArr.remove((imgUrlNum));
						uploadNum2--;
					}
					if (imgUrlNum < isHeadImg) {
						isHeadImg--;
					}
				}
				isChange = true;
			}
		}

	}

	/**
	 * These handlers also fire on programmatic setText, which is why the V3 listener clears
	 * isChange after filling the fields.
	 */
	@TextChange(R.id.tv_personal_nickname)
	protected void changeNickname() {
		isChange = true;
	}

	@TextChange(R.id.tv_personal_sign)
	protected void changeSign() {
		isChange = true;
	}

	@TextChange(R.id.tv_personal_city)
	protected void changeCity() {
		isChange = true;
	}

	/**
	 * Opens the birthday picker at the current birthday, only for the app user in edit mode.
	 */
	@Click(R.id.tv_personal_birthday)
	// 编辑模式下才能生效
	protected void clickBirthday() {
		if (isAppUser && isEdit) {
			String birthday = mTvBirthday.getText().toString().trim();
			Date date = null;
			try {
				// Text that does not parse as yyyy-MM-dd, including an empty one, falls back to
				// today.
				date = format.parse(birthday);
			} catch (ParseException e) {
				logger.warn("日期转换出错 : {}", birthday);
				date = new Date();
			}
			// The dialog's constructor date is replaced by updateDate before every show.
			if (datePickerDialog == null) {
				datePickerDialog = new DatePickerDialog(this, dateSetListener,
						2015, 5, 23);
				// Max is now and min is 100 years before it; both are computed once, when the
				// dialog is first created.
				calendar.setTime(new Date());
				datePickerDialog.getDatePicker().setMaxDate(
						calendar.getTimeInMillis());
				calendar.add(Calendar.YEAR, -100);
				datePickerDialog.getDatePicker().setMinDate(
						calendar.getTimeInMillis());
			}
			// The shared calendar is reused to split the parsed date into year, zero-based month
			// and day.
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			datePickerDialog.getDatePicker().updateDate(year, month, day);
			datePickerDialog.show();
		}

	}

	/**
	 * Writes the picked date back as yyyy-MM-dd and marks the profile changed.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			closeKeyboard();
			// set keeps the calendar's time-of-day fields, but the formatter outputs only the
			// date.
			calendar.set(year, monthOfYear, dayOfMonth);
			Date date = calendar.getTime();
			mTvBirthday.setText(format.format(date));
			isChange = true;
		}

	};

	/**
	 * Builds a new job picker dialog on each tap, only for the app user in edit mode.
	 */
	@Click(R.id.layout_job)
	protected void selectJob() {
		if (isAppUser && isEdit) {
			LayoutInflater layout = LayoutInflater.from(this);
			final View v = layout.inflate(R.layout.job_picker_dialog, null);
			AlertDialog.Builder picker = new AlertDialog.Builder(this);
			jobPicker = (JobPicker) v.findViewById(R.id.jobpicker);
			jobPicker
					.setOnSelectingListener(new JobPicker.OnSelectingListener() {

						@Override
						public void selected(boolean selected) {
							// jobName follows the picker's selection; without a selection it keeps
							// its last value, null at first.
							jobName = jobPicker.getJobString();
						}
					});
			picker.setTitle("选择职业");
			picker.setView(v);
			picker.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirm writes jobName into the job field even if it was never set
							// in this dialog.
							isChange = true;
							mTvJob.setText(jobName);
						}
					});
			picker.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			picker.show();
		}
	}

	// 添加图片前准备的函数
	@Click(R.id.img_add)
	protected void clickImgAdd() {
		// 如果外设存储设备被移除，或者不存在
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// Without mounted external storage only a toast is shown and no selector opens.
			logger.debug("SD card is not avaiable/writeable right now.");
			Toast.makeText(this, R.string.push_error_sdcard_writeable,
					Toast.LENGTH_LONG).show();
		} else {
			// The result comes back to resultSelectorThird through the shared request code.
			CommonUtils.launchActivityForResult(this,
					PhotoSelectorActivity.class, REQUESTCODE_SELECTOR_THIRD);
		}
	}

	private final static int REQUESTCODE_SELECTOR_THIRD = 14;

	// 添加图片按钮的选择拍照的监听器
	private View.OnClickListener addImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Launches the selector without the storage check that clickImgAdd does.
			CommonUtils.launchActivityForResult(PersonalCenterActivity.this,
					PhotoSelectorActivity.class, REQUESTCODE_SELECTOR_THIRD);
		}
	};

	/**
	 * Adds the picked photos' original paths until the list holds 8. Example: with 6 photos and 3
	 * picked, 2 are added, the toast shows and the loop stops; with size 8 no add tile follows.
	 */
	@OnActivityResult(REQUESTCODE_SELECTOR_THIRD)
	protected void resultSelectorThird(int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode && data != null
				&& data.getExtras() != null) {
			isChange = true;
			if (data != null && data.getExtras() != null) {
				Serializable s = data.getExtras().getSerializable("photos");

				@SuppressWarnings("unchecked")
				List<PhotoModel> photoLists = (List<PhotoModel>) s;

				// 更新
				if (photoLists != null && !photoLists.isEmpty()) {

					// 图片总数超过8张提示并且不加入,否则加入直到8
					for (PhotoModel mphoto : photoLists) {
						if (imgurlarr.size() >= 8) {
							showBaseToast("最多只能发八张照片", Toast.LENGTH_SHORT);
							break;
						} else {
							imgurlarr.add(mphoto.getOriginalPath());
						}
					}
					// The new paths sit past uploadNum, so reloadPhotos decodes them from file.
					reloadPhotos();
					// 加完图片后补上加图图标效果
					if (imgurlarr.size() < 8) {
						RoundedImageView mImg = new RoundedImageView(
								PersonalCenterActivity.this);
						mImg.setImageResource(R.drawable.img_personal_add);
						GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
						lp.leftMargin = margin;
						lp.bottomMargin = margin;
						int column = mLayoutPhotos.getColumnCount();
						mImg.setCornerRadius(R.dimen.personal_center_radius);
						// 尝试获得最优的边长
						lp.height = getWidth(column);
						lp.width = getWidth(column);
						mImg.setScaleType(ImageView.ScaleType.FIT_XY);
						mImg.setOnClickListener(addImageListener);
						mLayoutPhotos.addView(mImg, lp);
					}
				}
			}
		}
	}

	// 查看大图
	public void ViewPhoto(int num) {

		// 将所有图片的地址拼接后传给图片浏览界面
		Intent showImgIntent = new Intent(getBaseContext(),
				ShowImagesActivity_.class);
		// The viewer gets the start index and one comma-joined string of all image URLs.
		int index = num;
		List<String> images = imgurlarr;
		Log.d("d", "list" + images);
		for (int i = 0; i < images.size(); i++) {
			String str = images.get(i);
			int end = str.length() - 9;
			String imgUrl = str.substring(0, end);
		}
		StringBuilder sb = new StringBuilder();
		if (images != null) {
			for (String url : images) {
				// Each entry loses its last 9 characters before joining, so an entry shorter than
				// 9 characters throws; the string always ends with a comma.
				sb.append((url.substring(0, url.length() - 9))).append(",");
			}
		}
		if (sb.length() < 0) {
			logger.warn("images urls is empty");
		} else {
			// A StringBuilder length is never below zero, so this branch runs every time and
			// starts the viewer, even with an empty string.
			logger.debug("image urls : {}", sb.toString());
			// Intent 中 Extras 设置
			showImgIntent.putExtra("imageUrl", sb.toString());
			System.out.println("浏览的图片:" + sb.toString());
			System.out.println("浏览的图片:" + num);
			showImgIntent.putExtra("num", index);
			startActivity(showImgIntent);
		}
	}

	/**
	 * Decodes in two passes. The first reads only the bounds; the sample size is the integer part
	 * of the larger width or height ratio. The result is then scaled to exactly w by h without
	 * keeping the aspect ratio. Example: 3000x2000 into 300x300 gives ratios 10 and 6.67, sample
	 * 10, a 300x200 decode, then 300x300. Returns null if the file cannot be decoded.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但计算出了图片的高度和宽度信息
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(path, opts);
		// 此时返回的bitmap为null
		// 计算缩放比
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		// When the image already fits, both ratios stay 0, and BitmapFactory treats a sample size
		// of 0 like 1.
		if (width > w || height > h) {
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		// 注意这里，一定要设置为false，因为上面我们将其设置为了true
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

	/**
	 * Splits the screen width, minus padding on both sides and n-1 margins, into n equal cells,
	 * rounding down. Example: 1080 px, padding 30, margin 10, n 4 gives (1020 - 30) / 4 = 247.
	 */
	private int getWidth(int n) {
		int width = dm.widthPixels;
		int w = width - padding * 2;
		return (w - (n - 1) * margin) / n;
	}

	// 聊天按钮的点击事件
	@Click(R.id.layout_chat)
	protected void clickChat() {
		// Opens a single chat with the profile's chat user name from the V3 response.
		Intent intent = new Intent(this,ChatActivity_.class);
		intent.putExtra("chatType", ChatActivity.CHAT_TYPE_SINGLE);
		intent.putExtra("toEMUsername", emUserName);
		startActivity(intent);
	}

	// 发起好友申请
	@Click(R.id.layout_addfriend)
	protected void clickAddFriend() {
		// Sends the friend request for the shown user; the reply goes to addResponseListener or
		// addErrorListener.
		serviceApiV1.addContact(inviteUserId, null, addResponseListener,
				addErrorListener);
	}

	@Click(R.id.layout_addblack)
	protected void clickAddBlack() {

	}

	/** 加为好友请求的响应监听器. */
	private OnResponseListener<ResponseEntity<Integer>> addResponseListener = new OnResponseListener<ResponseEntity<Integer>>() {

		// A null reply gives a plain failure toast, an unsuccessful one adds the server's error
		// tip, and success says to wait for the other side to accept.
		@Override
		public void onResponse(ResponseEntity<Integer> response) {
			hideBaseLoadingDialog();
			if (response == null) {
				showBaseToast("申请加为好友失败", Toast.LENGTH_SHORT);
			} else if (!response.isSuccess()) {
				showBaseToast("申请加为好友失败," + response.getErrorTip(),
						Toast.LENGTH_SHORT);
			} else {
				showBaseToast("等待对方验证", Toast.LENGTH_SHORT);
			}
		}
	};

	// 加载出错的监听器
	private OnErrorListener errorListener = new OnErrorListener() {

		// Shared by both profile requests; shows the reason from LegolasHelper.
		@Override
		public void onError(LegolasException exception) {
			String text = LegolasHelper.getErrorReason(exception);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
		}
	};

	// 发出请求的错误监听器.
	private OnErrorListener addErrorListener = new OnErrorListener() {

		// Hides the dialog and shows the friend request failure with its reason.
		@Override
		public void onError(LegolasException exception) {
			hideBaseLoadingDialog();
			showBaseToast(
					"申请加为好友失败" + LegolasHelper.getErrorReason(exception),
					Toast.LENGTH_SHORT);
		}
	};

	// 跳转
	@Click(R.id.layout_myphotoalbum)
	protected void clickPersonTrends() {
		// Opens the user's feed page with hisUserId, which comes from the extra or from the V3
		// response.
		Intent intent = new Intent(this, PersonCenterForTocOther_.class);
		intent.putExtra("hisUserId", hisUserId);
		System.out.println("hisUserId1:" + hisUserId);
		startActivity(intent);
	}

	// 返回按钮
	@Override
	public void onBackPressed() {
		// Clears the photo state, recycles any held bitmap and drops two API references, then
		// calls finish instead of super.onBackPressed.
		imgurlarr.clear();
		uploadArr.clear();
		for (File file : filearr) {
		}
		filearr.clear();
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}

		formApi = null;
		mServiceApiV2 = null;
		finish();
	}

	@Override
	protected void onPause() {
		logger.debug("onPause....");
		super.onPause();
	}

	@Override
	protected void onStart() {
		logger.debug("onStart....");
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.debug("onResume....");

	}

	@Override
	protected void onDestroy() {
		// Repeats the back-press cleanup after the superclass teardown, so state is released
		// however the activity ends.
		super.onDestroy();
		for (File file : filearr) {
		}
		filearr.clear();
		imgurlarr.clear();
		uploadArr.clear();
		formApi = null;
		mServiceApiV2 = null;
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}

	}

}
