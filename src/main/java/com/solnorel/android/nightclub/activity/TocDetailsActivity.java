/*
 * Shows one topic's detail screen and lets the reader act on it. The topic is fetched by the tocId
 * extra; its author, photo grid, like state, counters and up to six liker avatars go into a header
 * view on the list, and its comments go into the list adapter below that header. The reader can
 * like or unlike the topic, report it or (as its author) delete it, delete their own comments, and
 * reply with text and emoji. After a comment is sent or deleted, and on every resume, the screen
 * refetches the detail and redraws. The delete, report and comment calls rely on the tocid, userid
 * and token values set by the last successful load.
 */
package com.solnorel.android.nightclub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.adapter.Message;
import com.solnorel.android.nightclub.adapter.TocDetailReportAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.base.webview.BaseWebViewActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.helper.SelectFaceHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.utils.EmojiParser;
import com.solnorel.android.nightclub.view.TocDetailHeadView;
import com.solnorel.android.nightclub.view.TocDetailHeadView_;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.TocDetailItemEntity;
import com.solnorel.android.nightclub.webapi.entity.TocgzItemEntity;
import com.solnorel.android.nightclub.widget.CustomProgressDialog;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 话题详情
 */
@EActivity(R.layout.activity_hibar_details)
public class TocDetailsActivity extends BaseAppActivity {

    private static Logger logger = LoggerFactory.getLogger(TocDetailsActivity.class);

    private Context mContext;

    @ViewById(R.id.ly_all)
    protected LinearLayout mLyAll;
    @ViewById(R.id.lv_content)
    protected ListView mLvContent;
    @ViewById(R.id.img_recording_mic)
    protected ImageView mImgMic;
    @ViewById(R.id.layout_msg_send_type)
    protected LinearLayout mLayoutMsgSendType;
    @ViewById(R.id.layout_recording)
    protected LinearLayout mLayoutRecording;
    @ViewById(R.id.lv_conversation)
    protected ListView mLvConversation;
    @ViewById(R.id.pb_load_conversation)
    protected ProgressBar mPbLoadConversation;
    /**
     * Built in initAfterInject and attached as the list's only header in initAfterViews;
     * responseListener fills its views on each successful load.
     */
    protected TocDetailHeadView tocHeadView;

    /**
     * Mirrors the server's like state for the current user; it picks both the heart icon and
     * whether a click sends a like or an unlike.
     */
    private boolean isLike;
    /**
     * Id of the topic's author, taken from the latest response; comparing it with the logged-in
     * user decides between delete and report.
     */
    protected int userid;
    /**
     * Server id of the topic as returned in the detail; delete, report and comment requests use
     * this value, while fetches use the tocId extra.
     */
    protected int tocid;
    private AppManager app;
    private NightClubServiceApiV2 api;
    private NightClubServiceApiV3 ServiceApiV3;
    private TocDetailReportAdapter adapter;
    private ArrayList<TocDetailItemEntity.TocFollowItem> followList;
    private List<String> reslist;

    /**
     * Id of the topic passed in by the caller; every getTocDetail call on this screen uses it.
     */
    @Extra
    protected int tocId;
    @Extra
    protected long inviteUserId;
    /**
     * Arrives as an extra but is replaced in initAfterViews with the current user's OAuth token
     * before any authenticated request is sent.
     */
    @Extra
    protected String token;
    /**
     * Loading dialog shown in initAfterViews; the detail response or error listener dismisses it,
     * but only while canContinue() holds.
     */
    private CustomProgressDialog dialog;

    /**
     * Pixel sizes from dimension resources read in initAfterInject; getWidth uses them to size the
     * photo cells.
     */
    protected int margin;
    protected int padding;
    private DisplayMetrics dm;

    protected BaseWebViewActivity activity;

    protected Handler handler = new Handler(Looper.getMainLooper());

    private List<Message> mData = new ArrayList<Message>();

