/*
 * Collects a profile photo, nickname, sex and birthday, uploads the photo to an Upyun form
 * endpoint, then sends the returned image URL with the other fields to improveUserinfo. The photo
 * comes from the camera or the gallery and passes through the system crop activity. The cropped
 * bitmap is written to a JPEG whose File replaces captureFile. Submitting validates all four
 * inputs, then uploads first or, when uploadUrl already holds a URL, submits straight away. The
 * shared request field tracks the latest upload or submit so the loading dialogs can cancel it,
 * and every network callback is guarded by canContinue().
 */
package com.solnorel.android.nightclub.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV2;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.UserInfoEntity;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_input_user_info)
public class InputUserInfoActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory.getLogger(InputUserInfoActivity.class);

	private static final int REQUESTCODE_SELECTOR_CAMERA = 12;
	private static final int REQUESTCODE_SELECTOR_PHOTO = 13;
	private static final int REQUESTCODE_CROP_PHOTO = 14;

	@ViewById(R.id.img_head)
	protected CircleImageView mCimgPhoto;

	@ViewById(R.id.layout_sex_boy)
	protected LinearLayout mLayoutSexBoy;
	@ViewById(R.id.layout_sex_girl)
	protected LinearLayout mLayoutSexGirl;

	@ViewById(R.id.et_nickname)
	protected EditText mEtNickname;

	@ViewById(R.id.et_birthday)
	protected EditText mEtBirthday;

	@ColorRes(R.color.head_border_boy)
	protected int colorHeadBorderBoy;
	@ColorRes(R.color.head_border_gril)
	protected int colorHeadBorderGril;

	@ViewById(R.id.btn_submit)
	protected Button mBtnSubmit;

	private NightClubBaseApiV2 accountApi;
	private UpyunFormApi formApi;

	/**
	 * Kept in the saved instance state, so the camera's target file survives the activity being
	 * recreated while the camera app is in front; after a crop it points at the cropped JPEG
	 * instead.
	 */
	@InstanceState
	protected File captureFile;

	private DatePickerDialog datePickerDialog;

	/**
	 * Writes the chosen birthday into et_birthday and parses it back when the field regains focus,
	 * so both directions use the same text form.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd");
	/**
	 * Shared by the date listener and clickBirthday, which both overwrite its time before reading
	 * it.
	 */
	private Calendar calendar = Calendar.getInstance(Locale.CHINA);

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Focus moves from the birthday field to the submit button so that tapping the field
			// again produces a new focus gain and reopens the picker.
			closeKeyboard();
			mEtBirthday.clearFocus();
			mBtnSubmit.requestFocus();
			// 获得选择后的日历
			calendar.set(year, month, day);
			Date date = calendar.getTime();
			// 显示所选日期
			mEtBirthday.setText(format.format(date));
		}
	};

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		showActionBarLeftAsUp();
	}

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		this.accountApi = getApi(NightClubBaseApiV2.class);
		this.formApi = getApi(UpyunFormApi.class);
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
	}

	@Click(R.id.layout_sex_boy)
	protected void clickSexBoy() {
		mLayoutSexGirl.setSelected(false);
		mLayoutSexBoy.setSelected(true);
		mCimgPhoto.setBorderColor(colorHeadBorderBoy);
	}

	@Click(R.id.layout_sex_girl)
	protected void clickSexGirl() {
		mLayoutSexGirl.setSelected(true);
		mLayoutSexBoy.setSelected(false);
		mCimgPhoto.setBorderColor(colorHeadBorderGril);
	}

	@FocusChange(R.id.et_birthday)
	protected void clickBirthday(View v, boolean hasFocus) {
		// Only a gain of focus opens the picker; text that fails to parse, such as an empty field,
		// falls back to the current time.
		if (hasFocus) {
			String birthday = mEtBirthday.getText().toString().trim();
			Date date;
			try {
				date = format.parse(birthday);
			} catch (ParseException e) {
				logger.warn("日期转换出错 : {}", birthday);
				// 这都出错了,还是用当前的时间吧
				date = new Date();
			}
			// The dialog is built once and reused; on this first build date is replaced by the
			// current time, so the field's text does not set the first opening.
			if (datePickerDialog == null) {

				date = new Date();
				date.getTime();
				Log.d("d", date + "haha" + date.getTime());

				datePickerDialog = new DatePickerDialog(this, dateSetListener, 1992, 11, 11);
				// The upper bound is built by rewriting the year as text: a current year Y becomes
				// Y − 18 with the same month and day, reparsed as yyyy-MM-dd.
				SimpleDateFormat formatDate = new SimpleDateFormat("yyyy");
				SimpleDateFormat formatMD = new SimpleDateFormat("MM-dd");
				// 最大可选日期为 18 年前的今天
				String tmp = String.valueOf(Integer.parseInt(formatDate.format(date)) - 18) + "-"
						+ formatMD.format(date);

				try {
					SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
					date =sdf.parse(tmp);
				} catch (ParseException e) {
					System.out.println(e.getMessage());
				}
				// The max date is that 18-years-ago day, and subtracting 60 more years gives the
				// min, so the selectable range runs from 78 years ago up to 18 years ago.
				calendar.setTime(date);
				datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
				calendar.add(Calendar.YEAR, -60);
				datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
			}
			// Splits date into year, month and day for updateDate; on the first opening this is
			// the 18-years-ago maximum, later the parsed field text or the current time.
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			datePickerDialog.getDatePicker().updateDate(year, month, day);

			datePickerDialog.show();
		}
	}

	private boolean hasSelectImage() {
		// True only when a file is referenced and exists on disk; captureFile is assigned before
		// the camera launches, so an existing capture counts even if cropping did not finish.
		return captureFile != null && captureFile.exists();
	}

	/**
	 * Holds the URL from the last successful upload; empty or null means the photo still has to be
	 * uploaded, and each saved crop resets it to null.
	 */
	private String uploadUrl;

	private boolean isFinishUploadImage() {
		return !TextUtils.isEmpty(uploadUrl);
	}

	@Click(R.id.btn_submit)
	protected void clickUploadAndSubmit() {
		// Checks run in the order photo, nickname, sex, birthday, and the first failure shows its
		// toast and stops, so at most one message appears per tap; nickname and birthday are
		// tested only for emptiness, so spaces pass.
		if (!hasSelectImage()) {
			showBaseToast(R.string.input_userinfo_error_select_image);
			return;
		}
		String nickName = mEtNickname.getText().toString();
		if (TextUtils.isEmpty(nickName)) {
			showBaseToast(R.string.input_userinfo_error_nickname);
			return;
		}
		if (!mLayoutSexBoy.isSelected() && !mLayoutSexGirl.isSelected()) {
			showBaseToast(R.string.input_userinfo_error_sex);
			return;
		}
		String birthday = mEtBirthday.getText().toString();
		if (TextUtils.isEmpty(birthday)) {
			showBaseToast(R.string.input_userinfo_error_birthday);
			return;
		}
		// Once an upload has returned a URL, later submits with the same photo reuse it and go
		// straight to the profile request without uploading again.
		if (isFinishUploadImage()) {
			submitUserInfo();
		} else {
			String bucket = UrlManager.getInstance().getUpyunImageBucket();
			String secret = UrlManager.getInstance().getUpyunImageSecret();
			// The upload policy is built from the bucket and signed with the secret, and the
			// returned Request is kept so the loading dialog can cancel it.
			PolicyPart policy = new PolicyPart(bucket);
			SignaturePart signature = new SignaturePart(policy, secret);

			logger.debug("upload:{}", captureFile.getAbsolutePath());
			// 先上传图片,在提交个人信息
			request = formApi.upload(bucket, policy, signature, captureFile, uploadRequestListener,
					uploadResponseListener, uploadErrorListener);
		}
	}

	private Request request;

	private OnRequestListener uploadRequestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request sent) {
			if (canContinue()) {
				showBaseLoadingDialog(R.string.input_userinfo_loading_send_image, cancelListener);
			}
		}
	};
	private OnErrorListener uploadErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException e) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				logger.error("上传图片出错了.", e);
				showBaseToast(R.string.input_userinfo_error_send_image);
			}
		}
	};
	private OnResponseListener<UpyunFormEntity> uploadResponseListener = new OnResponseListener<UpyunFormEntity>() {
		@Override
		public void onResponse(UpyunFormEntity response) {
			if (canContinue()) {
				// On success the URL is stored before submitUserInfo runs, so if the profile
				// request then fails, a second tap skips the upload.
				hideBaseLoadingDialog();

				if (response == null || !response.isSuccess()) {
					showBaseToast(R.string.input_userinfo_error_send_image);
				} else {
					uploadUrl = response.getUrl();
					submitUserInfo();
				}
			}
		}
	};
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// request holds the upload or the submit, whichever started last, and both loading
			// dialogs pass this listener, so cancelling either dialog cancels that request.
			if (request != null) {
				request.cancel();
			}
			showBaseToast(R.string.input_userinfo_submit_cancle);
		}
	};

	private void submitUserInfo() {
		String nickName = mEtNickname.getText().toString();
		// The "boy" default is used only if neither layout is selected, which clickUploadAndSubmit
		// already rules out; otherwise the selected layout decides.
		String sex = "boy";
		if (mLayoutSexBoy.isSelected()) {
			sex = "boy";
		} else if (mLayoutSexGirl.isSelected()) {
			sex = "girl";
		}
		String birthday = mEtBirthday.getText().toString();

		// Sends the uploaded URL with the untrimmed nickname and birthday text; the returned
		// Request replaces the upload request in request.
		request = accountApi.improveUserinfo(uploadUrl, nickName, sex, birthday, submitRequestListener,
				submitResponseListener, submitErrorListener);
	}

	// 提交信息

	private OnRequestListener submitRequestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request sent) {
			if (canContinue()) {
				showBaseLoadingDialog(R.string.input_userinfo_submit_loading, cancelListener);
			}
		}
	};

	private OnResponseListener<ResponseEntity<UserInfoEntity>> submitResponseListener = new OnResponseListener<ResponseEntity<UserInfoEntity>>() {
		@Override
		public void onResponse(ResponseEntity<UserInfoEntity> response) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				// Here response is used without a null check. The server message is placed into the
				// failure text.
				if (!response.isSuccess()) {
					showBaseToast(getString(R.string.input_userinfo_submit_fail, response.getMessage()), Toast.LENGTH_LONG);
				} else {
					updateAppUser(response.getResult(), true);
					showBaseToast(R.string.input_userinfo_submit_success);
					finish();
				}
			}
		}
	};

	private OnErrorListener submitErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException e) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				// The shown reason is derived from both the exception and the request that failed.
				showBaseToast(LegolasHelper.getErrorReason(e, request), Toast.LENGTH_SHORT);
			}
		}
	};

	@Click(R.id.img_head)
	protected void clickHead() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item positions of photo_selector map to the handler's which values: 0 takes a photo, 1
		// picks from the gallery, 2 cancels.
		builder.setItems(R.array.photo_selector, cameraListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The storage check runs before the choice is read, so without mounted external
			// storage even the cancel item only shows this toast.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				logger.debug("SD card is not avaiable/writeable right now.");
				showBaseToast(R.string.push_error_sdcard_writeable);
				return;
			}

			if (which == 0) {
				// 拍照
				captureFile = generateSDCardImageFile();
				// If no file could be generated nothing is launched; otherwise the camera writes
				// its image into this file through EXTRA_OUTPUT.
				if (captureFile != null) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
					logger.debug("拍照 startActivityForResult : {}", intent);
					startActivityForResult(intent, REQUESTCODE_SELECTOR_CAMERA);
				}
			} else if (which == 1) {
				// 从相册里选取
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				logger.debug("从 相册选择 startActivityForResult : {}", intent);
				startActivityForResult(intent, REQUESTCODE_SELECTOR_PHOTO);
			} else if (which == 2) {
				logger.debug("取消");
				dialog.cancel();
			}
		}
	};

	@OnActivityResult(REQUESTCODE_SELECTOR_CAMERA)
	@Override
	protected void resultSelectorCamera(int resultCode, Intent data) {
		logger.debug("resultSelectorCamera: resultCode={}, data={}", resultCode, data);
		// A canceled capture is ignored; on success the file written by the camera is handed to
		// the crop step.
		if (Activity.RESULT_OK == resultCode) {
			// 1.进行图片裁剪
			if (captureFile != null && captureFile.exists()) {
				startPhotoZoom(Uri.fromFile(captureFile));//发起裁剪
			} else {
				showBaseToast("图片文件不存在", Toast.LENGTH_SHORT);
			}
		}
	}

	@OnActivityResult(REQUESTCODE_SELECTOR_PHOTO)
	@Override
	protected void resultSelectorPhoto(int resultCode, Intent data) {
		logger.debug("resultSelectorPhoto: resultCode={}, data={}", resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// The content URI is resolved to a file path only to check that the file exists; the
			// crop is started with the original URI.
			if (data != null && data.getData() != null) {
				// URI 地址
				Uri imgUri = data.getData();
				// 文件系统路径
				String path = AndroidHelper.getFilePath(InputUserInfoActivity.this, imgUri);
				logger.debug("filePath {} => {}", imgUri, path);
				File imgFile = new File(path);

				// 检查文件是否存在
				if (!imgFile.exists()) {
					showBaseToast("文件不存在", Toast.LENGTH_SHORT);
					return;
				}
				// 进行图片裁剪
				startPhotoZoom(data.getData());
			}
		}
	}

	@OnActivityResult(REQUESTCODE_CROP_PHOTO)
	@Override
	protected void resultCropPhoto(int resultCode, Intent data) {
		// The crop returns its result as a Bitmap under the "data" extra because startPhotoZoom
		// sets return-data to true.
		Bitmap photo = null;
		if(data != null && data.getExtras() != null){
			Bundle extras = data.getExtras();
			photo = (Bitmap) extras.get("data");
		}
		
		logger.debug("resultCroPhoto: resultCode={}, data={}", resultCode, data);
		// The bitmap is saved as a JPEG at quality 100 on external storage, named by the current
		// time in milliseconds so each crop gets a new file.
		if (Activity.RESULT_OK == resultCode && data != null && photo != null) {


			// 创建临时文件夹
			File temp = new File("/sdcard/namecard/");
			if (!temp.exists()) {
				temp.mkdir();
			}
			// 创建临时文件
			File tempFile = new File(temp.getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
			try {
				// 写入文件
				FileOutputStream foutput = new FileOutputStream(tempFile);
				boolean compressed;
				try {
					compressed = photo.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
				} finally {
					foutput.close();
				}
				if (compressed){

					File imgFile = new File(tempFile.getAbsolutePath());
					captureFile = imgFile;
					uploadUrl = null;
					mCimgPhoto.setVisibility(View.VISIBLE);
					mCimgPhoto.setImageResource(R.drawable.default_head);
					String url = "file://" + tempFile.getAbsolutePath();
					logger.debug("show mCimgPhoto url : {}", url);
					ImageLoader.getInstance().displayImage(url, mCimgPhoto);
				}
			} catch (FileNotFoundException e) {
				// A file that cannot be opened shows the storage toast, while any other I/O error
				// is only printed; either way the previous photo and uploadUrl stay in place.
				e.printStackTrace();
				showBaseToast(R.string.push_error_sdcard_writeable);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	private int cropCount = 0;

	@Override
	public void startPhotoZoom(Uri uri) {
		// cropCount is a plain field, so its parity carries across every selection on this
		// instance: the first call makes it 1 and crops, the second makes it 2 and returns without
		// cropping, the third makes it 3 and crops again.
		cropCount++;
		// 只在奇数次调用时发起裁剪
		if (cropCount % 2 != 0) {
			Intent intent = new Intent("com.android.camera.action.CROP");

			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");

			// Requests a 1:1 crop scaled to 320×320, small enough to come back as a bitmap inside
			// the result Intent.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);

			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUESTCODE_CROP_PHOTO);
		}
	}

}
