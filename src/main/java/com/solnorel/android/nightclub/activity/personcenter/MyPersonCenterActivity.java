/*
 * Shows and edits the signed-in user's own profile. On view setup and on every resume it loads the
 * profile with the current user's OAuth token. It fills the header, the detail rows and up to
 * three activity thumbnails, and keeps nickname, description and haunt for the edit screens it
 * opens. Birthday and job are changed in local dialogs and sent through save, which records the
 * last field in instance fields that the save callback reads. A new head image goes from camera or
 * gallery to crop, a local JPEG, an Upyun form upload, a save of the returned path and then a
 * profile reload.
 */
package com.solnorel.android.nightclub.activity.personcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MyPhotoAlbumActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.UpdatePersonCenterEntity;
import com.solnorel.android.nightclub.webapi.entity.PersonalCenterForMeEntity;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.android.nightclub.widget.JobPicker;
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
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人中心 for 自己
 */
@EActivity(R.layout.activity_personal_center_for_me)
public class MyPersonCenterActivity extends BaseAppActivity {

    private static Logger logger = LoggerFactory.getLogger(MyPersonCenterActivity.class);

    /**
     * Also receives the local preview of a freshly cropped head image before the upload finishes.
     */
    @ViewById(R.id.my_img_head)
    protected CircleImageView mCimgHeadMy;
    // 头像
    @ViewById(R.id.tv_personal_city)
    protected TextView mTvCity;
    // 常出没
    @ViewById(R.id.tv_personal_car)
    protected TextView mTvCar;
    // 豪车
    @ViewById(R.id.icon_personal_car)
    protected ImageView mIvCar;
    // 豪车图片
    @ViewById(R.id.tv_number)
    protected TextView mTvNumber;
    // 人数

    @ViewById(R.id.tv_personal_nickname)
    protected TextView mTvNickname;
    // 昵称
    @ViewById(R.id.my_tv_personal_nickname)
    protected TextView mTvNicknameMy;
    // 昵称
    @ViewById(R.id.tv_personal_sign)
    protected TextView mTvSign;
    // 签名
    @ViewById(R.id.tv_personal_birthday)
    protected TextView mTvBirthday;
    // 生日
    @ViewById(R.id.tv_personal_sex)
    protected TextView mTvSex;
    // 性别
    @ViewById(R.id.tv_personal_job)
    protected TextView mTvJob;
    // 职业

    @ViewById(R.id.img_dynamic_one)
    protected ImageView mDynamicOne;
    // 第一张照片
    @ViewById(R.id.img_dynamic_two)
    protected ImageView mDynamicTwo;
    // 第二张照片
    @ViewById(R.id.img_dynamic_three)
    protected ImageView mDynamicThree;
    // 第三张照片
    @ViewById(R.id.my_tv_age)
    protected TextView mTvAge;
    // 年龄
    @ViewById(R.id.my_tv_hicode)
    protected TextView mTvHicode;
    // HiCode
    @ViewById(R.id.my_img_sex)
    protected ImageView mIvSexMy;
    // 性别 ico
    @ViewById(R.id.my_img_sex_age_bg)
    protected ImageView mSexAgeBgMy;

    
    /**
     * Root content layout; it stays invisible until the first successful profile load fills the
     * labels.
     */
    @ViewById(R.id.ly_all)
    protected LinearLayout mLyAll;

    private NightClubServiceApiV3 serviceApiV3;
    /**
     * Only used here to build the luxury-car page URL in clickSelectCar.
     */
    @Extra
    protected long inviteUserId;

    /**
     * Replaced by the current user's token in initAfterViews when a user is logged in; every load
     * and save request in this class sends this value.
     */
    @Extra
    protected String token;

    private String emUserName;

    private boolean isEdit = false;

    private boolean isChange = false;

    private boolean isAppUser = false;

    private AppManager app;

    private NightClubServiceApiV2 api;
    /**
     * These three are passed to the edit screen and are overwritten with server values on every
     * successful load.
     */
    @Extra
    protected String nickName;
    @Extra
    protected String desc;
    @Extra
    protected String haunt;
    @Extra
    protected String type;
    private NightClubIMApiV1 IMApiV1;
    private Request request;
    private Bitmap bmp;

