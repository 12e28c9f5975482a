/*
 * Lets the user take or pick an image and record a voice clip, uploads both files to Upyun form
 * storage, then posts the two resulting URLs to the service API with the scope id and the clip
 * length. Tapping submit checks that both files exist and creates a two-count latch. It then
 * starts both uploads, and each upload's completion handler counts the latch down and stores the
 * URL only on success. A background wait hands off to submitForm on the UI thread, which abandons
 * the post if either URL is missing. Cached URLs let a retry upload only the file that failed, and
 * choosing a new image or starting a new recording clears the matching URL.
 */
package com.solnorel.android.nightclub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV1;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.PushImageVoiceForm;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AndroidAnnotations generates a subclass of this activity that binds the layout, views, extra,
 * saved state and click handlers declared below.
 */
@EActivity(R.layout.activity_push_image_and_voice)
public class PushImageVoiceActivity extends BaseAppActivity {

	private static Logger logger = LoggerFactory
			.getLogger(PushImageVoiceActivity.class);

	@ViewById(R.id.layout_synch_timeline)
	protected LinearLayout mLayoutSynchTimeline;
	@ViewById(R.id.img_result_img)
	protected ImageView mImgResultImg;

	@ViewById(R.id.imgbtn_record)
	protected ImageView mImgbtnRecord;
	@ViewById(R.id.tv_label_record)
	protected TextView mTvLabelRecord;
	@ViewById(R.id.layout_label_recording)
	protected LinearLayout mLayoutLabelRecording;
	@ViewById(R.id.tv_label_recording)
	protected TextView mTvLabelRecording;

	/**
	 * Copied unchanged into the posted form by submitForm.
	 */
	@Extra("scopeId")
	protected int scopeId;

	/**
	 * A single recorder serves the whole activity: it is reset before each recording and after
	 * each stop, then released and nulled in onDestroy.
	 */
	private MediaRecorder recorder = new MediaRecorder();

	/**
	 * Upload results: null or empty means not uploaded yet or failed. uploadImage and uploadVoice
	 * reuse a non-empty value instead of uploading again.
	 */
	private String uploadImageUrl = null;
	private String uploadVoiceUrl = null;

	/**
	 * Saved in instance state so the path survives the round trip to the camera app, which writes
	 * into this file through EXTRA_OUTPUT.
	 */
	@InstanceState
	protected File captureFile;
	/**
	 * Holds only the bitmap decoded from a gallery pick. It is recycled when replaced and in
	 * onDestroy; the camera result's bitmap is never stored here.
	 */
	private Bitmap bitmap;
	private File voiceFile;

	/**
	 * startTime is set when recording starts and endTime when it stops; submitForm turns their
	 * difference into the clip length.
	 */
	private Date startTime;
	private Date endTime;

	/**
	 * Ticks once per second while recording to refresh the elapsed-time label; cancelled on stop
	 * and in onDestroy.
	 */
	private Timer timer;

