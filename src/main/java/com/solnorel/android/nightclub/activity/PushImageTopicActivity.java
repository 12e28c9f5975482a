/*
 * Lets the user compose a post made of text and up to nine photos, then publishes it in two
 * stages. Picked photo paths arrive in onActivityResult, which fills filearr and redraws the
 * preview grid. Submit uploads those files one at a time through the form upload API; uploadNum is
 * both the success count and the index of the next file. Each returned URL is added to uploadUrl,
 * separated by commas. After the last upload, pushTopic sends the joined URLs, trimmed text and
 * scopeId, and a successful reply ends the activity with RESULT_OK. The APIs and collections must
 * be set up in initAfterInject and initActionBarCustom before any click or result arrives.
 */
package com.solnorel.android.nightclub.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV1;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.PushImageItemEntity;
import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.PushImageTopicForm;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_push_topic)
public class PushImageTopicActivity extends BaseAppActivity {

    private static Logger logger = LoggerFactory.getLogger(PushImageTopicActivity.class);

    private final static int REQUESTCODE_SELECTOR_CAMERA = 0x0C;
    private final static int REQUESTCODE_SELECTOR_PHOTO = 0x0D;
    private final static int REQUESTCODE_SELECTOR_THIRD = 0x0E;

    /**
     * Sent unchanged as the scope of the published post in pushTopic.
     */
    @Extra("scopeId")
    protected int scopeId;

    @ViewById(R.id.et_input)
    protected EditText mEtInput;

    @ViewById(R.id.tv_text_lenght)
    protected TextView mTvTextLenght;

    @ViewById(R.id.imgbtn_add)
    protected ImageView mImgbtnAdd;

    @ViewById(R.id.layout_photos)
    protected GridLayout mLayoutPhotos;

    @ViewById(R.id.layout_synch_timeline)
    protected LinearLayout mLayoutSynchTimeline;

    @ViewById(R.id.layout_synch_sina_weibo)
    protected LinearLayout mLayoutSynchSinaWeibo;

    private UpyunFormApi formApi;
    private NightClubServiceApiV1 serviceApi;
    private NightClubServiceApiV2 serviceApiv2;

    /**
     * Selected files in selection order; uploads walk this list by index, so it must not change
     * while an upload chain is running.
     */
    private ArrayList<Bitmap> bitmaparr;
    private ArrayList<String> imgurlarr;
    private ArrayList<File> filearr;
    private ArrayList<File> filearrnew;
    /**
     * Holds the hosted URLs, comma-joined; pushTopic sends it as the form's image value.
     */
    private StringBuffer uploadUrl;// 上传成功后返回链接
    private Bitmap bitmap;
    /**
     * Counts successful uploads in the current submit and doubles as the filearr index passed to
     * uploadYouPaiSingel.
     */
    private int uploadNum;

    /**
     * Runs during action bar setup, before the user can press submit or pick photos, so the lists,
     * counters and the metrics read by getWidth are created here.
     */
    @Override
    protected void initActionBarCustom(FrameLayout actionBarLayout) {
        super.initActionBarCustom(actionBarLayout);
        showActionBarLeftAsUp();
        showActionBarRightText(R.string.push_submit, submitListener);

        AppManager.getInstance().isFirstTopic();
        // The flag is cleared and saved before the dialog is shown, so the notice appears once
        // even if the user leaves without confirming.
        if (AppManager.getInstance().isFirstTopic()) {
            AppManager.getInstance().setAndSaveFirstTopic(false);
            showTopicFirstDialog();
        }
        uploadUrl = new StringBuffer();
        bitmaparr = new ArrayList<Bitmap>();
        bitmaparr.clear();// 保存bitmap类型的数组
        filearr = new ArrayList<File>();
        filearr.clear();// 保存路径转换file类型的数组
        filearrnew = new ArrayList<File>();
        filearrnew.clear();// 保存路径转换file类型的数组
        imgurlarr = new ArrayList<String>();
        imgurlarr.clear();// 保存的是返回的图片地址的数组
        uploadNum = 0;// 上传成功的图片数量
        mSelectPath = null;// 初始化返回存储的图片路径
        // Screen width, side padding and tile margin are stored for getWidth, which sizes each
        // preview tile.
        dm = getResources().getDisplayMetrics();
        padding = getResources().getDimensionPixelSize(R.dimen.main_hibar_padding);
        margin = getResources().getDimensionPixelSize(R.dimen.push_topic_item_margin_vertical);
    }

