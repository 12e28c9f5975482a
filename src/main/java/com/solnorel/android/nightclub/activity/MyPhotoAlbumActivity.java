/*
 * Shows one user's photo album in a grid and, when that user is the signed-in one, lets them add
 * photos from the device and delete existing ones. After views are bound, the album is fetched
 * with getPersonalCenter, and its response fills imgurlarr with hosted URLs, records their count
 * in uploadNum and redraws the grid through reloadPhotos. Picked photos are appended to imgurlarr
 * as local paths. Save then collects them into filearr, each file is uploaded to Upyun, and once
 * the success counter uploadNum2 reaches the list size the joined URLs are sent with photoAdd. A
 * successful add or delete clears the lists and fetches the album again, which redraws the grid.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.PersonalCenterEntity;
import com.solnorel.android.nightclub.webapi.entity.PhotoAdd2DeleteEntity;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.android.nightclub.widget.JobPicker;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.android.nightclub.widget.roundimage.RoundedImageView;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.File;
import java.lang.ref.WeakReference;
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

@EActivity(R.layout.activity_myphoto_album)
public class MyPhotoAlbumActivity extends BaseAppActivity {
    /**
     * Request code shared by both picker launch points, the grid click and the action bar button,
     * and matched by resultSelectorThird.
     */
    private static final int REQUESTCODE_SELECTOR_THIRD = 14;
    private static Logger logger = LoggerFactory.getLogger(MyPhotoAlbumActivity.class);
    /**
     * Number of leading entries in imgurlarr that are already hosted URLs; entries at this index
     * and beyond are local file paths awaiting upload. reloadPhotos and Save both split the list
     * on it.
     */
    private int uploadNum;
    /**
     * Count of entries known to be hosted during a save: it starts at uploadNum and grows by one
     * for each successful upload, and photoAdd is sent when it reaches imgurlarr.size().
     */
    private int uploadNum2;
    @ViewById(R.id.tv_personal_nickname)
    protected EditText mTvNickname;
    @ViewById(R.id.tv_personal_sex)
    protected TextView mTvSex;

    @ViewById(R.id.tv_age)
    protected TextView mTvAge;
    @ViewById(R.id.img_sex_age_bg)
    protected ImageView mSexAgeBg;
    @ViewById(R.id.img_sex)
    protected ImageView mIvSex;
    @ViewById(R.id.tv_personal_birthday)
    protected TextView mTvBirthday;
    @ViewById(R.id.icon_birthday_right_sign)
    protected ImageView mBirthdayRightSign;
    @ViewById(R.id.tv_personal_city)
    protected EditText mTvCity;
    @ViewById(R.id.icon_city_right_sign)
    protected ImageView mCityRightSign;
    @ViewById(R.id.tv_personal_sign)
    protected EditText mPersonalSign;
    @ViewById(R.id.tv_hicode)
    protected TextView mTvHiCode;
    @ViewById(R.id.tv_star)
    protected TextView mTvStar;
    @ViewById(R.id.tv_number)
    protected TextView mTocNum;
    @ViewById(R.id.layout_photos)
    protected GridLayout mLayoutPhotos;
    @ViewById(R.id.tv_personal_sign)
    protected TextView mTvSign;
    @ViewById(R.id.tv_personal_car)
    protected TextView mTvCar;
    @ViewById(R.id.tv_personal_job)
    protected TextView mTvJob;
    @ViewById(R.id.personal_center_bottom)
    protected LinearLayout mCenterBottom;
    @ViewById(R.id.layout_addfriend)
    protected LinearLayout mLayoutAddFriend;
    @ViewById(R.id.layout_chat)
    protected LinearLayout mLayoutChat;
    @ViewById(R.id.layout_addblack)
    protected LinearLayout mLayoutAddBlack;
    @ViewById(R.id.layout_carcheck)
    protected LinearLayout mCheckCar;
    @ViewById(R.id.icon_personal_right_job)
    protected ImageView mJobRightSign;
    @ViewById(R.id.icon_personal_right_car)
    protected ImageView mCarRightSign;
    @ViewById(R.id.icon_personal_car)
    protected ImageView mIvCar;
    @ViewById(R.id.layout_job)
    protected LinearLayout mJob;
    @ViewById(R.id.icon_personal_right_nickname)
    protected ImageView mNicknameRightSign;

    /**
     * Id of the user whose album is shown; it is compared with the signed-in user to decide
     * whether editing is allowed.
     */
    @Extra
    protected long inviteUserId;
    /**
     * Replaced in initAfterViews with the signed-in user's OAuth token, which is what photoAdd and
     * photoSub send.
     */
    @Extra
    protected String token;

    private UpyunFormApi formApi;
    private NightClubServiceApiV2 api;
    private boolean isEdit = true;
    private boolean isChange = true;
    /**
     * True only when the album belongs to the signed-in user; it gates clickImgAdd and the delete
     * choice of the photo dialog.
     */
    private boolean isAppUser = false;
    private DisplayMetrics dm;
    /**
     * margin and padding are pixel sizes read once in initAfterInject and used by getWidth and by
     * each grid cell's layout params.
     */
    private int margin;
    private int padding;
    /**
     * Holds the most recently decoded local preview; it is recycled before the next decode and in
     * onBackPressed and onDestroy.
     */
    private Bitmap bmp;
    private AppManager app;

    /**
     * Album entries in grid order, hosted URLs first and then local paths of newly picked photos;
     * each view in mLayoutPhotos sits at the same index as its entry.
     */
    private ArrayList<String> imgurlarr;
    /**
     * Files built by Save from the local-path entries; uploadAndPushPersonal uploads each one.
     */
    private ArrayList<File> filearr;
    private ArrayList<String> uploadArr;
    private NightClubIMApiV1 serviceApiV1;
    private int isHeadImg;
    /**
     * Comma-joined URLs returned by Upyun during the current save, sent as the photoAdd payload.
     */
    private StringBuffer uploadUrl;

    private NightClubServiceApiV3 serviceApiV3;

    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private int sex;
    private String jobName;
    private String emUserName;
    private JobPicker jobPicker;
    @ViewById(R.id.img_dynamic_one)
    protected ImageView mDynamicOne;
    @ViewById(R.id.img_dynamic_two)
    protected ImageView mDynamicTwo;
    @ViewById(R.id.img_dynamic_three)
    protected ImageView mDynamicThree;
    @ViewById(R.id.icon_personal_right_sign)
    protected ImageView mPersonalRightSign;

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {

    }

    /**
     * Runs before views are bound: it creates the lists and the URL buffer and reads the display
     * metrics and dimensions that getWidth needs, so it must run before any reloadPhotos call.
     */
    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        uploadUrl = new StringBuffer();
        app = AppManager.getInstance();
        dm = getResources().getDisplayMetrics();
        padding = getResources().getDimensionPixelSize(R.dimen.main_hibar_padding);
        margin = getResources().getDimensionPixelSize(R.dimen.push_topic_item_margin_vertical);
        filearr = new ArrayList<File>();
        imgurlarr = new ArrayList<String>();
        uploadArr = new ArrayList<String>();
        uploadNum = 0;
        isHeadImg = 0;
        sex = 1;
    }

    /**
     * The APIs are obtained here. Ownership picks between the add-photo action bar button for the
     * owner and the visible bottom bar for other users, and the token is overwritten before the
     * first getPersonalCenter request, whose answer goes to responseListener.
     */
    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        formApi = getApi(UpyunFormApi.class);
        serviceApiV1 = getApi(NightClubIMApiV1.class);
        serviceApiV3 = getApi(NightClubServiceApiV3.class);
        api = getApi(NightClubServiceApiV2.class);

        showActionBarLeftAsUp();

        if (app.getCurrentUser().getUserId() == inviteUserId) {
            isAppUser = true;

            showActionBarRightImage(R.drawable.icon_add_album, addImageListener);
        } else {
            isAppUser = false;
            mCenterBottom.setVisibility(View.VISIBLE);
        }
        token = app.getCurrentUser().getOauthToken();
        // The log line shows only whether a token is present, masking its value.
        System.out.println("相册新的tokne："+(TextUtils.isEmpty(token) ? "" : "***"));

        api.getPersonalCenter(inviteUserId, null, responseListener, errorListener);
    }

    /**
     * Makes the status and navigation bars translucent and tints the status bar with the action
     * bar colour; fitsSystemWindows on the decor view keeps content inside the bars' insets.
     */
    private void setTranslucentStatus() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 创建状态栏的管理实例
        SystemStatusManager tintManager = new SystemStatusManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    /**
     * Issues one formApi.upload per file in filearr, each with a fresh PolicyPart for the bucket
     * and a SignaturePart built from that policy and the secret. Results arrive in
     * uploadResponseListener, which calls pushPersonal once enough uploads have succeeded.
     */
    private void uploadAndPushPersonal() {
        final String upyunBucket = UrlManager.getInstance().getUpyunImageBucket();
        final String upyunSecret = UrlManager.getInstance().getUpyunImageSecret();

        for (File file : filearr) {
            final PolicyPart policy = new PolicyPart(upyunBucket);
            final SignaturePart signature = new SignaturePart(policy, upyunSecret);

            formApi.upload(upyunBucket, policy, signature, file, uploadRequestListener, uploadResponseListener, uploadErrorListener);
        }
    }

    /**
     * The url argument is not read; the body sends the uploadUrl field, which holds the same
     * joined string when called from uploadResponseListener. Results go to pushResponseListener or
     * pushErrorListener.
     */
    private void pushPersonal(String url) {
        System.out.println(uploadUrl.toString());

        serviceApiV3.photoAdd(uploadUrl.toString(), token, null, pushResponseListener, pushErrorListener);
    }

    private OnRequestListener uploadRequestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            // Shows the loading dialog as each upload request starts; all UI work in these
            // callbacks runs only when canContinue() returns true.
            if (canContinue()) {
                showBaseLoadingDialog(null, getString(R.string.push_loading_send_image), null);
            }
        }
    };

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
        public void onResponse(UpyunFormEntity result) {
            if (canContinue()) {
                // On success the URL is appended after a comma separator and uploadNum2 grows by
                // one. Example: with 3 hosted photos and 2 new ones, uploadNum2 starts at 3, and
                // after two successes it is 5, equal to imgurlarr.size(), so the dialog closes and
                // photoAdd is sent. A failed upload leaves the counter short, so photoAdd is not
                // sent for that save.
                if (result != null && result.isSuccess()) {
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
                    showBaseToast(R.string.push_error_send_image, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private OnResponseListener<ResponseEntity<PhotoAdd2DeleteEntity>> pushResponseListener = new OnResponseListener<ResponseEntity<PhotoAdd2DeleteEntity>>() {
        @Override
        public void onResponse(ResponseEntity<PhotoAdd2DeleteEntity> response) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                // An empty or unsuccessful answer is treated as a failed save.
                if (response == null || !response.isSuccess()) {
                    showBaseToast("保存失败", Toast.LENGTH_SHORT);
                } else {
                    for (File file : filearr) {

                    }

                    // The lists are replaced and uploadNum reset to 0 before refetching, because
                    // responseListener appends to imgurlarr with addAll and sets uploadNum from
                    // the resulting size; without this the old entries would be shown twice.
                    filearr.clear();
                    showBaseToast("保存成功", Toast.LENGTH_SHORT);
                    filearr = new ArrayList<File>();
                    imgurlarr = new ArrayList<String>();
                    uploadArr = new ArrayList<String>();
                    uploadNum = 0;
                    api.getPersonalCenter(inviteUserId, null, responseListener, errorListener);
                }
            }
        }
    };

    private OnErrorListener pushErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast("保存失败", Toast.LENGTH_SHORT);
            }
        }
    };
    private OnResponseListener<ResponseEntity<PersonalCenterEntity>> responseListener = new OnResponseListener<ResponseEntity<PersonalCenterEntity>>() {
        @Override
        public void onResponse(ResponseEntity<PersonalCenterEntity> response) {
            if (canContinue()) {
                // Every entry from the server is hosted, so uploadNum and uploadNum2 both equal
                // the list size and reloadPhotos loads each cell through ImageLoader.
                PersonalCenterEntity entity = response.getResult();
                emUserName = entity.getEmUserName();
                mLayoutPhotos.removeAllViews();
                imgurlarr.addAll(entity.getImgArr());
                uploadNum = imgurlarr.size();
                uploadNum2 = uploadNum;
                reloadPhotos();
            }
        }
    };
    private View.OnClickListener editOptionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped view's tag is its entry string. The first index holding an equal string
            // is passed to the dialog, so with duplicate entries the first one is acted on.
            String subImgUrl = (String) v.getTag();
            for (int j = 0; j < imgurlarr.size(); j++) {
                if(imgurlarr.get(j).equals(subImgUrl)){
                    AlertDialog.Builder builder=new AlertDialog.Builder(MyPhotoAlbumActivity.this);
                    builder.setItems(R.array.personal_photo_select,new photoSelectorListener(j));
                    builder.create().show();
                    break;
                }
            }
        }
    };
    /**
     * Clears the grid and adds one square RoundedImageView per entry, sized by getWidth for the
     * grid's column count. Entries below uploadNum are fetched by ImageLoader after the view is
     * added; the rest are local files decoded right away with convertToBitmap at cell size.
     */
    private void reloadPhotos() {
        mLayoutPhotos.removeAllViews();
    	// 遍历图片
    	for (int i = 0; i < imgurlarr.size(); i++) {
    		final String str = imgurlarr.get(i);
            RoundedImageView mImg =  new RoundedImageView(this);
            mImg.setImageResource(R.drawable.default_image);
    		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
    		lp.leftMargin = margin;
    		lp.bottomMargin = margin;
    		int column = mLayoutPhotos.getColumnCount();
            lp.height = getWidth(column);
            lp.width = getWidth(column);
    		mImg.setCornerRadius(R.dimen.personal_center_radius_square);
    		mImg.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
    		
    		// Because bmp is set to null right after setImageBitmap, the bitmap shown in a cell
    		// stays with its view and is not recycled on the next pass.
    		if ( i >= uploadNum) {
    			if(bmp != null && !bmp.isRecycled()){
    				bmp.recycle();// 回收图片所占的内存  
    				bmp = null;  
    			}
    			bmp = convertToBitmap(str, getWidth(column), getWidth(column));
    			mImg.setImageBitmap(bmp);
    			bmp = null;
    			System.gc();// 提醒系统及时回收  
    		}
    		
    		// 图片设置tag，用于点击的响应对应
    		mImg.setTag(str );
    		mImg.setOnClickListener(editOptionListener);

    		mLayoutPhotos.addView(mImg, lp);
    		 //使用ImageLoader加载网络图片
    		if( i < uploadNum)  ImageLoader.getInstance().displayImage(str, mImg);
    	}
    }
    /**
     * Dialog handler bound to one album index. Choice 0 opens ShowImagesActivity_ for that photo;
     * choice 1 deletes it, but only for the owner.
     */
    private class photoSelectorListener implements DialogInterface.OnClickListener{
        private int imgUrlNum;
        public photoSelectorListener(int j) {
            this.imgUrlNum = j;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which==0){
                showBaseToast("查看", Toast.LENGTH_SHORT);
                Intent intent = new Intent(getBaseContext(),
                        ShowImagesActivity_.class);
                // Drops the last nine characters of the stored URL before passing it as imageUrl;
                // a string shorter than nine characters makes substring throw.
                String s = imgurlarr.get(imgUrlNum).substring(0,imgurlarr.get(imgUrlNum).length()-9);
                intent.putExtra("imageUrl", s+"");
                System.out.println("查看的图片:"+s);
                intent.putExtra("num", 1);
                startActivity(intent);
            }else if(which==1 && isAppUser){
                System.out.println("删除的图片:"+imgurlarr.toString());
                System.out.println("imgUrlNum:"+imgUrlNum);
                // The view and the entry are removed at the same index, which relies on the grid
                // and imgurlarr keeping the same order.
                mLayoutPhotos.removeViewAt(imgUrlNum);
                imgurlarr.remove(imgUrlNum);
                // When removal leaves exactly 7 entries, a blank cell is appended. Example: 8
                // photos, one deleted, gives 7 entries plus one empty tile; reloadPhotos after the
                // refetch then replaces all cells.
                if(imgurlarr.size()==7){
                    RoundedImageView mImg =  new RoundedImageView(MyPhotoAlbumActivity.this);
                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    lp.leftMargin = margin;
                    lp.bottomMargin = margin;
                    int column = mLayoutPhotos.getColumnCount();
                    System.out.println("column:"+column);
                    mImg.setCornerRadius(R.dimen.personal_center_radius);
                    lp.height = getWidth(column);
                    lp.width = getWidth(column);
                    mImg.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                    mLayoutPhotos.addView(mImg, lp);
                }
                // The server receives the deleted photo's position as a string, not its URL, and
                // the local list has already changed when the request goes out.
                String id = String.valueOf(imgUrlNum);
                serviceApiV3.photoSub(id, token, null, DeleteResponseListener, DeleteErrorListener);
            }
        }
    }
    private OnResponseListener<ResponseEntity<PhotoAdd2DeleteEntity>> DeleteResponseListener = new OnResponseListener<ResponseEntity<PhotoAdd2DeleteEntity>>() {
        @Override
        public void onResponse(ResponseEntity<PhotoAdd2DeleteEntity> response) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                if (response == null || !response.isSuccess()) {
                    showBaseToast("保存失败", Toast.LENGTH_SHORT);
                } else {
                    for (File file : filearr) {

                    }

                    filearr.clear();
                    // Same reset and refetch as after a successful photoAdd, so the grid is
                    // rebuilt from the server's list.
                    showBaseToast("已删除", Toast.LENGTH_SHORT);
                    filearr = new ArrayList<File>();
                    imgurlarr = new ArrayList<String>();
                    uploadArr = new ArrayList<String>();
                    uploadNum = 0;
                    api.getPersonalCenter(inviteUserId, null, responseListener, errorListener);
                }
            }
        }
    };

    private OnErrorListener DeleteErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast("保存失败", Toast.LENGTH_SHORT);
            }
        }
    };
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            // Failures of getPersonalCenter show a toast with the reason from LegolasHelper;
            // unlike the other callbacks this one does not check canContinue().
            final String text = LegolasHelper.getErrorReason(exception);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
        }
    };
    /**
     * 选择图片
     */
    @Click(R.id.layout_photos)
    protected void clickImgAdd() {
        // Tapping the grid opens the photo picker only for the owner and only when external
        // storage is mounted; otherwise a long toast is shown and nothing opens.
        if (!isAppUser) {
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            logger.debug("SD card is not avaiable/writeable right now.");
            Toast.makeText(this, R.string.push_error_sdcard_writeable, Toast.LENGTH_LONG).show();
            return;
        }
        CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, REQUESTCODE_SELECTOR_THIRD);
    }

    private View.OnClickListener addImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The action bar button launches the picker directly, without the storage check that
            // clickImgAdd makes.
            CommonUtils.launchActivityForResult(MyPhotoAlbumActivity.this, PhotoSelectorActivity.class, REQUESTCODE_SELECTOR_THIRD);
        }
    };

    @OnActivityResult(REQUESTCODE_SELECTOR_THIRD)
    protected void resultSelectorThird(int resultCode, Intent data) {
        // Appends the picked photos' original paths to imgurlarr, stopping at 8 entries with a
        // toast, then calls Save. Example: with 6 in the album and 4 picked, 2 are added, the loop
        // breaks at 8, the size is not above 8, and Save uploads the 2. If the album already held
        // more than 8, none are added and the method returns before Save. A missing or empty photo
        // list does nothing.
        if (Activity.RESULT_OK == resultCode && null != data && null != data.getExtras()) {
            isChange = true;
            Log.d("d", "data:"+(List<PhotoModel>)data.getExtras().getSerializable("photos"));
            if (data != null && data.getExtras() != null) {
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    for (PhotoModel photo : photos) {
                        if (MyPhotoAlbumActivity.this.imgurlarr.size() >= 8) // 最多发8张照片
                        {
                            showBaseToast("非VIP最多只能发八张照片", Toast.LENGTH_SHORT);
                            break;
                        }
                        MyPhotoAlbumActivity.this.imgurlarr.add(photo.getOriginalPath());
                        Log.d("d", "图片张数：" + imgurlarr.size());
                    }
                    if (MyPhotoAlbumActivity.this.imgurlarr.size() > 8) {
                        showBaseToast("非VIP最多只能发八张照片呢", Toast.LENGTH_SHORT);
                        return;
                    }
                    Save();
                    return;
                }
            }
        }
    }
    /**
     * First decodes bounds only to read the file's size, then decodes with inSampleSize set to the
     * truncated larger of the width and height ratios, and finally stretches to w×h. Example: a
     * 4000×3000 file for a 249×249 cell gives ratios 16.06 and 12.05, so inSampleSize is 16, the
     * decode is about 250×187, and the result is scaled to 249×249. If the file already fits, both
     * ratios stay 0, and BitmapFactory treats an inSampleSize of 0 like 1.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置为ture只获取图片大小
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // 返回为空
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        float scaleWidth = 0f, scaleHeight = 0f;
        if (width > w || height > h) {
            // 缩放
            scaleWidth = ((float) width) / w;
            scaleHeight = ((float) height) / h;
        }
        opts.inJustDecodeBounds = false;
        float scale = Math.max(scaleWidth, scaleHeight);
        opts.inSampleSize = (int) scale;
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        // The weak reference is not read; the method returns the scaled copy of decoded.
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(decoded);
        // The result is stretched to exactly w×h without keeping the aspect ratio. If the file
        // cannot be decoded, decoded is null and this call throws.
        return Bitmap.createScaledBitmap(decoded, w, h, true);
    } 
    /**
     * Cell edge in pixels: the screen width, less padding on both sides and one margin per gap
     * between columns, divided by the column count with integer division. Example: 1080 px wide,
     * padding 24, margin 12 and 4 columns give (1080 − 48 − 36) / 4 = 249.
     */
    private int getWidth(int columnCount) {
        int width = dm.widthPixels;
        int padding = this.padding * 2;
        int w = width - padding;
        return (w - (columnCount - 1) * margin) / columnCount;
    }
    /**
     * Prepares an upload round: it resets uploadUrl, refills filearr with File objects for entries
     * at index uploadNum and later, and sets uploadNum2 to uploadNum so counting starts after the
     * hosted entries. For lower indices a comma is appended only to a non-empty buffer, and the
     * buffer was just emptied, so uploadUrl stays empty here and later holds only this round's
     * URLs.
     */
    private void Save(){
    	uploadUrl = new StringBuffer();
    	filearr.clear();
    	uploadNum2 = uploadNum;
		for(int i=0;i<imgurlarr.size();i++){
			if(i<uploadNum2){
				if(!TextUtils.isEmpty(uploadUrl)){
	                uploadUrl.append(",");
	            }
			}else{
	    		File file = new File(imgurlarr.get(i));
	    		filearr.add(file);
			}
        }
		Log.d("d", "save:uploadNum2:"+uploadNum2+"uploadUrl:filearr:"+filearr);
		uploadAndPushPersonal();
    }

    @Override
    public void onBackPressed() {
        // Clears the lists, recycles the preview bitmap and drops the API references, then ends
        // the activity with finish() instead of calling super.onBackPressed.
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
        api = null;
        finish();
    }
    @Override
    protected void onPause() {
        logger.debug("onPause....");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("onResume....");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same cleanup as onBackPressed, done after super.onDestroy.
        for (File file : filearr) {

        }
        filearr.clear();
        imgurlarr.clear();
        uploadArr.clear();
        formApi = null;
        api = null;

        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }
}