    /**
     * Handles each detail load; the first load and every later refetch pass through here and
     * redraw the whole screen from the response.
     */
    private OnResponseListener<ResponseEntity<TocDetailItemEntity>> responseListener = new OnResponseListener<ResponseEntity<TocDetailItemEntity>>() {
        @Override
        public void onResponse(ResponseEntity<TocDetailItemEntity> response) {
            if (canContinue()) {
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    final TocDetailItemEntity tocDetails = response.getResult();
                    if (!TextUtils.isEmpty(tocDetails.getUserPhotoUrl())) {
                        ImageLoader.getInstance().displayImage(tocDetails.getUserPhotoUrl(), tocHeadView.mHeadView);
                    }
                    // A user sex of 1 gives the boy border colour; any other value, including 0,
                    // gives the girl colour.
                    int borderColorResId = 0;
                    if (tocDetails.getUserSex() == 1) {
                        borderColorResId = R.color.head_border_boy;
                    } else {
                        borderColorResId = R.color.head_border_gril;
                    }
                    userid = tocDetails.getUserId();
                    tocid = tocDetails.getId();
                    Log.d("d", "tocId:"+tocId);
                    tocHeadView.mHeadView.setBorderColor(getResources().getColor(borderColorResId));
                    tocHeadView.mTvName.setText(tocDetails.getUserName());

                    tocHeadView.mTvDiscussNum.setText(tocDetails.getDiscussNum() + "");
                    tocHeadView.mTvLoveNum.setText(tocDetails.getLikeNum() + "");
                    tocHeadView.mTvTime.setText(tocDetails.getTime());
                    String unicode = EmojiParser.ChangeString(tocDetails.getContent());
                    tocHeadView.mTvContent.setText(unicode);
                    // Each refetch rebuilds the photo grid from scratch, so the old cells are
                    // removed first; without this, every resume would add another copy of every
                    // photo.
                    tocHeadView.mLayoutPhotos.removeAllViews();
                    List<String> images = tocDetails.getImages();
                    if (images != null && !images.isEmpty()) {
                        for (int i = 0; i < images.size(); i++) {
                            ImageView mImg = new ImageView(getBaseContext());
                            mImg.setImageResource(R.drawable.default_image);
                            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                            lp.rightMargin = margin;
                            lp.bottomMargin = margin;
                            // Each cell is a square whose side depends on the grid's column count,
                            // so all photos line up in equal columns.
                            int column = tocHeadView.mLayoutPhotos.getColumnCount();
                            lp.height = getWidth(column);
                            lp.width = getWidth(column);
                            mImg.setScaleType(ImageView.ScaleType.FIT_XY);

                            mImg.setOnClickListener(showImageListener);
                            // The whole detail entity rides on each photo view so
                            // showImageListener can read the full-size image URLs when it is
                            // tapped.
                            mImg.setTag(tocDetails);
                            tocHeadView.mLayoutPhotos.addView(mImg, lp);
                            ImageLoader.getInstance().displayImage(images.get(i), mImg);
                        }
                        tocHeadView.mLayoutPhotos.setVisibility(View.VISIBLE);
                    } else {
                        tocHeadView.mLayoutPhotos.setVisibility(View.GONE);
                    }

                    // 评论部分
                    List<TocDetailItemEntity.TocReportItem> tReport = tocDetails.getReport();
                    // The comment list arriving replaces the adapter's contents entirely rather
                    // than appending to them; an answer with no comments clears it.
                    adapter.clear();
                    if (tReport != null && tReport.size() > 0) {
                        adapter.addAll(tReport);
                        adapter.notifyDataSetChanged();
                    }

                    // 是否支持
                    isLike = tocDetails.isIskike();
                    if (isLike) {
                        tocHeadView.mImgIsLike.setImageResource(R.drawable.heart2);
                    } else {
                        tocHeadView.mImgIsLike.setImageResource(R.drawable.heart);
                    }

                    // 支持列表
                    List<TocDetailItemEntity.TocFollowItem> follows = tocDetails.getFollow() != null ? tocDetails.getFollow() : new ArrayList<TocDetailItemEntity.TocFollowItem>();
                    if (follows != null && follows.size() > 0) {
                        System.out.println(follows.get(0).getFollowId());
                        tocHeadView.mImgHdLikeList.setVisibility(View.VISIBLE);
                        tocHeadView.mImgHdOne.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(follows.get(0).getFollowPhotoUrl(), tocHeadView.mImgHdOne);
                    }
                    if (follows.size() > 1) {
                        System.out.println(follows.get(0).getFollowId());
                        tocHeadView.mImgHdTwo.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(follows.get(1).getFollowPhotoUrl(), tocHeadView.mImgHdTwo);
                    }
                    if (follows.size() > 2) {
                        System.out.println(follows.get(0).getFollowId());
                        tocHeadView.mImgHdThree.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(follows.get(2).getFollowPhotoUrl(), tocHeadView.mImgHdThree);
                    }
                    if (follows.size() > 3) {
                        System.out.println(follows.get(0).getFollowId());
                        tocHeadView.mImgHdFour.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(follows.get(3).getFollowPhotoUrl(), tocHeadView.mImgHdFour);
                    }
                    if (follows.size() > 4) {
                        System.out.println(follows.get(0).getFollowId());
                        tocHeadView.mImgHdFive.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(follows.get(4).getFollowPhotoUrl(), tocHeadView.mImgHdFive);
                    }
                    // With six or more likers the sixth avatar and the omit marker are both shown;
                    // likers beyond the sixth get no avatar of their own.
                    if (follows.size() > 5) {
                        System.out.println(follows.get(0).getFollowId());
                        tocHeadView.mImgHdSix.setVisibility(View.VISIBLE);
                        tocHeadView.mImgHdOmit.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(follows.get(5).getFollowPhotoUrl(), tocHeadView.mImgHdSix);
                    }
                    // For the topic's own author the report label becomes the delete label;
                    // ReportListener makes the same comparison to choose which dialog opens.
                    if (app.getCurrentUser().getUserId() == userid) {
                        tocHeadView.mTvReport.setText("删除");
                    } else {
                        System.out.println("不是自己");
                    }

                    tocHeadView.mTvReport.setOnClickListener(ReportListener);
                    tocid = tocDetails.getId();
                    // The content was set INVISIBLE in initAfterViews and only becomes visible
                    // after a successful load, so an error leaves the screen blank behind the
                    // toast.
                    mLyAll.setVisibility(View.VISIBLE);

                } else {
                    // A null response gives an empty error tip, so the toast then shows only the
                    // deleted-topic text.
                    String errorTip = response != null ? response.getErrorTip() : "";
                    logger.error("onResponse has error : {}", errorTip);
                    showBaseToast("此话题已删除，" + errorTip, Toast.LENGTH_SHORT);
                }

                dialog.dismiss();
            }

        }
    };

    /**
     * @see 举报
     */
    private View.OnClickListener ReportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logger.warn("点击了举报");
            // Compares the logged-in user with the topic author from the last load: the author
            // gets the delete confirmation, anyone else gets the report confirmation.
            app = AppManager.getInstance();
            if (app.getCurrentUser().getUserId() == userid) {
                DialogDelete();
            } else {
                DialogReport();
            }
        }
    };

    private OnResponseListener<ResponseEntity> DeleteResponseListener = new OnResponseListener<ResponseEntity>() {

        @Override
        public void onResponse(ResponseEntity response) {
            // On success the activity returns RESULT_OK with a "result" extra of "OK" and closes,
            // so the caller can tell that the topic was removed.
            if (canContinue() && response != null && response.isSuccess()) {
                showBaseToast("已删除", Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                intent.putExtra("result", "OK");
                setResult(RESULT_OK, intent);
                finish();
            } else if (canContinue()) {
                showBaseToast("删除失败", Toast.LENGTH_SHORT);
            }

        }
    };
    // 删除评论的监听
    private OnResponseListener<ResponseEntity> DeleteCommentResponseListener = new OnResponseListener<ResponseEntity>() {

        @Override
        public void onResponse(ResponseEntity response) {
            // After a comment is deleted the whole detail is fetched again, and responseListener
            // replaces the comment list with the server's copy.
            if (canContinue() && response != null && response.isSuccess()) {
                showBaseToast("已删除", Toast.LENGTH_SHORT);
                api.getTocDetail(tocId, null, responseListener, errorListener);
            } else if (canContinue()) {
                showBaseToast("删除失败", Toast.LENGTH_SHORT);
            }

        }

    };
    /**
     * Shared by topic deletion and comment deletion, so both show the same failure toast.
     */
    private OnErrorListener DeleteErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast("删除失败", Toast.LENGTH_SHORT);
            }
        }
    };
    private OnResponseListener<ResponseEntity> ReportResponseListener = new OnResponseListener<ResponseEntity>() {

        @Override
        public void onResponse(ResponseEntity response) {
            // Reporting changes nothing on screen; only a toast tells the outcome.
            if (canContinue() && response != null && response.isSuccess()) {
                showBaseToast("已举报", Toast.LENGTH_SHORT);
            } else if (canContinue()) {
                showBaseToast("举报失败", Toast.LENGTH_SHORT);
            }
        }
    };
    private OnErrorListener ReportErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast("举报失败", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Splits the screen width, less four paddings, into columnCount equal cells with margin gaps
     * between them. Example: width 1080, padding 20, margin 10, 3 columns: w = 1080 - 80 = 1000,
     * then (1000 - 2*10) / 3 = 326 after integer division.
     */
    private int getWidth(int columnCount) {
        int width = dm.widthPixels;
        int w = width - padding * 4;
        return (w - (columnCount - 1) * margin) / columnCount;
    }

    private View.OnClickListener showImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the entity that responseListener tagged on the photo and opens the image
            // viewer with the original-size URLs.
            final TocDetailItemEntity toc = (TocDetailItemEntity) v.getTag();
            Intent intent = new Intent(getBaseContext(), ShowImagesActivity_.class);
            List<String> images = toc.getOriginal();
            // URLs are joined with a comma after each one, so two URLs a and b become "a,b,"; with
            // no originals nothing is started and only a warning is logged.
            StringBuilder urls = new StringBuilder();
            if (images != null) {
                for (String img : images) {
                    urls.append(img).append(",");
                }
            }
            if (urls.length() <= 0) {
                logger.warn("images urls is empty");
            } else {
                logger.debug("image urls : {}", urls.toString());
                intent.putExtra("imageUrl", urls.toString());
                System.out.println("浏览的图片:" + urls.toString());
                intent.putExtra("num", 1);
                startActivity(intent);
            }

        }
    };
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            // The error toast is shown even when canContinue() is false; only the dialog dismissal
            // is guarded.
            String errorReason = LegolasHelper.getErrorReason(error);
            showBaseToast("加载出错了," + errorReason, Toast.LENGTH_SHORT);
            if (canContinue()) {
                dialog.dismiss();
            }
        }
    };

    /**
     * 跳转到评论用户的个人页面
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only on views tagged with a comment item; a logged-in user is taken to that
            // commenter's profile page in the web view, and others get a login prompt.
            Object tag = v.getTag();
            if (tag != null && tag instanceof TocDetailItemEntity.TocReportItem) {
                TocDetailItemEntity.TocReportItem tTocReportItem = (TocDetailItemEntity.TocReportItem) tag;
                if (AppManager.getInstance().hasLoginedUser()) {
                    Intent intent = new Intent(TocDetailsActivity.this,
                            AppWebViewActivity_.class);
                    intent.putExtra("URL", UrlManager.getUserIndexUrl(tTocReportItem
                            .getUserId()));
                    startActivity(intent);
                } else {
                    showBaseToast("请先登录", Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * @see 点击点赞事件
     */
    private View.OnClickListener isLikeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Type 1 is sent when the topic is not yet liked and type 2 when it is, so the same
            // heart toggles between like and unlike.
            if (!app.hasLoginedUser()) {
                showBaseToast("请先登录", Toast.LENGTH_SHORT);
            } else {
                TocgzListener listener = new TocgzListener();
                if (isLike) {
                    api.tocgz(tocId, 2, null, listener, listener);
                } else {
                    api.tocgz(tocId, 1, null, listener, listener);
                }
            }
        }
    };

    /**
     * One instance serves as request, response and error listener for a single like or unlike
     * call.
     */
    private class TocgzListener implements OnRequestListener,
            OnResponseListener<ResponseEntity<TocgzItemEntity>>, OnErrorListener {
        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
            }
        }

        @Override
        public void onResponse(ResponseEntity<TocgzItemEntity> response) {
            if (canContinue()) {
                if (response == null) {
                    showBaseToast("点赞失败", Toast.LENGTH_SHORT);
                } else {
                    // Any response that is not a success gets the same already-liked toast,
                    // whichever direction was sent.
                    if (!response.isSuccess()) {
                        showBaseToast("已经点过赞了", Toast.LENGTH_SHORT);
                    } else {
                        showBaseToast("操作成功", Toast.LENGTH_SHORT);
                        // Flips the local like state only after the server confirms, then takes
                        // the like count from the server's fans number instead of adjusting it
                        // locally.
                        isLike = !isLike ? true : false;
                        if (isLike) {
                            tocHeadView.mImgIsLike.setImageResource(R.drawable.heart2);
                        } else {
                            tocHeadView.mImgIsLike.setImageResource(R.drawable.heart);
                        }
                        tocHeadView.mTvLoveNum.setText(response.getResult().getFansnum() + "");
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }

        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast("操作失败:" + LegolasHelper.getErrorReason(error), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Asks the author to confirm deleting the topic; only the positive button sends the request,
     * and the negative one just shows a cancel toast.
     */
    private void DialogDelete() {
        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Uses tocid from the last load and the user's token; the result goes to
                        // DeleteResponseListener, which closes the screen on success.
                        ServiceApiV3.DeleteToc(tocid, token, null, DeleteResponseListener,
                                DeleteErrorListener);

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast.makeText(TocDetailsActivity.this, "取消", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\n            确定删除此条话题?");
        builder.setPositiveButton("确认", dialogOnClickListener);

        builder.setNegativeButton("取消", dialogOnClickListener);
        builder.create().show();

    }

    /**
     * Asks a non-author to confirm reporting the topic; only the positive button sends the
     * request.
     */
    private void DialogReport() {
        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        System.out.println("值tocid:" + tocid);
                        api.tocReport(tocid, token, null, ReportResponseListener, ReportErrorListener);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast.makeText(TocDetailsActivity.this, "取消", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\n            确定举报此条话题?");
        builder.setPositiveButton("确认", dialogOnClickListener);

        builder.setNegativeButton("取消", dialogOnClickListener);
        builder.create().show();

    }

    /**
     * Tracks whether the emoji panel is open; faceClick toggles it and touching the text field
     * resets it to false.
     */
    private boolean isFaceVisible;
    private EditText mEditMessageEt;
    private Button mSentBtn;
    private Button mFaceBtn;
    private View addFaceToolView;
    private SelectFaceHelper mFaceHelper;

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {

    }

    @Override
    public void onBackPressed() {
        logger.debug("onBackPressed : {}", this);
        hideInputManager(this);
        super.onBackPressed();
    }

    @AfterInject
    protected void initAfterInject() {
        // Runs before the views are bound, so it builds the header view and reads metrics and
        // dimensions that initAfterViews and responseListener use later.
        logger.debug("initAfterInject");
        app = AppManager.getInstance();
        padding = getResources().getDimensionPixelSize(R.dimen.main_hibar_padding);
        margin = getResources().getDimensionPixelSize(R.dimen.toc_detail_margin_vertical);
        dm = getResources().getDisplayMetrics();
        tocHeadView = TocDetailHeadView_.build(this);
        // An empty name hint with a target user id of "0" means the next message is a plain
        // comment, not a reply to a particular commenter.
        nameHint = "";
        touserid = "0";
        activity = activity;
    }

    /**
     * Returns the topic author's id from the last load, not the logged-in user's id.
     */
    @Override
    public int getUserId() {
        return userid;
    }

    public int getTocId() {
        return tocid;
    }

    @AfterViews
    protected void initAfterViews() {
        // Runs once the layout is bound: it gets the two API clients, wires the input widgets,
        // attaches the header and adapter, and starts the first detail fetch.
        logger.debug("initAfterViews");
        api = getApi(NightClubServiceApiV2.class);
        ServiceApiV3 = getApi(NightClubServiceApiV3.class);
        mLyAll.setVisibility(View.INVISIBLE);
        dialog = new CustomProgressDialog(this, "正在加载中...",
                R.anim.frame2);
        dialog.show();

        mFaceBtn = (Button) findViewById(R.id.btn_to_face);
        mFaceBtn.setOnClickListener(faceClick);
        addFaceToolView = findViewById(R.id.add_tool);
        mEditMessageEt = (EditText) findViewById(R.id.txtMessage);
        mSentBtn = (Button) findViewById(R.id.btnSend);
        mSentBtn.setOnClickListener(sendClick);
        // Touching the text field closes the emoji panel; returning false lets the field still
        // take focus and open the keyboard as usual.
        mEditMessageEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isFaceVisible = false;
                addFaceToolView.setVisibility(View.GONE);
                return false;
            }
        });
        tocHeadView.mImgIsLike.setOnClickListener(isLikeListener);
        tocHeadView.mImgHdLikeList.setVisibility(View.GONE);
        showActionBarLeftAsUp();

        // Guards against adding the header a second time if this setup runs again on the same
        // list.
        if (mLvContent.getHeaderViewsCount() <= 0) {
            mLvContent.addHeaderView(tocHeadView);
        }

        adapter = new TocDetailReportAdapter(TocDetailsActivity.this);
        mLvContent.setAdapter(adapter);
        // From here on every authenticated call uses the current user's token, not the token
        // extra.
        token = app.getCurrentUser().getOauthToken();

        // A guest fetches the detail through the V3 API; a logged-in user fetches it through the
        // V2 API, which the refetches elsewhere also use.
        if (!app.hasLoginedUser()) {
            ServiceApiV3.getTocDetail(tocId, null, responseListener, errorListener);
        } else {
            api.getTocDetail(tocId, null, responseListener, errorListener);
        }
    }

    View.OnClickListener faceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The emoji helper is created lazily on the first click and reused after that, so its
            // listener is attached only once.
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(TocDetailsActivity.this, addFaceToolView);
                mFaceHelper.setFaceOperateListener(mOnFaceOprateListener);
            }

            if (isFaceVisible) {
                // 隐藏表情选择框
                isFaceVisible = false;
                addFaceToolView.setVisibility(View.GONE);
            } else {
                // 显示表情选择框
                isFaceVisible = true;
                addFaceToolView.setVisibility(View.VISIBLE);
                // Opening the emoji panel hides the soft keyboard so the two do not stack on
                // screen.
                hideInputManager(TocDetailsActivity.this);
            }
        }

    };

    private void disableInput() {

    }

    @ItemClick(R.id.lv_content)
    protected void clickListItem(int position) {
        // Position 0 is the header view, so comments start at position 1 and map to adapter index
        // position minus one; position 3, for example, is adapter item 2.
        int index = position;
        if (index >= 1) {
            TocDetailItemEntity.TocReportItem entity = adapter.getItem(index - 1);
            // Tapping your own comment offers to delete it; tapping anyone else's turns the next
            // message into a reply to that person.
            if (entity.getUserId() == app.getCurrentUser().getUserId()) {
                int id = entity.getReportId();
                DialogDeleteComment(id);
            } else {
                changeEditText(entity);
            }

        }
    }

    private String nameHint;
    private String touserid;

    private void changeEditText(TocDetailItemEntity.TocReportItem entity) {
        // Sets the reply target and a prefix that sendClick puts in front of the typed text; both
        // stay until a comment is sent successfully.
        touserid = Integer.toString(entity.getUserId());
        nameHint = "回复 " + entity.getNickName() + "：";
        mEditMessageEt.setHint(nameHint);
    }

    private String findNameByUserId(int userId) {

        return null;

    }

    View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The emptiness check uses the raw text, so only a completely empty field is ignored.
            String msg = mEditMessageEt.getText().toString();
            System.out.println("msg:" + msg);
            if (!msg.equals("")) {
                Message message = new Message();
                System.out.println(mEditMessageEt.getText());
                System.out.println("tocid:" + tocid
                        + msg + touserid);
                // The reply prefix goes in front of the trimmed text: with nameHint "回复 Ann：" and
                // typed " hi " the content sent is "回复 Ann：hi".
                String pushcontent = nameHint + mEditMessageEt.getText().toString().trim();
                ServiceApiV3.tocComment(token, tocid, pushcontent, touserid,
                        pushRequestListener, pushResponseListener, pushErrorListener);
                // The field is cleared as soon as the request is sent; the new comment appears
                // only after pushResponseListener's refetch.
                mEditMessageEt.setText("");
                adapter.notifyDataSetChanged();
            }
        }
    };

    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {

            // A selected emoji is appended at the end of the text, not inserted at the cursor.
            if (null != spanEmojiStr) {
                mEditMessageEt.append(spanEmojiStr);
            }

        }

        @Override
        public void onFaceDeleted() {
            // Deletes one character before the cursor, or a whole bracketed emoji code when the
            // cursor is at the end and the last character is a closing bracket. Example:
            // "hi[smile]" with the cursor at 9 gives substring "]", the last "[" is at 2, so
            // characters 2 to 9 are removed and "hi" is left.
            int selection = mEditMessageEt.getSelectionStart();
            String text = mEditMessageEt.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1);
                if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                    int start = text.lastIndexOf("[");
                    int end = selection;
                    mEditMessageEt.getText().delete(start, end);
                    return;
                }
                mEditMessageEt.getText().delete(selection - 1, selection);
            }

        }
    };

    public void hideInputManager(Context ct) {
        // Any exception is caught and ignored, including the case where no view has focus and
        // getCurrentFocus() returns null, so calling this without a focused view does nothing.
        try {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Confirms deleting the comment with the given report id; on success
     * DeleteCommentResponseListener refetches the whole topic.
     */
    private void DialogDeleteComment(final int id) {
        Log.d("d", "id:"+id);
        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ServiceApiV3.deleteComment(token, id, null, DeleteCommentResponseListener,
                                DeleteErrorListener);

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast.makeText(TocDetailsActivity.this, "取消", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\n            确定删除此条评论?");
        builder.setPositiveButton("确认", dialogOnClickListener);

        builder.setNegativeButton("取消", dialogOnClickListener);
        builder.create().show();
    }

    private OnResponseListener<ResponseEntity<TocDetailItemEntity.TocReportItem>> pushResponseListener = new OnResponseListener<ResponseEntity<TocDetailItemEntity.TocReportItem>>() {

        @Override
        public void onResponse(ResponseEntity<TocDetailItemEntity.TocReportItem> response) {
            // Also dismisses the loading dialog that pushRequestListener showed when the request
            // started.
            if (canContinue()) {
                hideBaseLoadingDialog();
                if (response == null || !response.isSuccess()) {
                    Toast.makeText(TocDetailsActivity.this, R.string.push_error_push_toc_err,
                            Toast.LENGTH_LONG).show();
                } else {
                    // 关闭软键盘
                    closeKeyboard();
                    // The comment result carries a score bonus, and a toast appears only when it
                    // is above zero.
                    int score = response.getResult().getAddScore();
                    if (score > 0) {
                        Toast.makeText(TocDetailsActivity.this, "恭喜！积分+" + score,
                                Toast.LENGTH_LONG).show();
                    }
                    // Resets the reply target so the next message is a plain comment, then
                    // refetches to show the new comment.
                    nameHint = "";
                    touserid = "0";
                    api.getTocDetail(tocId, null, responseListener, errorListener);
                    mLvContent.setSelection(mLvContent.getBottom());
                }
            }

        }
    };

    private OnRequestListener pushRequestListener = new OnRequestListener() {

        @Override
        public void onRequest(Request request) {
            // Shows a blocking loading dialog while the comment is sent; the response and error
            // listeners both hide it again.
            if (canContinue()) {
                showBaseLoadingDialog(null, getString(R.string.push_loading_push_toc), null);
            }
        }
    };

    private OnErrorListener pushErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            // The error path hides the loading dialog too, so a failed send never leaves it open.
            if (canContinue()) {
                hideBaseLoadingDialog();
                logger.error("回复失败了", error);
                Toast.makeText(TocDetailsActivity.this, R.string.push_error_push_topic,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onPause() {
        logger.debug("onPause....");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail is requested on every resume, including the first one right after
        // initAfterViews has sent its own request; since responseListener rebuilds rather than
        // appends, a second answer only redraws the same content.
        api.getTocDetail(tocId, null, responseListener, errorListener);
        logger.debug("onResume....");
    }
}
