/*
 * Base activity that adds an image picking flow on top of the custom action bar: selectImage or
 * selectImageNoCrop stores a callback and shows a three-item dialog whose choice starts the
 * camera, starts the gallery or cancels. Results return through onActivityResult, which routes
 * each request code to a handler; camera shots are written to captureFile, and gallery picks are
 * either handed over at once or first sent to a 320 by 320 crop screen whose returned bitmap is
 * saved as a JPEG. captureFile and the callback are shared by these steps, so a pick has to begin
 * with one of the select methods for the callback to be set. captureFile is kept in the saved
 * instance state so a recreated activity still finds the camera output. The class also offers an
 * API lookup, a copy of the starting extras, and a user update that sends a login or update
 * broadcast.
 */
package com.solnorel.android.nightclub.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.pay.AlipayOrderInfo;
import com.solnorel.android.nightclub.activity.pay.PayListener;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.entity.UserInfoEntity;
import com.solnorel.legolas.Legolas;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAppActivity  extends BaseCustomActionBarActivity {
    private static Logger logger = LoggerFactory.getLogger(BaseAppActivity.class);
	
	/** 照相 **/
	public static final int REQUESTCODE_SELECTOR_CAMERA = 12;
	/** 相册 **/
	public static final int REQUESTCODE_SELECTOR_PHOTO = 13;
	/** 裁切图片 **/
	public static final int REQUESTCODE_CROP_PHOTO = 14;
	/** 直接使用相册，不裁切 **/
	public static final int REQUESTCODE_SELECTOR_PHOTO_NOCROP = 15;
	
	/**
	 * Output file handed to the camera app through EXTRA_OUTPUT; it is set when the camera option
	 * is chosen, read back in resultSelectorCamera, and saved and restored across recreation under
	 * the key captureFile.
	 */
	private File captureFile;
	
	private ImageView ivResult;
	private Bitmap bitmap;
	/**
	 * Set by selectImage or selectImageNoCrop; every result handler checks it for null, so a
	 * result arriving with no callback set is not delivered anywhere.
	 */
	private OnSelectImageListener onSelectImageListener;

	/**
	 * Receives the chosen image: the file is always given, while the bitmap is null for uncropped
	 * gallery picks and for camera shots where the camera app put no data extra.
	 */
	public interface OnSelectImageListener {
		void onSelect(File file, Bitmap bitmap);
	}

	public enum PayType {
		ALIPAY
	}

	/**
	 * 1.取得API
	 * 
	 * @param apiClass
	 *            API类
	 * @return
	 */
	protected <T> T getApi(Class<T> apiClass) {
		// Gets the Legolas instance bound to the application and asks it for an instance of
		// apiClass, passing the application rather than this activity as the context.
		logger.debug("getApi");
		Legolas legolas = Legolas.getBindLegolas(AppApplication.getInstance());
		return legolas.getInstanceByBindOrNew(AppApplication.getInstance(),
				apiClass);
	}
	/**
	 * 同步原始数据意图
     * @return 同步原始extras的意图
     */
    public Intent getOriginalExtrasIntent() {
        // Copies every extra this activity was started with into a new intent, or returns an empty
        // intent when it was started with none.
        Intent i = new Intent();
        if(getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            i.putExtras(bundle);
        }
        return i;
    }
	
	//登录更新
    protected AppUser updateAppUser(UserInfoEntity data,boolean islogin) {
		// The user is made current and persisted before the broadcast is sent, so it is already
		// stored when receivers get the action.
		AppUser user = data.parseAppUser();
		AppManager.getInstance().setCurrentUser(user);
		AppManager.getInstance().saveCurrentUser();
		//发起登录或更新广播
        Intent intent = new Intent();
        // islogin picks which of the two action strings is sent; receivers must register for the
        // matching one.
        if(islogin){
        	intent.setAction("com.solnorel.android.nightclub.appuser.login");
        }else{
        	intent.setAction("com.solnorel.android.nightclub.appuser.update");
        }
        sendBroadcast(intent);
		return user;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes not listed here do nothing in this class beyond the super call.
		switch (requestCode) {
		case REQUESTCODE_SELECTOR_CAMERA:
			this.resultSelectorCamera(resultCode, data);
			break;
		case REQUESTCODE_SELECTOR_PHOTO:
			this.resultSelectorPhoto(resultCode, data);
			break;
		case REQUESTCODE_CROP_PHOTO:
			this.resultCropPhoto(resultCode, data);
			break;
		case REQUESTCODE_SELECTOR_PHOTO_NOCROP:
			this.resultSelectorPhotoNoCrop(resultCode, data);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		captureFile = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is stored as a string; onRestoreInstanceState rebuilds the File so
		// resultSelectorCamera can still find the photo if the activity was recreated while the
		// camera app was open.
		if (captureFile != null) {
			outState.putString("captureFile", captureFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String capturePath = savedInstanceState.getString("captureFile");
		// With no saved path, captureFile keeps its current value.
		if (capturePath != null) {
			captureFile = new File(capturePath);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 相册和拍照对话框
	 */
	private DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both choices need external storage, so nothing is started and a toast is shown when
			// it is not mounted.
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				logger.debug("SD card is not avaiable/writeable right now.");
				showBaseToast(R.string.push_error_sdcard_writeable);
				return;
			}
			// which is the position in the photo_selector array: 0 starts the camera, 1 the
			// gallery, 2 cancels the dialog.
			if (which == 0) {
				// 从相机中选择
				captureFile = generateSDCardImageFile();
				// generateSDCardImageFile returns null when storage is unavailable, and then no
				// camera is started.
				if (captureFile != null) {
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					it.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(captureFile));
					startActivityForResult(it, REQUESTCODE_SELECTOR_CAMERA);
				}
			} else if (which == 1) {
				// 从相册中选择
				Intent getAlbum = new Intent(Intent.ACTION_PICK);
				getAlbum.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// This request code routes the result to resultSelectorPhoto, which sends the
				// image on to cropping.
				startActivityForResult(getAlbum, REQUESTCODE_SELECTOR_PHOTO);
			} else if (which == 2) {
				dialog.cancel();
			}
		}
	};
	
	/**
	 * 相册和拍照对话框（相册图片不裁切）
	 */
	private DialogInterface.OnClickListener cameraNoCropListener = new DialogInterface.OnClickListener() {
		// Same steps as cameraListener, except that gallery picks use
		// REQUESTCODE_SELECTOR_PHOTO_NOCROP, so their result skips the crop screen.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				logger.debug("SD card is not avaiable/writeable right now.");
				showBaseToast(R.string.push_error_sdcard_writeable);
				return;
			}
			if (which == 0) {
				// 从相机中选择
				captureFile = generateSDCardImageFile();
				if (captureFile != null) {
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					it.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(captureFile));
					startActivityForResult(it, REQUESTCODE_SELECTOR_CAMERA);
				}
			} else if (which == 1) {
				// 从相册中选择
				Intent getAlbum = new Intent(Intent.ACTION_PICK);
				getAlbum.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(getAlbum, REQUESTCODE_SELECTOR_PHOTO_NOCROP);
			} else if (which == 2) {
				dialog.cancel();
			}
		}
	};
	
	/**
	 * 随机生成一个相机保存的图片路径
	 * 
	 * @return
	 */
	public File generateSDCardImageFile() {
		// Images go under camera/<date>/ in the app's SD card data directory with a jpg suffix.
		return generateSDCardFile("camera", "jpg");
	}
	
	/**
	 * 随机生成一个录音保存的文件
	 * 
	 * @return
	 */
	public File generateSDCardVoiceFile() {
		// Same naming scheme with the voice folder and a 3gp suffix.
		return generateSDCardFile("voice", "3gp");
	}
	
	/**
	 * 随机生成一个临时文件
	 * 
	 * @param foldName 文件夹名称
	 * @param suffix 文件后缀
	 * 
	 * @return
	 */
	public File generateSDCardFile(String foldName, String suffix) {
		// Builds <sd data dir>/<foldName>/<date>/<uuid>.<suffix>, where %2$tY%2$tm%2$td formats
		// today as four-digit year, two-digit month and two-digit day, so one folder collects a
		// single day's files.
		logger.debug("generateSDCardFile: prefix={}, suffix={}", foldName, suffix);
		File file = null;
		// Returns null after showing a toast when external storage is not mounted, so callers must
		// check the result for null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			logger.error("SD card is not avaiable/writeable right now.");
			showBaseToast(R.string.push_error_sdcard_writeable);
		} else {
			File mDir = new File(AndroidHelper.getSDCardDataDir(this), String.format("/%1$s/%2$tY%2$tm%2$td/", foldName, new Date()));
			if (!mDir.exists()) {
				// mkdirs creates the whole folder chain, including the date folder, in one call.
				mDir.mkdirs();
			}
			logger.info("camera dir：{}", mDir.getAbsolutePath());

			file = new File(mDir, String.format("%s.%s", UUID.randomUUID().toString(), suffix));
			// The random UUID name makes a clash unlikely; any existing file with that name is
			// deleted so the caller gets an unused path.
			if (file.exists()) {
				file.delete();
			}
		}
		return file;
	}

	/**
	 * @param subject
	 * @param body
	 * @param price
	 * @param listener
	 */
	public void pay(String subject, String body, double price,
			final PayListener listener) {
		AlipayOrderInfo order = new AlipayOrderInfo("123", "3123", 0.01);
		order.getOrderInfoUrl();
		final Handler alipayHandler = new Handler(Looper.getMainLooper());
		new Thread() {

			@Override
			public void run() {
				Thread.currentThread().setName(PAY_THREAD_NAME);
				if (listener != null && canContinue()) {
					alipayHandler.post(new Runnable() {

						@Override
						public void run() {
						}
					});
				}
			}
		}.start();
	}
	/**
	 * 支付线程名字
	 */
	private static final String PAY_THREAD_NAME = "activity_pay_thead-";

	/**
	 * Stores the callback, then lists photo_selector with cameraListener, so gallery picks go
	 * through cropping; the result comes later through onActivityResult.
	 */
	public void selectImage(OnSelectImageListener onSelectImageListener) {
		this.onSelectImageListener = onSelectImageListener;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(R.array.photo_selector, cameraListener);
		dialog.create().show();
	}
	
	/**
	 * Same as selectImage but with cameraNoCropListener, so gallery picks come back uncropped with
	 * a null bitmap.
	 */
	public void selectImageNoCrop(OnSelectImageListener onSelectImageListener) {
		this.onSelectImageListener = onSelectImageListener;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(R.array.photo_selector, cameraNoCropListener);
		dialog.create().show();
	}

	/**
	 * Acts only on RESULT_OK with the capture file present on disk; the image is in captureFile,
	 * and any bitmap the camera app put in the data extra is passed along, otherwise null.
	 */
	protected void resultSelectorCamera(int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (captureFile != null && captureFile.exists()) {
				Bitmap bitmap = null;
				if (data != null && data.getExtras() != null) {
					bitmap = (Bitmap) data.getExtras().get("data");
				}
				if(onSelectImageListener != null){
					onSelectImageListener.onSelect(captureFile, bitmap);
				}
			}
		}
	}

	/**
	 * The picked URI is resolved to a path only to check that it maps to a file; the crop screen
	 * then gets the original URI, and an empty path ends the flow without calling the callback.
	 */
	protected void resultSelectorPhoto(int resultCode, Intent data) {
		
		Uri localUri = null;
		if (Activity.RESULT_OK == resultCode) {
			if (data != null && data.getData() != null) {
				localUri = data.getData();
				if (localUri != null) {
					// 获取本地图片路径
					String filePath = AndroidHelper.getFilePath(this, localUri);
					if (!TextUtils.isEmpty(filePath)) {
						// 裁切图片
						startPhotoZoom(data.getData());
					}
				}
			}
		}
	}
	
	/**
	 * Hands the resolved file straight to the callback with a null bitmap; nothing is called when
	 * the path is empty or the file does not exist.
	 */
	protected void resultSelectorPhotoNoCrop(int resultCode, Intent data) {
		
		Uri localUri = null;
		if (Activity.RESULT_OK == resultCode) {
			if (data != null && data.getData() != null) {
				localUri = data.getData();
				if (localUri != null) {
					// 获取本地图片路径
					String filePath = AndroidHelper.getFilePath(this, localUri);
					if(!TextUtils.isEmpty(filePath)){
						File file = new File(filePath);
						if (file != null && file.exists()) {
							if(onSelectImageListener != null){
								onSelectImageListener.onSelect(file, null);
							}
						}
					}
				}
			}
			
			
		}
	}

	/**
	 * The cropped bitmap comes back in the data extra because startPhotoZoom sets return-data.
	 */
	protected void resultCropPhoto(int resultCode, Intent data) {
		// 截处后
		Bitmap photo = null;
		if (data != null && data.getExtras() != null) {
			photo = (Bitmap) data.getExtras().get("data");
		}
		// The bitmap is saved as a quality 100 JPEG in a file named after the current time in
		// milliseconds, and the callback runs only if compress reports success.
		if (Activity.RESULT_OK == resultCode && data != null && photo != null) {

			File temp = new File("/sdcard/namecard/");
			if (!temp.exists()) {
				temp.mkdir();
			}
			File tempFile = new File(temp.getAbsolutePath() + "/"
					+ Calendar.getInstance().getTimeInMillis() + ".jpg");

			try {
				FileOutputStream foutput = new FileOutputStream(tempFile);
				boolean compressed;
				try {
					compressed = photo.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
				} finally {
					// Closing in finally releases the file handle even when compress throws; an
					// IOException is only printed and the callback is skipped.
					foutput.close();
				}
				if (compressed) {
					File file = new File(tempFile.getAbsolutePath());
					if(onSelectImageListener != null){
						onSelectImageListener.onSelect(file, photo);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void startPhotoZoom(Uri uri) {

		// Starts the CROP action on the given URI with a square 1:1 frame scaled to 320 by 320
		// pixels, returned inline for resultCropPhoto to read.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CROP_PHOTO);
	}
}