    /**
     * Shows a one-time notice about the user agreement, and its confirm button leads to the full
     * text. The custom layout is set after show() because AlertDialog installs its own content
     * when it is first shown, which would replace an earlier setContentView.
     */
    private void showTopicFirstDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.confirm_dialog);
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button btConfirm = (Button) window.findViewById(R.id.bt_confirm);
        TextView tv = (TextView) window.findViewById(R.id.tv_content);
        tv.setText("第一次发帖前，请仔细阅读《夜嗨用户协议》，禁止发送不合规定的不良信息！被举报的用户经核实后，将被封禁账号，不能再登录夜嗨！");
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement before closing this notice, so the user goes straight from
                // the warning to the full terms.
                showTerms();
                dialog.cancel();
            }
        });
    }

    /**
     * Reads the raw agreement resource into a String and closes the stream before building the
     * dialog. The dialog reuses the confirm layout, adding a title and scrollable body text.
     */
    private void showTerms() {
        InputStream inputStream = getResources().openRawResource(R.raw.agreement);
        String termStr = getString(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.confirm_dialog);
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button btConfirm = (Button) window.findViewById(R.id.bt_confirm);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvContent.setText(termStr);
        // The dialog only wraps its content height, so the long agreement scrolls inside the
        // TextView.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvTitle.setText("夜嗨用户协议");
        btConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * Decodes the stream as UTF-8 line by line and adds "\n" after each line, whatever the
     * original line ending. For example, "a\r\nb" becomes "a\nb\n". A read error is printed, and
     * the text read before it is still returned.
     */
    public static String getString(InputStream is) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String line = "";
        StringBuffer sb = new StringBuffer("");
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Starts an upload for every selected file in one pass. Each upload gets its own policy and
     * signature built from the configured bucket and secret. All of them share the upload
     * listeners, which count completions through uploadNum.
     */
    private void uploadAndPushTopic() {
        String bucket = UrlManager.getInstance().getUpyunImageBucket();
        String secret = UrlManager.getInstance().getUpyunImageSecret();

        for (File file : filearr) {
            Log.d("d", "filearr:" + filearr + "长度" + file.length());
            PolicyPart policy = new PolicyPart(bucket);
            SignaturePart signature = new SignaturePart(policy, secret);
            formApi.upload(bucket, policy, signature, file, uploadRequestListener,
                    uploadResponseListener, uploadErrorListener);
        }
    }

    /**
     * Uploads only the file at index uploadNum. Submit calls it with 0, and the upload response
     * listener calls it again after each success, so files go out one after another in selection
     * order. uploadNum must be below filearr.size().
     */
    protected void uploadYouPaiSingel() {
        String bucket = UrlManager.getInstance().getUpyunImageBucket();
        String secret = UrlManager.getInstance().getUpyunImageSecret();
        PolicyPart policy = new PolicyPart(bucket);
        SignaturePart signature = new SignaturePart(policy, secret);
        formApi.upload(bucket, policy, signature, filearr.get(uploadNum), uploadRequestListener,
                uploadResponseListener, uploadErrorListener);
    }

    /**
     * Builds the post form from the joined URLs, scopeId and trimmed input text, then sends it
     * through the v2 service API. The push listeners handle the loading dialog, errors and
     * finishing.
     */
    private void pushTopic(String url) {
        PushImageTopicForm form = new PushImageTopicForm();
        form.setImage(url);
        form.setScopeId(scopeId);
        form.setText(mEtInput.getText().toString().trim());
        System.out.println("url:" + url + "scopeId:" + scopeId + "mEtInput.getText().toString().trim():"
                + mEtInput.getText().toString().trim());
        serviceApiv2.pushImageTopic(form, pushRequestListener, pushResponseListener, pushErrorListener);
    }

    /**
     * Runs after injection and before the views are bound. It fetches the API clients that the
     * upload and push methods use.
     */
    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        formApi = getApi(UpyunFormApi.class);
        serviceApi = getApi(NightClubServiceApiV1.class);
        serviceApiv2 = getApi(NightClubServiceApiV2.class);
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
    }

    private final static int REQUEST_IMAGE = 110;

    private ArrayList<String> mSelectPath;
    private int padding;
    private int margin;
    private DisplayMetrics dm;

    /**
     * Makes the status and navigation bars translucent and tints the status bar with the action
     * bar color. setFitsSystemWindows keeps the content from being drawn under those bars.
     */
    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);

        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    /**
     * Requires mounted external storage before opening the picker; otherwise a toast is shown and
     * nothing is launched.
     */
    @Click(R.id.imgbtn_add)
    protected void clickImgAdd() {

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            logger.debug("SD card is not avaiable/writeable right now.");
            Toast.makeText(this, R.string.push_error_sdcard_writeable, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 最大图片选择数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
        // 设置模式 (支持 多选/单选 MODE_MULTI or MODE_SINGLE)
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                MultiImageSelectorActivity.MODE_MULTI);
        // 默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // Passes the earlier selection back to the picker, so the user edits that set instead
            // of starting over.
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {

            if (resultCode == RESULT_OK) {// 选取图片成功

                // The picker returns the complete selection, including any preselected paths, so
                // the lists and grid are rebuilt from it, not added to.
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                StringBuilder sb = new StringBuilder();
                // Cleared so the new result replaces the old files; otherwise photos picked before
                // would be uploaded twice.
                filearr.clear();
                for (String p : mSelectPath) {
                    File file = new File(p);
                    filearr.add(file);
                    Log.d("d", "file" + file);
                }

                // Clears the old thumbnails and the old add tile as well.
                mLayoutPhotos.removeAllViews();// 图片添加图之前确保视图已经清空
                for (String selectedP : mSelectPath) {
                    ImageView mImg = new ImageView(this);
                    mImg.setImageResource(R.drawable.default_image);
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    int count = mLayoutPhotos.getColumnCount();
                    // Tiles are square; height and width both come from getWidth for the grid's
                    // column count.
                    layoutParams.height = getWidth(count);
                    layoutParams.width = getWidth(count);
                    mImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImg.setTag(mSelectPath);
                    // The thumbnail is decoded at tile size to keep memory low, not at the photo's
                    // full resolution.
                    Bitmap bitmap = convertToBitmap(selectedP, getWidth(count), getWidth(count));
                    mImg.setImageBitmap(bitmap);
                    mLayoutPhotos.addView(mImg, layoutParams);
                }
                // 把添加图片的按钮放在最后面
                ImageView mImg = new ImageView(this);
                mImg.setImageResource(R.drawable.icon_add_img);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.leftMargin = margin;
                layoutParams.bottomMargin = margin;
                int count = mLayoutPhotos.getColumnCount();
                layoutParams.height = getWidth(count);
                layoutParams.width = getWidth(count);
                mImg.setScaleType(ImageView.ScaleType.FIT_XY);
                // This tile reopens the picker through addImageListener, which preselects the
                // current photos.
                mImg.setOnClickListener(addImageListener);
                mLayoutPhotos.addView(mImg, layoutParams);
            }
        }
    }

    /**
     * Decodes the file twice. The first pass only reads the size; the second pass subsamples by
     * the larger of the width and height ratios, cut to an int. The result is then stretched to
     * exactly w by h. For example, 4000x3000 into 300x300 gives ratios 13.3 and 10, so
     * inSampleSize is 13. A smaller image keeps inSampleSize 0, and values below 1 decode at full
     * size.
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
     * Hides the counter when the raw text is empty. Otherwise it shows the trimmed length, so "
     * hi " shows 2 and text made only of spaces shows 0.
     */
    @TextChange(R.id.et_input)
    protected void showInputLenght() {
        String input = mEtInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            mTvTextLenght.setVisibility(View.INVISIBLE);
        } else {
            mTvTextLenght.setVisibility(View.VISIBLE);
            mTvTextLenght.setText(getString(R.string.push_text_lenght, input.trim().length()));
        }
    }

    /**
     * Shows the loading dialog only when uploadNum is 0, so chained uploads share the dialog
     * opened by the first one.
     */
    private OnRequestListener uploadRequestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
                return;
            }
            if (uploadNum == 0) {
                showBaseLoadingDialog(null, getString(R.string.push_loading_send_image), null);
            }

        }
    };

    /**
     * Hides the dialog and resets uploadNum to 0, so later upload callbacks show the dialog again
     * from the start.
     */
    private OnErrorListener uploadErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException e) {
            if (!canContinue()) {
                return;
            }
            hideBaseLoadingDialog();
            uploadNum = 0;
            logger.error("上传图片出错了.", e);
            Toast.makeText(PushImageTopicActivity.this, R.string.push_error_send_image,
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Handles one finished upload and either starts the next or publishes the post. A missing or
     * failed reply stops the chain with a toast; submit resets the counters on the next try.
     */
    private OnResponseListener<UpyunFormEntity> uploadResponseListener = new OnResponseListener<UpyunFormEntity>() {

        @Override
        public void onResponse(UpyunFormEntity response) {
            if (!canContinue()) {
                return;
            }
            if (response == null || !response.isSuccess()) {
                hideBaseLoadingDialog();
                Toast.makeText(PushImageTopicActivity.this, R.string.push_error_send_image,
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Adds a comma before every URL except the first. With three files, the buffer becomes
            // "u1,u2,u3" after the third success.
            if (!TextUtils.isEmpty(uploadUrl)) {
                uploadUrl.append(",");
            }
            uploadNum++;
            Log.d("d", "已经上传成功，上传第" + uploadNum + "张");
            uploadUrl.append(response.getUrl());
            // Once the count reaches the number of selected files, the upload dialog is closed and
            // pushTopic runs a single time with the joined URLs.
            if (uploadNum >= filearr.size()) {
                hideBaseLoadingDialog();
                pushTopic(uploadUrl.toString());
            } else {
                uploadYouPaiSingel();
            }
        }
    };

    /**
     * Opens a separate loading dialog for publishing; the upload dialog was hidden just before
     * pushTopic.
     */
    private OnRequestListener pushRequestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
                return;
            }
            showBaseLoadingDialog(null, getString(R.string.push_loading_push_topic), null);
        }
    };

    private OnErrorListener pushErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException e) {
            if (!canContinue()) {
                return;
            }
            hideBaseLoadingDialog();
            logger.error("发布图文出错了.", e);
            Toast.makeText(PushImageTopicActivity.this, R.string.push_error_push_topic,
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Closes the dialog first. On failure it shows a re-login toast when the server message
     * matches the login-expired text, and otherwise shows the server's error tip. On success it
     * shows a toast, plus a points toast when the added score is above 0, then returns RESULT_OK
     * with extra "result"="OK" and finishes.
     */
    private OnResponseListener<ResponseEntity<PushImageItemEntity>> pushResponseListener = new OnResponseListener<ResponseEntity<PushImageItemEntity>>() {

        @Override
        public void onResponse(ResponseEntity<PushImageItemEntity> response) {
            if (!canContinue()) {
                return;
            }

            hideBaseLoadingDialog();
            if (!response.isSuccess()) {
                logger.error("发布图文出错了.", response);
                if (response.getMessage().equals("登录失效")) {
                    Toast.makeText(PushImageTopicActivity.this, "登录失效，请重新登录",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PushImageTopicActivity.this, response.getErrorTip(),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            Toast.makeText(PushImageTopicActivity.this, R.string.push_success_push_topic,
                    Toast.LENGTH_SHORT).show();
            int score = response.getResult().getaddScore();
            System.out.println("score:" + score);
            if (score > 0) {

                Toast.makeText(PushImageTopicActivity.this, "恭喜！积分+" + score + ",经验+" + score,
                        Toast.LENGTH_LONG).show();
            }
            Intent intent = new Intent();
            intent.putExtra("result", "OK");
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Checks that at least one photo is selected and that the trimmed text is not blank, in that
     * order. It then starts the sequential upload chain.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (filearr.size() == 0) {
                Toast.makeText(PushImageTopicActivity.this, R.string.push_error_empty_image,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(mEtInput.getText().toString().trim())) {
                Toast.makeText(PushImageTopicActivity.this, R.string.push_error_empty_text,
                        Toast.LENGTH_LONG).show();
                return;
            }
            Log.d("d", "这个方法执行了几次");
            // 每次提交都从第一张图片重新上传
            uploadNum = 0;
            uploadUrl.setLength(0);
            uploadYouPaiSingel();
        }
    };

    /**
     * Returns RESULT_CANCELED along with the intent from getOriginalExtrasIntent(), so the caller
     * can tell that nothing was published.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getOriginalExtrasIntent());
        finish();
    }

    /**
     * Attached to the add tile in the grid. It launches the same picker as clickImgAdd, with
     * camera, a limit of nine and multi-select, but without the storage check.
     */
    private android.view.View.OnClickListener addImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PushImageTopicActivity.this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
            // 最大图片选择数量
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
            // 设置模式 (支持 多选/单选 MODE_MULTI or MODE_SINGLE)
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                    MultiImageSelectorActivity.MODE_MULTI);
            // 默认选择
            if (mSelectPath != null && mSelectPath.size() > 0) {
                intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
            }
            startActivityForResult(intent, REQUEST_IMAGE);

        }
    };

    /**
     * Column width = (screen width - 2*padding - (count-1)*margin) / count, using integer
     * division. For example, 1080 px, padding 30, margin 10 and 3 columns give (1020 - 20) / 3 =
     * 333.
     */
    private int getWidth(int count) {
        int width = dm.widthPixels;
        width = width - padding * 2;
        return (width - margin * (count - 1)) / count;

    }

    /**
     * Recycles the bitmap field if it holds an unrecycled bitmap, and empties the lists before the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmaparr.clear();
        imgurlarr.clear();
        filearr.clear();
        super.onDestroy();
    }

}
