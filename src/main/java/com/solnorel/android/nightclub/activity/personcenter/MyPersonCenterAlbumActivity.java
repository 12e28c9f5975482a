/*
 * Shows the signed-in user's photo album and adds new photos to it. At start the activity asks the
 * service for the album and fills up to nine image views with the returned URLs. Picking photos in
 * the selector appends their local paths to imgurlarr, capped at 16 for VIP users and 8 for
 * others. save then uploads each path from index uploadNum onward as a form upload with its own
 * policy and signature. The shared upload listeners count answers in uploadNum2 and collect the
 * returned URLs in uploadUrl. When the count reaches the number of picked paths, the comma-joined
 * URLs go to photoAdd, and a successful answer raises uploadNum so later rounds skip those paths.
 */
package com.solnorel.android.nightclub.activity.personcenter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.MyAlbumEntity;
import com.solnorel.android.nightclub.webapi.entity.PhotoAdd2DeleteEntity;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.android.nightclub.widget.JobPicker;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_personal_center_for_album)
public class MyPersonCenterAlbumActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory.getLogger(MyPersonCenterAlbumActivity.class);

	/**
	 * initAfterViews overwrites token with the current user's OAuth token, so any token passed as
	 * an extra is not used for the requests below.
	 */
	@Extra
	protected String nickName, desc, type, haunt, token;
	@Extra
	protected long inviteUserId;
	private String jobName, emUserName;
	
	private AppManager app;
	private boolean isEdit = false, isChange = false, isAppUser = false;
	private NightClubIMApiV1 IMApiV1;
	private NightClubServiceApiV2 api;
	private NightClubServiceApiV3 serviceApiV3;
	private Bitmap bmp;
	private int sex, startimg;
	private UpyunFormApi formApi;
	private JobPicker jobPicker;
	/**
	 * Files queued for the current upload round; save rebuilds it from imgurlarr and a successful
	 * push empties it.
	 */
	private ArrayList<File> filearr;
	/**
	 * Local paths of picked photos in pick order; its size is the target that uploadNum2 is
	 * compared with to decide when a round is done.
	 */
	private ArrayList<String> imgurlarr;
	/**
	 * A successful upload adds its returned URL here; the shown code only adds to this list.
	 */
	private ArrayList<String> uploadArr;
	/**
	 * Comma-joined URLs from this round's uploads; save recreates it empty, and photoAdd sends its
	 * contents.
	 */
	private StringBuffer uploadUrl;
	/**
	 * Number of leading imgurlarr entries already pushed to the album; save skips them, and a
	 * successful push sets it to the list size.
	 */
	private int uploadNum;
	/**
	 * Running count of finished uploads, seeded from uploadNum so that it reaches imgurlarr.size()
	 * just as the last new file answers.
	 */
	private int uploadNum2;
	private Calendar calendar = Calendar.getInstance(Locale.CHINA);;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private DatePickerDialog datePickerDialog;
	/**
	 * Request code that ties both selector launches to resultSelectorThird.
	 */
	private static final int REQUESTCODE_SELECTOR_THIRD = 14;
	@ViewById(R.id.img_dynamic_1)
	protected ImageView mDynamic1;
	@ViewById(R.id.img_dynamic_2)
	protected ImageView mDynamic2;
	@ViewById(R.id.img_dynamic_3)
	protected ImageView mDynamic3;
	@ViewById(R.id.img_dynamic_4)
	protected ImageView mDynamic4;
	@ViewById(R.id.img_dynamic_5)
	protected ImageView mDynamic5;
	@ViewById(R.id.img_dynamic_6)
	protected ImageView mDynamic6;
	@ViewById(R.id.img_dynamic_7)
	protected ImageView mDynamic7;
	@ViewById(R.id.img_dynamic_8)
	protected ImageView mDynamic8;
	@ViewById(R.id.img_dynamic_9)
	protected ImageView mDynamic9;
	@ViewById(R.id.img_dynamic_10)
	protected ImageView mDynamic10;
	@ViewById(R.id.img_dynamic_11)
	protected ImageView mDynamic11;
	@ViewById(R.id.img_dynamic_12)
	protected ImageView mDynamic12;
	@ViewById(R.id.img_dynamic_13)
	protected ImageView mDynamic13;
	@ViewById(R.id.img_dynamic_14)
	protected ImageView mDynamic14;
	@ViewById(R.id.img_dynamic_15)
	protected ImageView mDynamic15;
	@ViewById(R.id.img_dynamic_16)
	protected ImageView mDynamic16;

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
	}

	/**
	 * The lists are created here, before any view or network callback, because the result and
	 * upload handlers use them without null checks.
	 */
	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		app = AppManager.getInstance();
		sex = 1;
		filearr = new ArrayList<File>();
		imgurlarr=new ArrayList<String>();
		uploadArr=new ArrayList<String>();
	}

	@AfterViews
	protected void initAfterViews() {
		logger.debug("initAfterViews");
		serviceApiV3 = getApi(NightClubServiceApiV3.class);
		formApi = getApi(UpyunFormApi.class);
		showActionBarLeftAsUp();
		showActionBarRightImage(R.drawable.icon_add_album, addImageListener);
		// The album fetch below and the later photoAdd call both need this token.
		token=app.getCurrentUser().getOauthToken();
		System.out.println("Myperson");
		serviceApiV3.getMyAlbum(token,null,responseListener, errorListener);
	}

	/**
	 * Fills the views in order: with n URLs, views 1 to min(n, 9) become visible, so 4 URLs fill
	 * views 1 to 4 and leave 5 to 9 as the layout had them. The local imgurlarr hides the field of
	 * the same name, so server photos never count toward the upload totals.
	 */
	private OnResponseListener<MyAlbumEntity> responseListener = new OnResponseListener<MyAlbumEntity>() {

		@Override
		public void onResponse(MyAlbumEntity response) {
			if(!canContinue()){
				return;
			}
			MyAlbumEntity entity=response;
			List<String> imgurlarr=entity.getResult();
			Log.d("debug", "imgurlarr:"+(imgurlarr==null?0:imgurlarr.size()));
			if(imgurlarr!=null){
				int num=imgurlarr.size();
				if(num>=1){
				mDynamic1.setVisibility(View.VISIBLE);
				// Only the first six views get a minimum height equal to their width at this
				// moment; views 7 to 9 skip this step.
				int height = mDynamic1.getWidth();
				mDynamic1.setMinimumHeight(height);
				ImageLoader.getInstance().displayImage(imgurlarr.get(0), mDynamic1);
				}
				if(num>=2){
					mDynamic2.setVisibility(View.VISIBLE);
					int height = mDynamic2.getWidth();
					mDynamic2.setMinimumHeight(height);
					ImageLoader.getInstance().displayImage(imgurlarr.get(1), mDynamic2);
				}
				if(num>=3){
					mDynamic3.setVisibility(View.VISIBLE);
					int height = mDynamic3.getWidth();
					mDynamic3.setMinimumHeight(height);
					ImageLoader.getInstance().displayImage(imgurlarr.get(2), mDynamic3);
				}
				if(num>=4){
					mDynamic4.setVisibility(View.VISIBLE);
					int height = mDynamic4.getWidth();
					mDynamic4.setMinimumHeight(height);
					ImageLoader.getInstance().displayImage(imgurlarr.get(3), mDynamic4);
				}
				if(num>=5){
					mDynamic5.setVisibility(View.VISIBLE);
					int height = mDynamic5.getWidth();
					mDynamic5.setMinimumHeight(height);
					ImageLoader.getInstance().displayImage(imgurlarr.get(4), mDynamic5);
				}
				if(num>=6){
					mDynamic6.setVisibility(View.VISIBLE);
					int height = mDynamic6.getWidth();
					mDynamic6.setMinimumHeight(height);
					ImageLoader.getInstance().displayImage(imgurlarr.get(5), mDynamic6);
				}
				if(num>=7){
					mDynamic7.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgurlarr.get(6), mDynamic7);
				}
				if(num>=8){
					mDynamic8.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgurlarr.get(7), mDynamic8);
				}
				if(num>=9){
					mDynamic9.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgurlarr.get(8), mDynamic9);
				}
			}
			// uploadNum counts only the picks in the imgurlarr field that are already in the album,
			// so the server count does not set it. It also seeds uploadNum2, which upload responses
			// count up from.
			uploadNum2=uploadNum;
			Log.d("debug", "uploadNum2:"+uploadNum2);
		}
	};
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException exception) {
			String text = LegolasHelper.getErrorReason(exception);
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
		}
	};
	/**
	 * Action-bar add button; unlike clickImgAdd, it opens the selector without checking external
	 * storage.
	 */
	private View.OnClickListener addImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.launchActivityForResult(MyPersonCenterAlbumActivity.this,
					PhotoSelectorActivity.class,
					REQUESTCODE_SELECTOR_THIRD);
		}
	};
	
	
	/**
	 * Called as each upload request starts, so a round with several files calls this once per
	 * file.
	 */
	private OnRequestListener uploadRequestListener = new OnRequestListener() {

		@Override
		public void onRequest(Request request) {
			if (canContinue()) {
				showBaseLoadingDialog(null, getString(R.string.push_loading_send_image), null);
			}

		}
	};
	/**
	 * This listener neither advances uploadNum2 nor pushes, so the round's count stays below
	 * imgurlarr.size() after this path.
	 */
	private OnErrorListener uploadErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException exception) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				logger.error("上传图片出错了.", exception);
				showBaseToast(R.string.push_error_send_image, Toast.LENGTH_SHORT);
			}
		}
	};

	private OnResponseListener<UpyunFormEntity> uploadResponseListener = new OnResponseListener<UpyunFormEntity>() {
		@Override
		public void onResponse(UpyunFormEntity response) {
			if (canContinue()) {
				// A failed answer still counts toward uploadNum2 so the round can finish, but its
				// URL is left out; the push then happens only if another file in the round
				// returned a URL.
				if (response == null || !response.isSuccess()) {
					logger.error("上传图片出错了.", response);
					showBaseToast(R.string.push_error_send_image, Toast.LENGTH_SHORT);
					uploadNum2++;
					if(uploadNum2>=imgurlarr.size()){
						hideBaseLoadingDialog();
						if (!TextUtils.isEmpty(uploadUrl)) {
							pushPersonal(uploadUrl.toString());
						}
					}
					return;
				}
				// The comma goes before every URL except the first, giving u1,u2,u3.
				if (!TextUtils.isEmpty(uploadUrl)) {
					uploadUrl.append(",");
				}
				// Example: with uploadNum 2 and five paths, three files are uploaded; uploadNum2
				// goes 3, 4, 5, and the third answer triggers the push.
				uploadNum2++;
				uploadUrl.append(response.getUrl());
				uploadArr.add(response.getUrl());
				// push once every selected image has been uploaded
				if(uploadNum2>=imgurlarr.size()){
				hideBaseLoadingDialog();
				pushPersonal(uploadUrl.toString());
				}

			}

		};
	};
	private OnResponseListener<ResponseEntity<PhotoAdd2DeleteEntity>> pushResponseListener = new OnResponseListener<ResponseEntity<PhotoAdd2DeleteEntity>>() {
		
		@Override
		public void onResponse(ResponseEntity<PhotoAdd2DeleteEntity> response) {
			// This runs when the server answers the push; an empty or unsuccessful answer is
			// reported as a failure.
			if (canContinue()) {
				hideBaseLoadingDialog();
				if (response == null || !response.isSuccess()) {
					showBaseToast("保存失败", Toast.LENGTH_SHORT);
				} else {
					// Success toggles isEdit and clears isChange. Raising uploadNum to the list
					// size marks every picked path as stored, so the next save uploads only later
					// picks.
					isEdit = !isEdit;
					isChange = false;
					for (File file : filearr) {
					}
					filearr.clear();
					uploadNum=imgurlarr.size();

					showBaseToast("保存成功", Toast.LENGTH_SHORT);
				}
			}
		}
	};
	/**
	 * Failure leaves filearr and uploadNum as they were, so the next save rebuilds the same files
	 * from imgurlarr and uploads them again.
	 */
	private OnErrorListener pushErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException exception) {
			if (canContinue()) {
				hideBaseLoadingDialog();
				showBaseToast("保存失败", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Starts one upload per queued file, each with a new policy for the bucket and a signature
	 * made from that policy and the secret; every answer goes to the same three upload listeners.
	 * An empty filearr starts no upload, so no push follows.
	 */
	private void uploadAndPushPersonal() {
		String bucket = UrlManager.getInstance().getUpyunImageBucket();
		String secret = UrlManager.getInstance().getUpyunImageSecret();
		for(File file : filearr){
			Log.d("debug", "filearr:"+filearr);
			PolicyPart policy = new PolicyPart(bucket);
			SignaturePart signature = new SignaturePart(policy, secret);
			formApi.upload(bucket, policy, signature, file, uploadRequestListener, uploadResponseListener, uploadErrorListener);
		}
	}
	/**
	 * The request sends the uploadUrl field and never reads the url argument; callers pass
	 * uploadUrl.toString(), which has the same content.
	 */
	private void pushPersonal(String url){

		serviceApiV3.photoAdd(uploadUrl.toString(),token, null, pushResponseListener, pushErrorListener);

	}




/**
 * Picking photos needs mounted external storage; without it a long toast is shown and the selector
 * is not opened.
 */
@Click(R.id.tv_complete_album)
protected void clickImgAdd() {
	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		logger.debug("SD card is not avaiable/writeable right now.");
		Toast.makeText(this, R.string.push_error_sdcard_writeable, Toast.LENGTH_LONG).show();
		return;
	}
	CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, REQUESTCODE_SELECTOR_THIRD);
}
@OnActivityResult(REQUESTCODE_SELECTOR_THIRD)
protected void resultSelectorThird(int resultCode, Intent resultData) {
	// A cancelled selector, or a result without extras, returns without changing any state.
	if (Activity.RESULT_OK != resultCode || resultData == null || resultData.getExtras() == null) {
		return;
	}
	isChange = true;
	if (resultData != null && resultData.getExtras() != null) {
		// The selector returns its choice as a serialized list of PhotoModel under the photos key.
		List<PhotoModel> photos = (List<PhotoModel>) resultData.getExtras().getSerializable("photos");
		if (photos != null && !photos.isEmpty()) {
			// The caps count every path in imgurlarr, including ones already pushed. For example,
			// a non-VIP user with 6 paths who picks 4 gets 2 added; then the toast shows and the
			// loop stops.
			if(AppManager.getInstance().getCurrentUser().getVipLevel().equals(AppUser.VipLevel.VIP_USER)){
				Log.d("debug", "isVip");
				for(PhotoModel photo : photos){
					if(imgurlarr.size()>=16){
						showBaseToast("VIP最多只能发16张照片", Toast.LENGTH_SHORT);
						break;
					}
					imgurlarr.add(photo.getOriginalPath());
				}
			}else{
				Log.d("debug", "isnotVip");
				for(PhotoModel photo : photos){
					if(imgurlarr.size()>=8){
						showBaseToast("非VIP最多只能发8张照片", Toast.LENGTH_SHORT);
						// If the list holds more than 8 entries, for example 10, entries 9 and 10
						// are removed; at exactly 8 nothing is removed.
						imgurlarr.subList(8, imgurlarr.size()).clear();
						break;
					}
					
					imgurlarr.add(photo.getOriginalPath());
					Log.d("debug", "imgurlarr.size():"+imgurlarr.size());
					Log.d("debug", "photo.getOriginalPath():"+photo.getOriginalPath());
					Log.d("debug", "imgurlarr.size():"+imgurlarr.size());
					Log.d("debug", "imgurlarr:"+imgurlarr);
				}
			}
		 // save runs whenever at least one photo came back, even if the cap let none in; filearr
		 // is then empty and no upload starts.
		 save();
		}
	}
}

/**
 * Rebuilds one upload round from imgurlarr: the counter restarts at uploadNum, and only indices
 * from uploadNum onward become files. For example, uploadNum 3 with five paths queues indices 3
 * and 4.
 */
private void save(){
	showBaseToast("save", Toast.LENGTH_SHORT);
	uploadUrl = new StringBuffer();
	uploadNum2=uploadNum;
	filearr.clear();
	Log.d("debug", "save:imgurlarr:"+imgurlarr);
	Log.d("debug", "save:imgurlarr.size():"+imgurlarr.size());
	Log.d("debug", "save:uploadNum:"+uploadNum);
	Log.d("debug", "save:uploadNum2:"+uploadNum2);
	// entries before uploadNum are already in the album; only the new ones are uploaded
	for(int i=0;i<imgurlarr.size();i++){
		// uploadUrl was just emptied, so this comma branch adds nothing, and uploadUrl ends up
		// holding only the URLs returned in this round.
		if(i<uploadNum){
				if (!TextUtils.isEmpty(uploadUrl)) {
				uploadUrl.append(",");
				Log.d("debug", "save;uploadUrl:"+uploadUrl);
			}
		}else{
			File file=new File(imgurlarr.get(i));
			filearr.add(file);
			Log.d("debug", "filearr:"+filearr);
		}
		
	}
uploadAndPushPersonal();
}

}
