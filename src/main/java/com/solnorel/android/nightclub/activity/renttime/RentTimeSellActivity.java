/*
 * Screen where a logged-in user publishes a paid service or, when opened with whichActivty equal
 * to 2, a reward request, collecting category, description, photos, price, unit, time, audience
 * and address. Picker screens for address, time, category and images report back through activity
 * results that fill shared fields such as resultAddress, timeString, classId and filearr. Tapping
 * issue runs checkData, which validates the form and copies the inputs into fields, then uploads
 * the photos to Upyun one at a time and joins the returned URLs with commas. When the last upload
 * succeeds, request sends everything through addService. On success a service leads back to the
 * main screen, while a reward opens the payment screen.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.pay.PayDemoActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_renttime_sell)
public class RentTimeSellActivity extends BaseAppActivity {

    private static final String EXTRA_DATA = "extra_data";
    private static final int REQUESTCODE_SELECTOR_THIRD = 14;
    private static final int REQUEST_IMAGE = 110;
    public static final int REQUESTCODE_SWITCH_CITY = 100;
    public static final int REQUESTCODE_SETTING_TIME = 101;
    public static final int REQUESTCODE_SETTING_SERVICE = 102;

    private AppManager app;
    private NightClubServiceApiV3 apiV3;
    private UpyunFormApi formApi;
    /**
     * checkData fills price, unit, desc and t_Title, and it sets address for offline services. The
     * resultX fields come from the address picker, and position is built once after the views are
     * bound. request then sends all of them together.
     */
    private String price,timeString,address,desc,resultName,resultPhone,resultAddress,unit,t_Title,position;
    /**
     * type is 1 for a reward and 2 for a service, fixed in initAfterViews. classId is the category
     * id returned by the category picker.
     */
    private int type,classId;
    /**
     * Comma-joined URLs of the photos uploaded so far in the current issue attempt, cleared after
     * the last upload or after any upload error.
     */
    private StringBuffer uploadUrl;
    /**
     * uploadNum is the index into filearr of the file being uploaded. serviceObject is the
     * audience index from the partner dialog (0, 1 or 2). serviceType is 1 for online and 2 for
     * offline.
     */
    private int uploadNum,serviceObject,serviceType;
    private ArrayList<String> imgurlarr;
    private ArrayList<File> filearr;
    /**
     * margin, padding and dm feed getWidth, which sizes the square photo tiles in the grid.
     */
    private int margin, padding;
    private DisplayMetrics dm;
    /**
     * Paths from the last image selection, sent back to the picker as default_list so the earlier
     * choice is already checked there.
     */
    private ArrayList<String> mSelectPath;
    @ViewById(R.id.img_head)
    protected CircleImageView iMHead;
    @ViewById(R.id.imgbtn_add)
    protected ImageView mImgbtnAdd;
    @ViewById(R.id.layout_switch_city)
    protected LinearLayout mLy_city;
    @ViewById(R.id.tv_service)
    protected TextView mTvService;
    @ViewById(R.id.tv_time)
    protected TextView mTvTime;
    @ViewById(R.id.tv_address)
    protected TextView mTvAddress;
    @ViewById(R.id.et_description)
    protected EditText mEtDes;
    @ViewById(R.id.et_money)
    protected EditText mEtMoney;
    @ViewById(R.id.et_perwhat)
    protected EditText mEtPerWhat;
    @ViewById(R.id.tv_partner)
    protected TextView mTvPartner;
    @ViewById(R.id.tv_text_lenght)
    protected TextView mTvTextLenght;
    @ViewById(R.id.layout_photos)
    protected GridLayout mLayoutPhotos;
    @ViewById(R.id.tv_changeprice)
    protected TextView mTvChangePrice;
    @ViewById(R.id.tv_change_one)
    protected TextView mTvChangeOne;
    @ViewById(R.id.offline)
    protected TextView tvOffline;
    @ViewById(R.id.tv_online)
    protected TextView tvOnline;

    /**
     * A value of 2 switches the screen into reward mode in initAfterViews, and any other value
     * keeps service mode.
     */
    @Extra
    protected int whichActivty;

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
    }

    @AfterInject
    protected void initAfterInject() {
        // The app singleton and both API clients are set up before the views exist. Listeners and
        // click handlers rely on them being non-null.
        app = AppManager.getInstance();
        apiV3 = getApi(NightClubServiceApiV3.class);
        formApi = getApi(UpyunFormApi.class);

    }

    @AfterViews
    protected void initAfterViews() {
        // Reward mode sets type 1 and changes the hint, title and price labels. Service mode keeps
        // the layout's own texts.
        if(whichActivty==2){
            type = 1;
            mEtDes.setHint("放几张美美哒自拍照，能吸引更多的报名者哦~");
            setTitle("发布服务");
            mTvChangePrice.setText("您的悬赏价格：");
            mTvChangeOne.setText("悬赏时间");
        }else {
            type = 2;
        }
        // Offline is highlighted first, which matches serviceType 2 set just below, so the city
        // row stays visible until online is tapped.
        tvOffline.setTextColor(Color.rgb(63, 96, 188));
        tvOnline.setTextColor(Color.rgb(193, 193, 193));

        serviceObject = 0;
        serviceType = 2;
        getHead();
        // Starting value handed to the time picker and sent with the request unless the picker
        // returns a replacement.
        timeString = "111111111111111111111";
        resultAddress = "";
        resultName = "";
        resultPhone = "";
        uploadUrl = new StringBuffer();
        filearr = new ArrayList<File>();
        filearr.clear();
        imgurlarr = new ArrayList<String>();
        imgurlarr.clear();
        uploadNum = 0;
        dm = getResources().getDisplayMetrics();
        padding = getResources().getDimensionPixelSize(
                R.dimen.main_hibar_padding);
        margin = getResources().getDimensionPixelSize(
                R.dimen.push_topic_item_margin_vertical);
        mSelectPath = null;
        // The coordinates are sent as "longitude,latitude". For example, longitude 121.5 and
        // latitude 31.2 give "121.5,31.2". They are captured once here and not refreshed before
        // publishing.
        position = Double.toString(app.getAppLocation().getLontitude())+","+Double.toString(app.getAppLocation().getLatitude());
        Log.d("d","坐标："+position);
    }

    //将状态栏沉淀于阴影
    private void setTranslucentStatus(){
        // Translucent bars let the tint manager colour the status bar with actionbar_bg.
        // setFitsSystemWindows keeps content from being drawn underneath the bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }
    /**
     * Loads the current user's portrait into the round header. The border colour is chosen only
     * for BOY and GRIL, so any other sex value keeps the view's default border.
     */
    private void getHead() {
        ImageLoader.getInstance().displayImage(app.getCurrentUser().getPortraitUrl(), iMHead);
        System.out.println(app.getCurrentUser().getPortraitUrl());
        AppUser.Sex sex = app.getCurrentUser().getSex();
        switch (sex) {
            case BOY:
                iMHead.setBorderColor(getResources().getColor(R.color.boy));
                break;
            case GRIL:
                iMHead.setBorderColor(getResources().getColor(R.color.gril));
                break;
        }

    }
    @Click(R.id.tv_online)
    protected void ClickInvite(){
        // Online mode sets serviceType 1 and hides the city row, so checkData will not ask for an
        // address and sends an empty one.
        tvOnline.setTextColor(Color.rgb(63,96,188));
        tvOffline.setTextColor(Color.rgb(193, 193, 193));
        serviceType =1;
        mLy_city.setVisibility(View.GONE);
    }
    @Click(R.id.offline)
    protected void ClickReward(){
        // Offline mode sets serviceType 2 and shows the city row again. checkData will then
        // require an address.
        tvOffline.setTextColor(Color.rgb(63, 96, 188));
        tvOnline.setTextColor(Color.rgb(193, 193, 193));
        serviceType =2;
        mLy_city.setVisibility(View.VISIBLE);
    }
    @Click(R.id.tv_partner)
    protected void clickAgeView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item positions in renttime_sell_partner map directly to serviceObject values in
        // PartnerClickSelectorListener.
        builder.setItems(R.array.renttime_sell_partner, new PartnerClickSelectorListener());
        builder.create().show();

    }
    @Click(R.id.tv_switchcity)
    protected void clickSwitchCity() {
        // The current name, phone and address are passed in so the address screen can prefill
        // them. Its reply arrives in resultSwitchCity.
        Intent intent=new Intent();
        intent.putExtra("resultName", resultName);
        intent.putExtra("resultPhone", resultPhone);
        intent.putExtra("resultAddress", resultAddress);
        intent.setClass(RentTimeSellActivity.this, RentTimeSettingAddressActivity_.class);
        startActivityForResult(intent,REQUESTCODE_SWITCH_CITY);
    }
    @TextChange(R.id.et_description)
    protected void showInputLenght() {
        String input = mEtDes.getText().toString();
        if (TextUtils.isEmpty(input)) {
            mTvTextLenght.setVisibility(View.INVISIBLE);
        } else {
            mTvTextLenght.setVisibility(View.VISIBLE);
            // The counter shows the trimmed length, so "  hi " counts as 2.
            mTvTextLenght.setText(getString(R.string.push_text_lenght, input.trim().length()));
            // At 150 characters or more this only shows a toast. It neither blocks publishing nor
            // cuts the text.
            if (input.trim().length() >= 150) {
                showBaseToast("服务文字描述限制在150字以内", Toast.LENGTH_SHORT);
            }
        }
    }
    @OnActivityResult(REQUESTCODE_SWITCH_CITY)
    protected void resultSwitchCity(int resultCode,Intent data){
        // Cancelled or empty results leave the earlier address untouched.
        if(resultCode==RESULT_OK){
        if(data!=null){
            resultAddress = data.getStringExtra("resultAddress");
            resultPhone = data.getStringExtra("resultPhone");
            resultName = data.getStringExtra("resultName");
            Log.d("d","选择地址："+resultPhone+":"+resultAddress+":"+resultName);
            // Copying the address here makes it visible at once, though checkData sets address
            // again from resultAddress or clears it for online services.
            address = resultAddress;
            mTvAddress.setText(resultAddress);
        }}
    }
    @Click(R.id.tv_showtime)
    protected void SelectedTime() {
        Intent intent = new Intent();
        // The current time string goes to the picker under "message", and the edited value comes
        // back as "result".
        intent.putExtra("message", timeString);
        intent.setClass(this, RentTimeSettingTimeActivity_.class);
        startActivityForResult(intent, REQUESTCODE_SETTING_TIME);

    }

    @OnActivityResult(REQUESTCODE_SETTING_TIME)
    protected void resultSettingTime(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                timeString = data.getStringExtra("result");
                Log.d("d", "第一个界面：" + timeString);
                // After a result, the label no longer matches the placeholder text that checkData
                // rejects, so the time step counts as done.
                mTvTime.setText("设置完成");
            }
        }
    }

    @Click(R.id.tv_issue)
    protected void clickIssue() {
        // Login is checked before validation, so a logged-out user never starts any uploads.
        if (!app.hasLoginedUser()) {
            showBaseToast("登录异常，请重新登录", Toast.LENGTH_SHORT);
            return;
        }
        if (!checkData()) {
            return;
        } else {
            // The upload chain starts from uploadNum, which is 0 here because every finished or
            // failed chain resets it.
            uploadYouPaiSingel();
        }
    }

    public void request(String url) {
        String token = app.getCurrentUser().getOauthToken();
        Log.d("d", "d:：" + desc + "：" + url + "：" + price + "：" + unit + "：" + serviceType + "：" + serviceObject + "：" + address
                + ":" + type + ":" + classId + ":" + timeString + ":" + t_Title);
        // Parsing and reformatting normalises the price already checked by checkData. For example,
        // "0050" is sent as "50".
        int tmp = Integer.parseInt(price);
        price= String.valueOf(tmp);


        // The result arrives in responseListener, and transport failures arrive in errorListener.
        apiV3.addService(token, desc, url, price, unit, serviceType, serviceObject, address, type, classId, timeString, t_Title,position, resultName, resultPhone,null,responseListener, errorListener);
    }


    private OnResponseListener<ResponseEntity> responseListener = new OnResponseListener<ResponseEntity>() {

        @Override
        public void onResponse(ResponseEntity response) {
            // canContinue guards against callbacks that arrive after the activity can no longer
            // update its UI.
            if (!canContinue()) return;
            Log.d("d", response.getMessage() + ":" + response.getResultCode());
            if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
                // For a service, a success toast is shown and the main screen opens. The loading
                // dialog was already hidden when the last photo finished uploading.
                if (type == 2) {
                    //发布服务
                    showBaseToast("发布服务成功", Toast.LENGTH_SHORT);
                    goMainActivity();
                }
                if (type == 1) {
                    hideBaseLoadingDialog();
                    //发布悬赏
                    showBaseToast("发布悬赏成功，请支付定金", Toast.LENGTH_SHORT);
                    // For a reward, the payment screen gets a description made of the user id and
                    // response.getOther() joined by dashes, plus the normalised price.
                    Intent intent = new Intent(RentTimeSellActivity.this, PayDemoActivity_.class);
                    intent.putExtra("valueGoods", "您预支付的赏金");
                    Log.d("d","悬赏-" + app.getCurrentUser().getUserId() + "-" + response.getOther());
                    intent.putExtra("valueDes", "悬赏-" + app.getCurrentUser().getUserId() + "-" + response.getOther());
                    intent.putExtra("valuePrice", ""+price);
                    startActivity(intent);

                }

            } else {
                // A session-expired message gets its own re-login toast. Other failures show the
                // server's error tip.
                if (response.getMessage().equals("登录失效")) {
                    showBaseToast("登录失效，请重新登录", Toast.LENGTH_SHORT);
                } else {
                    showBaseToast(response.getErrorTip(), Toast.LENGTH_SHORT);
                }
            }
        }
    };


    @Click(R.id.tv_service)
    protected void selectService() {
        Intent intent = new Intent();
        intent.setClass(this, RentTimeSettingServiceActivity_.class);
        startActivityForResult(intent, REQUESTCODE_SETTING_SERVICE);
    }

    @OnActivityResult(REQUESTCODE_SETTING_SERVICE)
    protected void resultSettingService(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String result_value = data.getStringExtra("result");
                // The category picker returns its id as a string under "resultInt", and the id
                // becomes classId. Its display name, under "result", becomes the label that
                // checkData compares against the placeholder.
                classId = Integer.parseInt(data.getStringExtra("resultInt"));
                Log.d("d", "第一个界面：" + result_value);
                mTvService.setText(result_value);
            }
        }
    }

    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            // This handles addService transport errors and shows the reason LegolasHelper extracts
            // from the exception.
            String text = LegolasHelper.getErrorReason(error);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
        }
    };

    @Click(R.id.aggressment)
    protected void agreeServiceSpecification() {
        Intent intent = new Intent(this, AppWebViewActivity_.class);
        // Opens the service rules page in the in-app web view, with the URL taken from UrlManager.
        intent.putExtra("URL", UrlManager.getInstance().agreeServiceSpecification());
        startActivity(intent);
    }

    /**
     * Maps the chosen dialog row to both the label and serviceObject. Any other index changes
     * nothing.
     */
    private class PartnerClickSelectorListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                mTvPartner.setText("不限");
                serviceObject = 0;
            } else if (which == 1) {
                mTvPartner.setText("只限男");
                serviceObject = 1;
            } else if (which == 2) {
                mTvPartner.setText("只限女");
                serviceObject = 2;
            }

        }
    }

    /**
     * Checks run in screen order and stop at the first failure with its own toast, so the user
     * fixes one field at a time. Only when all checks pass are unit, price, desc and t_Title
     * copied from the inputs.
     */
    protected boolean checkData() {
        // The service label still equal to its placeholder text means no category has been picked
        // yet.
        if (mTvService.getText().toString().trim().equals("请选择")) {
            showBaseToast("请选择你的服务", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(mEtDes.getText())) {
            showBaseToast("请输入你的描述", Toast.LENGTH_SHORT);
            return false;
        }
        // At least one photo is required. filearr is filled only by the image picker result.
        if (filearr.size() == 0) {
            Log.d("d", imgurlarr.size() + ":" + filearr.size());
            Toast.makeText(RentTimeSellActivity.this, R.string.push_error_empty_image, Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(mEtMoney.getText())) {
            showBaseToast("请输入你的服务金额", Toast.LENGTH_SHORT);
            return false;
        }
        else if (Integer.parseInt(mEtMoney.getText().toString().trim()) > 2000) {
            showBaseToast("金额不得超过2000", Toast.LENGTH_SHORT);
            return false;
        } else if (Integer.parseInt(mEtMoney.getText().toString().trim()) <1) {
            showBaseToast("请设置正确的金额", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(mEtPerWhat.getText())) {
            showBaseToast("请输入正确的计量单位", Toast.LENGTH_SHORT);
            return false;
        } else {
            String tmp = mEtPerWhat.getText().toString();
            // The unit must match one entry of this fixed list exactly and untrimmed. For example,
            // "次" passes, while " 次" or "次数" fail.
            if (!(tmp.equals("场") || tmp.equals("顿") || tmp.equals("次") || tmp.equals("小时") || tmp.equals("件") || tmp.equals("天") || tmp.equals("位") || tmp.equals("人") || tmp.equals("张") || tmp.equals("幅") || tmp.equals("个")
                    || tmp.equals("级") || tmp.equals("级别") || tmp.equals("把") || tmp.equals("顶") || tmp.equals("根") || tmp.equals("副") || tmp.equals("斤")
                    || tmp.equals("千克") || tmp.equals("克") || tmp.equals("kg") || tmp.equals("g") || tmp.equals("个") || tmp.equals("套") || tmp.equals("只")
                    || tmp.equals("盒") || tmp.equals("双") || tmp.equals("箱") || tmp.equals("瓶") || tmp.equals("条") || tmp.equals("本") || tmp.equals("台") || tmp.equals("公斤"))) {
                showBaseToast("请输入正确的计量单位", Toast.LENGTH_SHORT);
                return false;
            }
        }
        if (mTvTime.getText().toString().equals("请选择服务时间")) {
            showBaseToast("请选择服务时间", Toast.LENGTH_SHORT);
            return false;
        }
        // The address check is done last and only for offline services, while online services
        // always send an empty address.
        if (serviceType == 1) {
            address = "";
        } else {
            address = resultAddress;
            if (mTvAddress.getText().toString().trim().equals("请选择服务地址")) {
                showBaseToast("请选择服务地址", Toast.LENGTH_SHORT);
                return false;
            }
        }
        unit = mEtPerWhat.getText().toString().trim();
        price = mEtMoney.getText().toString().trim();
        desc = mEtDes.getText().toString().trim();
        t_Title = mTvService.getText().toString().trim();
        Log.d("d", "serviceType:" + serviceType + "unit:" + unit + "price:" + price);
        return true;
    }

    /**
     * For each file this starts one upload, each with its own new policy and signature, sharing
     * the same listeners. Uploads are not chained the way uploadYouPaiSingel chains them.
     */
    private void uploadAndPushTopic() {
        String bucket = UrlManager.getInstance().getUpyunImageBucket();
        String secret = UrlManager.getInstance().getUpyunImageSecret();
        for (File file : filearr) {
            Log.d("d", "filearr:" + "filearr长度" + file.length());
            PolicyPart policy = new PolicyPart(bucket);
            SignaturePart signature = new SignaturePart(policy, secret);
            formApi.upload(bucket, policy, signature, file, uploadRequestListener, uploadResponseListener, uploadErrorListener);
        }
    }

    // 逐张上传，当前序号为 uploadNum
    protected void uploadYouPaiSingel() {
        String bucket = UrlManager.getInstance().getUpyunImageBucket();
        String secret = UrlManager.getInstance().getUpyunImageSecret();
        // A new policy and signature are built for every file and paired with the bucket and
        // secret from UrlManager.
        PolicyPart policy = new PolicyPart(bucket);
        SignaturePart signature = new SignaturePart(policy, secret);
        formApi.upload(bucket, policy, signature, filearr.get(uploadNum), uploadRequestListener, uploadResponseListener, uploadErrorListener);
    }


    private OnErrorListener uploadErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            // The guard skips UI work once the activity can no longer continue.
            if (!canContinue()) return;

            hideBaseLoadingDialog();
            // Resets the index and the collected URLs so the next issue tap starts uploading from
            // the first file again.
            uploadNum = 0;
            uploadUrl.setLength(0);
            Toast.makeText(RentTimeSellActivity.this, R.string.push_error_send_image, Toast.LENGTH_LONG).show();
        }
    };
    private OnResponseListener<UpyunFormEntity> uploadResponseListener = new OnResponseListener<UpyunFormEntity>() {

        @Override
        public void onResponse(UpyunFormEntity entity) {
            // A null or unsuccessful entity hides the dialog and shows an error but leaves
            // uploadNum and uploadUrl as they are.
            if (!canContinue()) return;

            if (entity == null || !entity.isSuccess()) {
                hideBaseLoadingDialog();
                Toast.makeText(RentTimeSellActivity.this, R.string.push_error_send_image, Toast.LENGTH_LONG).show();
            } else {
                // The comma goes in only between URLs. Three uploads give "u1,u2,u3" with no
                // leading or trailing comma.
                if (!TextUtils.isEmpty(uploadUrl)) {
                    uploadUrl.append(",");
                }
                uploadNum++;
                uploadUrl.append(entity.getUrl());
                Log.d("d", "已经上传成功，上传第" + uploadNum + "张");

                // After the last file, the state is reset before request runs, so a later issue
                // tap starts again from the first photo.
                if (uploadNum >= filearr.size()) {
                    // 图片都上传好了，提交服务
                    hideBaseLoadingDialog();
                    String urls = uploadUrl.toString();
                    uploadNum = 0;
                    uploadUrl.setLength(0);
                    request(urls);

                } else {
                    // The next upload starts only after this one succeeds, so uploadNum always
                    // points at the file in flight.
                    uploadYouPaiSingel();
                }
            }

        }
    };
    private OnRequestListener uploadRequestListener = new OnRequestListener() {

        @Override
        public void onRequest(Request request) {
            if (!canContinue()) return;

            // The loading dialog appears only for the first file, so later uploads in the chain
            // keep the same dialog open.
            if (uploadNum == 0) {
                showBaseLoadingDialog(null, getString(R.string.push_loading_send_image), null);
            }
        }
    };


    @Click(R.id.information)
    protected void clickInformattion() {
        showDialog();
    }

    private void showDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // The custom layout is set after show() so it replaces the content AlertDialog installs
        // when it is first shown. The window is then stretched to full width.
        window.setContentView(R.layout.informationdialog);
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);

    }
    //加图片
    private View.OnClickListener addImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This serves the trailing add tile that onActivityResult places after the thumbnails.
            // It opens the same picker as clickImgAdd, but without the storage check.
            Intent intent = new Intent(RentTimeSellActivity.this, MultiImageSelectorActivity.class);

            intent.putExtra("show_camera", true);
            // Up to 9 images can be picked in multi mode, with a camera entry available.
            intent.putExtra("max_select_count", 9);
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
            if (mSelectPath != null && mSelectPath.size() > 0) {
                intent.putExtra("default_list", mSelectPath);
            }
            startActivityForResult(intent, REQUEST_IMAGE);
        }
    };
    //获取图片
    @Click(R.id.imgbtn_add)
    protected void clickImgAdd() {
        // The picker opens only when external storage is mounted. Otherwise a toast explains why
        // nothing happens.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(RentTimeSellActivity.this, R.string.push_error_sdcard_writeable, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(RentTimeSellActivity.this, MultiImageSelectorActivity.class);

            intent.putExtra("show_camera", true);
            intent.putExtra("max_select_count", 9);
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
            if (mSelectPath != null && mSelectPath.size() > 0) {
                intent.putExtra("default_list", mSelectPath);
            }
            startActivityForResult(intent, REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so results for other request codes still reach the handling they get
        // there.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                // The picked list replaces any earlier selection instead of adding to it, so
                // filearr always mirrors the latest picker result.
                filearr.clear();
                for (String p : mSelectPath) {
                    File file = new File(p);
                    filearr.add(file);
                }
                // The grid is rebuilt from scratch: one thumbnail per picked path, each sized to a
                // column by getWidth, followed by an add tile.
                mLayoutPhotos.removeAllViews();

                for (String str : mSelectPath) {
                    ImageView mImg = new ImageView(this);
                    mImg.setImageResource(R.drawable.default_image);

                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    lp.leftMargin = margin;
                    lp.bottomMargin = margin;
                    int column = mLayoutPhotos.getColumnCount();
                    lp.height = getWidth(column);
                    lp.width = getWidth(column);

                    mImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Each thumbnail is tagged with the whole selection list, not its own path.
                    mImg.setTag(mSelectPath);
                    Bitmap bmp = convertToBitmap(str, getWidth(column), getWidth(column));
                    mImg.setImageBitmap(bmp);
                    mLayoutPhotos.addView(mImg, lp);
                }

                    // The trailing add tile reopens the picker through addImageListener, with the
                    // current selection preselected.
                    ImageView mImg = new ImageView(this);
                    mImg.setImageResource(R.drawable.icon_add_img);

                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    lp.leftMargin = margin;
                    lp.bottomMargin = margin;
                    int column = mLayoutPhotos.getColumnCount();
                    lp.height = getWidth(column);
                    lp.width = getWidth(column);

                    mImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImg.setOnClickListener(addImageListener);
                    mLayoutPhotos.addView(mImg, lp);
            }
        }
    }

    /**
     * Decodes a file into a bitmap of exactly w by h. The first pass reads only the bounds.
     * inSampleSize is then the larger size-to-target ratio, truncated. For example, 4000x3000 into
     * 247x247 gives max(16.19, 12.15), so 16, which decodes at 250x187 and is then stretched to
     * 247x247 without keeping the aspect ratio.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置为ture只获取图片大小
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 返回为空
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        float scaleWidth = 0.f, scaleHeight = 0.f;
        // Images no larger than the target keep a scale of 0, and BitmapFactory treats a sample
        // size below 1 as 1.
        if (width > w || height > h) {
            // 缩放
            scaleWidth = ((float) width) / w;
            scaleHeight = ((float) height) / h;
        }
        opts.inJustDecodeBounds = false;
        float scale = Math.max(scaleWidth, scaleHeight);
        opts.inSampleSize = (int) scale;
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        return Bitmap.createScaledBitmap(decoded, w, h, true);
    }

    /**
     * Splits the screen width, minus padding on both sides, into equal columns with margin gaps.
     * For example, 1080 px, padding 30, margin 10 and 4 columns give (1020 - 30) / 4 = 247 after
     * integer division.
     */
    private int getWidth(int columnCount) {
        int width = dm.widthPixels;
        int w = width - padding * 2;
        return (w - (columnCount - 1) * margin) / columnCount;
    }
    public void goMainActivity() {
        // Starts the main screen with a plain intent. This activity is not finished here.
        Intent intent = new Intent(this, MainActivityV2_.class);
        startActivity(intent);
    }



}