	/**
	 * Both API handles are obtained here, before any click or upload can use them.
	 */
	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		formApi = getApi(UpyunFormApi.class);
		serviceApi = getApi(NightClubServiceApiV1.class);
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
	}

	private void setTranslucentStatus() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// create our manager instance after the content view is set
		SystemStatusManager tintManager = new SystemStatusManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintResource(R.color.actionbar_bg);
		getWindow().getDecorView().setFitsSystemWindows(true);
	}

	/**
	 * Puts an up arrow on the left of the action bar and the submit text, wired to submitListener,
	 * on the right.
	 */
	@Override
	protected void initActionBarCustom(FrameLayout layoutParent) {
		logger.debug("initActionBarCustom");
		super.initActionBarCustom(layoutParent);
		showActionBarLeftAsUp();
		showActionBarRightText(R.string.push_submit, submitListener);
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both files must exist before any upload starts. uploadImage and uploadVoice return
			// on a missing file without counting the latch down, so these checks make sure each
			// call reaches a path that counts it down.
			if (captureFile == null || !captureFile.exists()) {
				showBaseToast(R.string.push_error_empty_image);
			} else if (voiceFile == null || !voiceFile.exists()) {
				showBaseToast(R.string.push_error_empty_voice);
			} else {
				// A fresh latch is made on every submit, one count per upload. Example: if the
				// image URL is cached from an earlier attempt, uploadImage counts down at once and
				// only the voice upload supplies the second count.
				countDown = new CountDownLatch(2);
				showBaseLoadingDialog(null,
						getString(R.string.push_loading_send_image_voice), null);
				uploadImage();
				uploadVoice();
				// Runs in the background so the UI thread is not blocked while the latch is
				// awaited.
				waitForUpload();
			}
		}
	};

	@Background
	protected void waitForUpload() {
		try {
			// Returns as soon as both counts arrive, or after five minutes. On timeout or
			// interruption it still proceeds, and submitForm then aborts if a URL is missing.
			countDown.await(5, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			logger.warn("", e);
		}
		// submitForm is @UiThread, so this call returns to the UI thread for the dialog and the
		// API call.
		submitForm();
	}

	@UiThread
	protected void submitForm() {
		hideBaseLoadingDialog();
		// Failures have already been toasted by finishUploadImage or finishUploadVoice. Any URL
		// that did succeed stays cached for the next submit.
		if (TextUtils.isEmpty(uploadImageUrl)
				|| TextUtils.isEmpty(uploadVoiceUrl)) {
			logger.info("上传图片文件失败，或者上传声音文件失败，中断发布图说");
			return;
		}
		PushImageVoiceForm form = new PushImageVoiceForm();
		form.setScopeId(this.scopeId);
		form.setImage(uploadImageUrl);
		form.setVoice(uploadVoiceUrl);

		// Length is in whole seconds: the cast applies to the millisecond difference before
		// dividing, so 12400 ms gives 12. The length is 0 when either time is unset.
		if (startTime != null && endTime != null) {
			form.setVoiceLength((int) (endTime.getTime() - startTime.getTime()) / 1000);
		} else {
			form.setVoiceLength(0);
		}

		serviceApi.pushImageVoice(form, pushRequestListener,
				pushResponseListener, pushErrorListener);
	}

	// 发布图说
	private OnRequestListener pushRequestListener = new OnRequestListener() {

		@Override
		public void onRequest(Request request) {
			// Like every callback in this class, it does its UI work only when canContinue()
			// returns true.
			if (canContinue()) {
				showBaseLoadingDialog(null,
						getString(R.string.push_loading_push_image_voice), null);
			}
		}
	};

	private OnResponseListener<ResponseEntity<Long>> pushResponseListener = new OnResponseListener<ResponseEntity<Long>>() {

		@Override
		public void onResponse(ResponseEntity<Long> response) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				if (response == null || !response.isSuccess()) {
					showBaseToast(R.string.push_error_push_voice);
				} else {
					showBaseToast(R.string.push_success_push_voice);
					// Returns the launching intent's extras with RESULT_OK and closes the screen.
					setResult(Activity.RESULT_OK, getOriginalExtrasIntent());
					finish();
				}
			}
		}
	};

	private OnErrorListener pushErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException exception) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				logger.error("发布图说出错了.", exception);
				showBaseToast(R.string.push_error_push_voice);
			}
		}
	};

	private UpyunFormApi formApi;
	private NightClubServiceApiV1 serviceApi;

	private CountDownLatch countDown;

	/**
	 * Either reuses the cached URL, which still counts the latch down through finishUploadImage,
	 * or starts a signed form upload of captureFile.
	 */
	protected void uploadImage() {
		if (!TextUtils.isEmpty(uploadImageUrl)) {
			finishUploadImage(uploadImageUrl);
			return;
		}

		// Toasts and returns without counting the latch down; the submit listener checks the same
		// condition first.
		if (captureFile == null || !captureFile.exists()) {
			showBaseToast(R.string.push_error_empty_image);
			return;
		}

		String bucket = UrlManager.getInstance().getUpyunImageBucket();
		String secret = UrlManager.getInstance().getUpyunImageSecret();

		// The policy is built from the image bucket alone, and the signature from that policy and
		// the bucket secret that UrlManager supplies.
		PolicyPart policyPart = new PolicyPart(bucket);
		SignaturePart sigPart = new SignaturePart(policyPart, secret);

		logger.debug("upload:{}", captureFile.getAbsolutePath());
		formApi.upload(bucket, policyPart, sigPart, captureFile, null,
				uploadImageResponseListener, uploadImageErrorListener);
	}

	private OnResponseListener<UpyunFormEntity> uploadImageResponseListener = new OnResponseListener<UpyunFormEntity>() {

		@Override
		public void onResponse(UpyunFormEntity response) {
			if (canContinue()) {
				if (response == null || !response.isSuccess()) {
					// A null or unsuccessful response is treated like an error: the latch is
					// counted down and the URL stays unset.
					finishUploadImage(null);
				} else {
					finishUploadImage(response.getUrl());
				}
			}
		}
	};

	private OnErrorListener uploadImageErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException exception) {
			if (canContinue()) {
				logger.error("上传图片出错了.", exception);
				finishUploadImage(null);
			}
		}
	};

	/**
	 * Counts down before anything else, so a failed upload still releases the waiting thread. An
	 * empty url only toasts and leaves the cached value as it was.
	 */
	private void finishUploadImage(String url) {
		countDown.countDown();
		if (TextUtils.isEmpty(url)) {
			showBaseToast(R.string.push_error_send_image);
		} else {
			this.uploadImageUrl = url;
		}
	}

	private void uploadVoice() {
		if (!TextUtils.isEmpty(uploadVoiceUrl)) {
			finishUploadVoice(uploadVoiceUrl);
			return;
		}

		// The record button's selected state means a recording is in progress. The latch is
		// counted down here so the wait does not hang for five minutes; submitForm then stops
		// because the voice URL is empty.
		if (mImgbtnRecord.isSelected()) {
			showBaseToast(R.string.push_error_stop_voice);
			countDown.countDown();
			return;
		}

		if (voiceFile == null || !voiceFile.exists()) {
			showBaseToast(R.string.push_error_empty_voice);
			return;
		}

		String bucket = UrlManager.getInstance().getUpyunVoiceBucket();
		String secret = UrlManager.getInstance().getUpyunVoiceSecret();

		// Voice uploads use a random save key under "voices" with a 3gp extension, which matches
		// the THREE_GPP output format, plus the default expiration.
		String savePath = PolicyPart.randomSaveKey("voices", "3gp");
		long expiration = PolicyPart.defaultExpiration();
		PolicyPart policyPart = new PolicyPart(bucket, savePath, expiration);
		SignaturePart sigPart = new SignaturePart(policyPart, secret);

		logger.debug("upload:{}", voiceFile.getAbsolutePath());
		formApi.upload(bucket, policyPart, sigPart, voiceFile, null,
				uploadVoiceResponseListener, uploadVoiceErrorListener);

	}

	private OnResponseListener<UpyunFormEntity> uploadVoiceResponseListener = new OnResponseListener<UpyunFormEntity>() {

		@Override
		public void onResponse(UpyunFormEntity response) {
			if (canContinue()) {
				if (response == null || !response.isSuccess()) {
					finishUploadVoice(null);
				} else {
					finishUploadVoice(response.getUrl());
				}
				logger.debug("onResponse:{}", response);
			}
		}
	};

	private OnErrorListener uploadVoiceErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException exception) {
			if (canContinue()) {
				logger.error("出错了", exception);
				finishUploadVoice(null);
			}
		}
	};

	private void finishUploadVoice(String url) {
		countDown.countDown();
		if (TextUtils.isEmpty(url)) {
			showBaseToast(R.string.push_error_send_voice);
		} else {
			this.uploadVoiceUrl = url;
		}
	}

	@Click(R.id.layout_synch_timeline)
	protected void clickSynchTimeline() {
		if (mLayoutSynchTimeline.isSelected()) {
			mLayoutSynchTimeline.setSelected(false);
		} else {
			mLayoutSynchTimeline.setSelected(true);
		}
	}

	/**
	 * The button's selected state is the recording flag: selected means stop now, unselected means
	 * start a new recording.
	 */
	@Click(R.id.imgbtn_record)
	protected void clickRecord() {
		if (mImgbtnRecord.isSelected()) {
			try {
				// stop() throws RuntimeException when no valid audio was captured, for example on
				// an immediate stop. The exception is logged, and the recorder is reset and the UI
				// restored anyway.
				recorder.stop();
			} catch (RuntimeException e) {
				logger.warn("", e);
			}
			recorder.reset();
			mImgbtnRecord.setSelected(false);

			endTime = new Date();
			if (timer != null) {
				timer.cancel();
			}
		} else {

			// Each recording gets a new file and clears the cached voice URL so the new clip is
			// the one uploaded. If no file can be made, the tap does nothing more.
			voiceFile = generateSDCardVoiceFile();
			uploadVoiceUrl = null;

			if (voiceFile == null) {
				return;
			}

			// MediaRecorder needs this order: source, then output format, then file and encoder,
			// then prepare before start. reset() first puts it back in its initial state.
			recorder.reset();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频录入方式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			logger.debug("file:{}", voiceFile.getAbsolutePath());
			boolean isStart = false;
			try {
				recorder.prepare();// 准备录制
				recorder.start();// 开始录制
				isStart = true;
			} catch (IllegalStateException e) {
				logger.warn("", e);
			} catch (IOException e) {
				logger.warn("", e);
			}

			// On failure the button stays unselected, so the next tap tries to start again.
			if (!isStart) {
				Toast.makeText(this, R.string.push_error_record_voice,
						Toast.LENGTH_SHORT).show();
			} else {
				mImgbtnRecord.setSelected(true);
				mTvLabelRecord.setVisibility(View.GONE);
				mLayoutLabelRecording.setVisibility(View.VISIBLE);
				mTvLabelRecording.setText("0秒");

				startTime = new Date();
				timer = new Timer();
				// The task runs on the timer's thread; showRecordTime is @UiThread, so the label
				// update is posted to the UI thread. The first tick comes after one second,
				// replacing the initial zero-seconds text.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						showRecordTime();
					}
				}, 1000, 1000);
			}

		}
	}

	@UiThread
	protected void showRecordTime() {
		Date now = new Date();
		// Splits elapsed seconds into hours, minutes and seconds and skips zero parts. Example:
		// 3725 s gives 3725/3600 = 1 hour, (3725%3600)/60 = 2 minutes and 3725%60 = 5 seconds.
		long seconds = (now.getTime() - startTime.getTime()) / 1000;

		long hour = seconds / 3600;
		long minute = (seconds % 3600) / 60;
		long second = seconds % 60;

		StringBuilder builder = new StringBuilder();
		if (hour > 0) {
			builder.append(hour).append("小时");
		}
		if (minute > 0) {
			builder.append(minute).append("分钟");
		}
		if (second > 0) {
			builder.append(second).append("秒");
		}

		mTvLabelRecording.setText(builder.toString());
	}

	/**
	 * Both the preview image and the add-image area open the chooser. Item index 0 is the camera,
	 * 1 the gallery and 2 cancel, as cameraListener handles them.
	 */
	@Click({ R.id.img_result_img, R.id.layout_add_image })
	protected void clickSetImg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.photo_selector, cameraListener);
		builder.create().show();
	}

	DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// External storage must be mounted before any item is handled, because both sources
			// end in a file on it.
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				logger.debug("SD card is not avaiable/writeable right now.");
				Toast.makeText(PushImageVoiceActivity.this,
						R.string.push_error_sdcard_writeable, Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (which == 0) { // 拍照

				// The camera writes the full image into captureFile through EXTRA_OUTPUT.
				captureFile = generateSDCardImageFile();
				if (captureFile != null) {
					Intent pictruePlus = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					pictruePlus.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(captureFile));
					startActivityForResult(pictruePlus, REQUESTCODE_SELECTOR_CAMERA);
				}
			} else if (which == 1) {// 系统
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				final String chooserTitle = getString(R.string.label_file_chooser);
				Intent chooserIntent = Intent.createChooser(i, chooserTitle);
				startActivityForResult(chooserIntent,
						REQUESTCODE_SELECTOR_PHOTO);
			} else if (which == 2) { // 取消
				dialog.cancel();
			}
		}

	};

	private static final int REQUESTCODE_SELECTOR_CAMERA = 12;
	private static final int REQUESTCODE_SELECTOR_PHOTO = 13;

	@OnActivityResult(REQUESTCODE_SELECTOR_CAMERA)
	@Override
	protected void resultSelectorCamera(int resultCode, Intent data) {
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		if (captureFile == null || !captureFile.exists()) {
			return;
		}

		Bitmap bitmap = null;
		// A "data" bitmap in the result is shown directly; without one, showImage loads
		// captureFile itself.
		if (data != null && data.getExtras() != null) {
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		// A new image invalidates any URL cached from an earlier upload.
		uploadImageUrl = null;
		showImage(bitmap, captureFile);
	}

	@OnActivityResult(REQUESTCODE_SELECTOR_PHOTO)
	@Override
	protected void resultSelectorPhoto(int resultCode, Intent data) {
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		if (data == null || data.getData() == null) {
			return;
		}

		Uri originalUri = data.getData();
		ContentResolver resolver = getContentResolver();

		InputStream inputStream;
		try {
			inputStream = resolver.openInputStream(originalUri);
		} catch (FileNotFoundException e) {
			logger.error("", e);
			return;
		}

		// Clears the view before recycling the previous gallery bitmap so the view never draws a
		// recycled bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			mImgResultImg.setImageDrawable(null);
			bitmap.recycle();
			bitmap = null;
		}
		// 创建文件
		captureFile = generateSDCardImageFile();
		if (captureFile == null) {
			closeInputStream(inputStream);
			return;
		}

		// Decodes the whole image at full size, without sampling.
		bitmap = BitmapFactory.decodeStream(inputStream);
		if (bitmap == null) {
			closeInputStream(inputStream);
			return;
		}

		logger.info("generateImageFile：{}", captureFile.getAbsolutePath());
		FileOutputStream fos = null;
		// The picked image is re-encoded as JPEG at quality 100 into captureFile. If the file
		// cannot be opened, this is only logged, and the submit check on captureFile.exists()
		// catches it.
		try {
			fos = new FileOutputStream(captureFile);
			// 压缩文件
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			logger.warn("", e);
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					logger.warn("", e1);
				}
			}
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e1) {
				logger.warn("", e1);
			}
		}
		showImage(bitmap, captureFile);
		uploadImageUrl = null;
	}

	/**
	 * Shows the bitmap if one is given; otherwise it loads the file through ImageLoader by its
	 * file Uri.
	 */
	private void showImage(Bitmap bitmap, File file) {
		mImgResultImg.setVisibility(View.VISIBLE);
		if (bitmap != null) {
			mImgResultImg.setImageBitmap(bitmap);
		} else {
			ImageLoader.getInstance().displayImage(
					Uri.fromFile(file).toString(), mImgResultImg);
		}
	}

	/**
	 * Closes the stream on the early-return paths and logs any close failure.
	 */
	private void closeInputStream(InputStream inputStream) {
		try {
			inputStream.close();
		} catch (IOException e) {
			logger.warn("", e);
		}
	}

	/**
	 * Back returns RESULT_CANCELED with the original extras instead of the default handling.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED, getOriginalExtrasIntent());
		finish();
	}

	/**
	 * Stops the ticking timer, releases the recorder (nulled, so it must not be used afterwards)
	 * and recycles any gallery bitmap before the base cleanup.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		recorder.release();
		recorder = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

}