    private String typephoto;   //修改标志
    private String typephotourl;//修改的值
    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        // ignore...
    }

    /**
     * Shared between the birthday dialog setup and onDateSet, so each use sets its time first.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);

    /**
     * Created lazily on the first birthday click; its min and max limits are computed only at that
     * moment.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Parses the shown birthday and formats the chosen one, so both sides use yyyy-MM-dd.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Runs before the views exist; formApi and app must be ready here because initAfterViews and
     * SaveHeadImg read them.
     */
    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        formApi = getApi(UpyunFormApi.class); // 表单api
        app = AppManager.getInstance();
        sex = 1;


    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        // Hidden so empty labels are not shown; responseListener makes it visible after a
        // successful load.
        mLyAll.setVisibility(View.INVISIBLE);
        serviceApiV3 = getApi(NightClubServiceApiV3.class);
        showActionBarLeftAsUp();
        System.out.println(token+"Myperson");
        // With no logged-in user no request is sent here and token keeps its extra value, though
        // onResume still sends a load with it.
        if (app.hasLoginedUser()) {
            token = app.getCurrentUser().getOauthToken();
            System.out.println(token+"Myperson");
            Log.d("d",app.getCurrentUser().getEmChatUsername());
            serviceApiV3.getPersonalCenterForMe(token,
                    null, responseListener, errorListener);

        } else {
            showBaseToast("登录失效，请重新登录", Toast.LENGTH_SHORT);
        }


    }

    /**
     * The three edit handlers open one edit screen: "type" names the field and the current value
     * travels under a key of the same name. No result is awaited; the reload in onResume shows the
     * change on return.
     */
    @Click(R.id.nickname)
    protected void EditNickname(){
        Intent intent = new Intent(this,NickNameEditActivity_.class);
        intent.putExtra("nickName", nickName);
        intent.putExtra("type","nickName");
        startActivity(intent);
    }
    @Click(R.id.thumb_print)
    protected void EditthumbPrint(){
        Intent intent = new Intent(this,NickNameEditActivity_.class);
        intent.putExtra("desc",desc);
        intent.putExtra("type","desc");
        startActivity(intent);
    }
    @Click(R.id.mTvCity)
    protected void EditHaunt(){
        Intent intent = new Intent(this,NickNameEditActivity_.class);
        intent.putExtra("haunt",haunt);
        intent.putExtra("type", "haunt");
        startActivity(intent);
    }

    private JobPicker jobPicker;
    private String jobName;


    @Click(R.id.ly_personal_birthday)
    protected void clickBirthday() {
        String birthday = mTvBirthday.getText().toString().trim();
        Date date;
        //保存日期的值
        try {
            // Text that does not parse, such as an empty label before the first load, falls back
            // to today.
            date = format.parse(birthday);

        } catch (ParseException e) {
            logger.warn("日期转换出错 : {}", birthday);
            date = new Date();
        }
        if(datePickerDialog == null){
            // The parsed birthday is kept in shown, because date is reused below for the limit.
            Date shown = date;
            date = new Date();
            date.getTime();
            Log.d("d",date+"haha"+date.getTime());
            // The initial 1992/11/11 is never seen, because updateDate below replaces it before
            // every show.
            datePickerDialog = new DatePickerDialog(
                    this,
                    dateSetListener,
                    1992,
                    11,
                    11);

            //最大日期为18年前：18岁以上才能选择

            SimpleDateFormat year = new SimpleDateFormat("yyyy");
            SimpleDateFormat other = new SimpleDateFormat("MM-dd");

            // Keeps today's month and day and subtracts 18 from the year: for today as Y-MM-dd the
            // string becomes (Y-18)-MM-dd.
            String tmp = String.valueOf(Integer.parseInt(year.format(date))-18)+"-"+other.format(date);

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // If this parse fails, date keeps today's value and the maximum below becomes
                // today.
                date = sdf.parse(tmp);

            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }


            // Max is 18 years before today and min is 60 years before that, so for current year Y
            // the selectable birth years run from Y-78 to Y-18.
            calendar.setTime(date);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            calendar.add(Calendar.YEAR, -60);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

            date = shown;
        }
        // Each open starts the picker at the shown birthday, or at today if that text does
        // not parse as yyyy-MM-dd.
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, the same base updateDate expects, so no adjustment is
        // needed.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog.getDatePicker().updateDate(year,month,day);
        datePickerDialog.show();

    }

    /**
     * The picker's month is zero-based like Calendar.set. The label is updated and the value saved
     * immediately under "BirthDate"; this type does not trigger a reload in saveResponseListener.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            closeKeyboard();
            calendar.set(year, monthOfYear, dayOfMonth);
            Date date = calendar.getTime();
            mTvBirthday.setText(format.format(date));
            save("BirthDate", format.format(date));

            isChange = true;
        }
    };
    /**
     * A fresh dialog and picker are inflated on every click, so the picker does not keep the
     * previous choice.
     */
    @Click(R.id.ly_personal_job)
    protected void selectJob() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.job_picker_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        jobPicker = (JobPicker) view.findViewById(R.id.jobpicker);
        jobPicker.setOnSelectingListener(new JobPicker.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {

                // jobName follows the picker's selection, and confirming reads the picker again.
                jobName = jobPicker.getJobString();


            }
        });
        builder.setTitle("选择职业");
        builder.setView(view);
        // Confirming reads the picker again, so the saved job is whatever it shows at confirm
        // time, even if the selection listener never fired.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isChange = true;
                jobName = jobPicker.getJobString();
                mTvJob.setText(jobName);
                save("job",jobName);
            }
        });
        // Cancel changes neither the label nor the server value.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        builder.show();

    }

    /**
     * Sends one field update; success goes to saveResponseListener and failure to the same
     * errorListener the profile load uses.
     */
    private void save(String type,String updatevalue) {

        System.out.println("token:" + this.token + "&type:"+type+"&updatevalue");
        // These fields remember the last save so saveResponseListener can tell whether it was the
        // photo. A later save overwrites them before the earlier one's callback runs.
        this.typephoto = type;
        this.typephotourl = updatevalue;
        serviceApiV3.UpdatepersonCenter(this.token,type
                ,updatevalue,
                null, this.saveResponseListener, this.errorListener);

    }

    /**
     * Opens a web page for the luxury-car item, built from the inviteUserId extra.
     */
    @Click(R.id.ly_personal_car)
    protected void clickSelectCar() {
        Intent intent = new Intent(this, AppWebViewActivity_.class);
        intent.putExtra("URL", UrlManager.luxuryCar(inviteUserId));
        startActivity(intent);
    }

    /**
     * 个人动态
     */
    @Click(R.id.mAddFriend)
    protected void ClickPersonTrends() {
        // Opens the personal activity list; no extras are passed.
        Intent intent = new Intent(this, PersonCenterForToc_.class);
        startActivity(intent);
    }

    /**
     * 照片墙
     */
    @Click(R.id.ibtn_personcenter_photoalbum)
    protected void ClickMyPhotoAlbum() {
        Intent intent;
        // Logged-in users see their own album, keyed by their user id under "inviteUserId"; others
        // are sent to sign-in instead.
        if (AppManager.getInstance().hasLoginedUser()) {
            intent = new Intent(this, MyPhotoAlbumActivity_.class);
            intent.putExtra("inviteUserId",app.getCurrentUser().getUserId());
        } else {
            intent = new Intent(this, SigninActivity_.class);
        }
        startActivity(intent);
    }

    /**
     * Fills the whole screen from one profile response and skips all work when canContinue()
     * returns false.
     */
    private OnResponseListener<ResponseEntity<PersonalCenterForMeEntity>> responseListener = new OnResponseListener<ResponseEntity<PersonalCenterForMeEntity>>() {
        @Override
        public void onResponse(ResponseEntity<PersonalCenterForMeEntity> response) {
            if (canContinue()) {
                if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {

                    PersonalCenterForMeEntity entity = response.getResult();

                    setTitle(entity.getNickName());
                    mTvNicknameMy.setText(entity.getNickName());

                    // Sex value 1 selects the boy styles; any other value selects the girl styles,
                    // and the text row below uses the same rule.
                    if (entity.getSex() == 1) {
                        mSexAgeBgMy.setImageResource(R.drawable.bg_sex_boy);
                        mIvSexMy.setImageResource(R.drawable.icon_sex_boy_2);
                        mCimgHeadMy.setBorderColor(getResources().getColor(R.color.boy));

                    } else {
                        mSexAgeBgMy.setImageResource(R.drawable.bg_sex_girl);
                        mIvSexMy.setImageResource(R.drawable.icon_sex_girl_2);
                        mCimgHeadMy.setBorderColor(getResources().getColor(R.color.gril));
                    }
                    System.out.println("个人中心"+response.isSuccess());
                    System.out.println("HiCode"+entity.getHiCode());
                    System.out.println("getAge"+entity.getAge());

                    ImageLoader.getInstance().displayImage(entity.getHeadImageUrl(),mCimgHeadMy);
                    mTvHicode.setText(entity.getHiCode()+"");

                    mTvAge.setText(entity.getAge()+"");
                    mTvNumber.setText(entity.getTocNum() + "");

                    // Only the first three pictures are shown. A thumbnail is made visible but
                    // never hidden again, so a later reload with fewer pictures leaves earlier
                    // ones visible.
                    List<String> tocArr = entity.getTocPicArr();
                    if(tocArr != null){
                        int num = tocArr.size();
                        if(num >= 1){
                         mDynamicOne.setVisibility(View.VISIBLE);
                         ImageLoader.getInstance().displayImage(tocArr.get(0), mDynamicOne);
                        }
                        if(num >= 2){
                            mDynamicTwo.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(tocArr.get(1), mDynamicTwo);
                        }

                        if(num >= 3){
                            mDynamicThree.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(tocArr.get(2), mDynamicThree);
                        }

                    }

                    mTvNickname.setText(entity.getNickName());
                    mTvSign.setText(entity.getDescription());
                    mTvSex.setText(entity.getSex() == 1 ? "男" : "女");
                    mTvBirthday.setText(entity.getBirthday());
                    mTvCity.setText(entity.getHaunt());
                    mTvJob.setText(entity.getJob());
                    String car = entity.getCarName();
                    // A null, empty or "(NULL)" car name leaves the car row as it was; otherwise
                    // the name and photo are shown.
                    if(!(car == null || car.equals("") || car.equals("(NULL)"))){
                        mTvCar.setText(car);
                        mIvCar.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(entity.getCarPhotoUrl(),mIvCar);
                    }
                    // Cached so the edit screens open with the latest server values.
                    nickName = entity.getNickName();
                    desc = entity.getDescription();
                    haunt = entity.getHaunt();

                    mLyAll.setVisibility(View.VISIBLE);


                } else if (response.getMessage().equals("登录失效")) {
                    app.clearCurrentUser();
                    showBaseToast("登录失效，请重新登录", Toast.LENGTH_SHORT);

                } else {
                    showBaseToast(response.getErrorTip(), Toast.LENGTH_SHORT);
                }
            }
        }
    };


    /**
     * Shared by the profile load and every save, so a failed save also shows the load error text.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException e) {
            String text = LegolasHelper.getErrorReason(e);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
        }
    };


    /**
     * The order of R.array.photo_selector maps to which values 0, 1 and 2 in cameraListener:
     * camera, gallery, cancel.
     */
    @Click(R.id.ly_personal_head)
    protected void clickHead() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.photo_selector, cameraListener);
        builder.create().show();
    }



    private int sex;
    /**
     * Kept as instance state so the camera target path survives recreation while the camera app is
     * open; after cropping it points at the JPEG that SaveHeadImg uploads.
     */
    @InstanceState
    protected File captureFile;
    private UpyunFormApi formApi;
    /**
     * Holds the path returned by the last successful upload before it is saved.
     */
    private String uploadUrl;
    /**
     * 照相
     */
    private static final int REQUESTCODE_SELECTOR_CAMERA = 12;
    /**
     * 从相册选
     */
    private static final int REQUESTCODE_SELECTOR_PHOTO = 13;
    /**
     * 截图
     * */
    private static final int REQUESTCODE_CROP_PHOTO = 14;
    /**
     * Equal to REQUESTCODE_CROP_PHOTO, so the crop result started in startPhotoZoom arrives at
     * resultCropPhoto.
     */
    private static final int REQUESTCODE_SELECTOR_THIRD = 14;

    DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The storage check runs before every choice, including cancel.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                logger.debug("SD card is not avaiable/writeable right now.");
                showBaseToast(R.string.push_error_sdcard_writeable);
                return;
            }

            if (which == 0) {
                // When no target file can be created, no camera is launched and nothing is shown.
                captureFile = generateSDCardImageFile();
                if (captureFile != null) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to captureFile, so the result intent's data
                    // is not read.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                    logger.debug("拍照 startActivityForResult : {}", intent);
                    startActivityForResult(intent, REQUESTCODE_SELECTOR_CAMERA);
                }
            } else if (which == 1) {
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



    @Override
    @OnActivityResult(REQUESTCODE_SELECTOR_CAMERA)
    protected void resultSelectorCamera(int resultCode, Intent data) {
        logger.debug("resultSelectorCamera: resultCode={}, data={}", resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // The camera may report success without writing the file, so the file itself is
            // checked before cropping.
            if (captureFile == null || !captureFile.exists()) {
                showBaseToast("图片文件不存在", Toast.LENGTH_SHORT);
                return;
            } else {
                startPhotoZoom(Uri.fromFile(captureFile));

            }

        }
    }

    @Override
    @OnActivityResult(REQUESTCODE_SELECTOR_PHOTO)
    protected void resultSelectorPhoto(int resultCode, Intent data) {
        logger.debug("resultSelectorPhoto: resultCode={}, data={}", resultCode, data);
        // Both result codes and a non-null data URI are required before anything else happens.
        if (Activity.RESULT_OK == resultCode && data != null && data.getData() != null) {

            Uri uri = data.getData();
            // The file path is resolved only to check existence; the crop receives the original
            // content URI.
            String filePath = AndroidHelper.getFilePath(this, uri);
            logger.debug("filePath {} => {}", uri, filePath);
            File imgFile = new File(filePath);
            if (!imgFile.exists()) {
                showBaseToast("文件不存在", Toast.LENGTH_SHORT);
            } else {
                startPhotoZoom(data.getData());

            }
        }
    }

    @Override
    @OnActivityResult(REQUESTCODE_SELECTOR_THIRD)
    protected void resultCropPhoto(int resultCode, Intent data) {
        // The cropped image comes back as a Bitmap in the "data" extra because startPhotoZoom asks
        // for return-data.
        Bitmap bitmap = null;
        if (data != null && data.getExtras() != null)
            bitmap = (Bitmap) data.getExtras().get("data");

        logger.debug("resultCroPhoto: resultCode={}, data={}", resultCode, data);

        if (Activity.RESULT_OK == resultCode && data != null && bitmap != null) {
            // mkdir creates only this last directory, so the parent must already exist.
            File temp = new File("/sdcard/namecard/");
            if(!temp.exists()){
                temp.mkdir();
            }
            // Named by the current millisecond, so each crop writes a new file.
            File tempFile = new File(temp.getAbsolutePath()+"/"+Calendar.getInstance().getTimeInMillis()+".jpg");
            FileOutputStream foutput = null;
            try {
                foutput = new FileOutputStream(tempFile);
                // JPEG at quality 100; if compression returns false nothing is uploaded and no
                // message is shown.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput)){

                    File imgFile = new File(tempFile.getAbsolutePath());
                    // Replacing captureFile makes SaveHeadImg upload the cropped JPEG instead of
                    // the camera original.
                    captureFile = imgFile;
                    mCimgHeadMy.setVisibility(View.VISIBLE);
                    // The default head shows until the image loader finishes loading the local
                    // file.
                    mCimgHeadMy.setImageResource(R.drawable.default_head);
                    String url = "file://" + tempFile.getAbsolutePath();
                    logger.debug("show mCimgPhoto url : {}", url);

                    ImageLoader.getInstance().displayImage(url, mCimgHeadMy);

                    // This is the start of the chain: upload to Upyun, then uploadResponseListener
                    // calls save("photourl", url), then saveResponseListener reloads the profile.
                    SaveHeadImg();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showBaseToast(R.string.input_userinfo_error_send_image);

            } finally {
                if (foutput != null) {
                    try {
                        foutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     *保存头像信息
     */
    private void SaveHeadImg() {
        // 上传图片到又拍云
        String bucket = UrlManager.getInstance().getUpyunImageBucket();
        // Bucket and secret come from UrlManager; the policy is built from the bucket and the
        // signature from the policy and the secret.
        String secret = UrlManager.getInstance().getUpyunImageSecret();

        PolicyPart policy = new PolicyPart(bucket);
        SignaturePart signature = new SignaturePart(policy, secret);
        logger.debug("upload:{}", captureFile.getAbsolutePath());

        // The request is kept so cancelListener can cancel it from the loading dialog.
        request = formApi.upload(bucket, policy, signature, captureFile, uploadRequestListener,
                uploadResponseListener, uploadErrorListener);
    }

    /**
     * Shows a cancellable loading dialog when the upload is sent; cancelling it runs
     * cancelListener.
     */
    private OnRequestListener uploadRequestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request sent) {
            if (canContinue())
                showBaseLoadingDialog(R.string.input_userinfo_loading_send_image, cancelListener);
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
                hideBaseLoadingDialog();
                // A null or unsuccessful response ends the flow with an error toast and no save.
                if (response != null && response.isSuccess()) {
                    uploadUrl = response.getUrl();

                    //开始提交信息给API
                    save("photourl", uploadUrl);

                } else {
                    showBaseToast(R.string.input_userinfo_error_send_image);
                }
            }
        }
    };

    /**
     * Cancels the pending request if one exists and always shows the cancel toast.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (request != null) {
                request.cancel();
            }
            showBaseToast(R.string.input_userinfo_submit_cancle);
        }
    };
    /**
     * 保存信息回调
     */
    private OnResponseListener<ResponseEntity<UpdatePersonCenterEntity>> saveResponseListener = new OnResponseListener<ResponseEntity<UpdatePersonCenterEntity>>() {
        // Reads typephoto, the field of the most recent save call. Only "photourl" triggers a
        // profile reload and updates the stored user's portrait URL as a fixed host prefix plus
        // the uploaded path; other fields only show the success toast.
        @Override
        public void onResponse(ResponseEntity<UpdatePersonCenterEntity> response) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                if (response == null || !response.isSuccess()) {
                    showBaseToast("保存失败",
                            Toast.LENGTH_SHORT);
                } else {
                    hideBaseLoadingDialog();
                    Log.d("d","typephoto:"+typephoto+"typephotourl:"+typephotourl);
                    if(typephoto.equals("photourl")){
                        serviceApiV3.getPersonalCenterForMe(token,
                                null, responseListener, errorListener);
                        app.getCurrentUser().setPortraitUrl("http://img.example/"+typephotourl);
                    }

                    showBaseToast("保存成功", Toast.LENGTH_SHORT);
                }
            }

        }
    };
    /**
     * Counts startPhotoZoom calls; its parity decides whether a crop is launched.
     */
    private int cropCount = 0;


    @Override
    public void startPhotoZoom(Uri uri) {
        cropCount++;
        // Only odd-numbered calls launch the crop: the first image selected crops, the second
        // returns without cropping, the third crops again.
        if(cropCount%2!=0){
            Intent innerIntent = new Intent("com.android.camera.action.CROP");
            innerIntent.setDataAndType(uri, "image/*");
            innerIntent.putExtra("crop", "true");

            innerIntent.putExtra("aspectX", 1);

            innerIntent.putExtra("aspectY", 1);

            // A 1:1 aspect with 320 by 320 output gives a square head image small enough to return
            // inline.
            innerIntent.putExtra("outputX", 320);
            innerIntent.putExtra("outputY", 320);

            innerIntent.putExtra("return-data", true);
            startActivityForResult(innerIntent, REQUESTCODE_CROP_PHOTO);
        }

    }
    /**
     * Reloading on every resume shows edits made on the edit screens after returning. On the first
     * start this follows the load already sent in initAfterViews, so two loads go out.
     */
    @Override
    public void onResume() {
        super.onResume();
        serviceApiV3.getPersonalCenterForMe(token,
                null, responseListener, errorListener);

    }
}
