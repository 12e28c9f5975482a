/*
 * Shows the signed-in user's wallet: avatar, nickname, score and balance, fetched from the V3
 * service with the current user's OAuth token. The same getWallet request is sent from
 * initAfterViews and from onResume, and both hand the result to responseListener or errorListener.
 * responseListener fills the views only while canContinue() allows it. The action bar's "账单" text
 * and each click handler open their target screen when a user is logged in, or the sign-in screen
 * when none is.
 */
package com.solnorel.android.nightclub.activity.wallet;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.WalletEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activty_wallet)
public class WalletActivty extends BaseAppActivity {
    private AppManager app;
    private NightClubServiceApiV3 apiV3;
    @ViewById(R.id.img_head)
    protected CircleImageView mImgHead;
    @ViewById(R.id.tv_nickname)
    protected TextView mTvNickName;
    @ViewById(R.id.tv_score)
    protected TextView mTvScore;
    @ViewById(R.id.tv_money)
    protected TextView mTvMoney;
    /**
     * Colors the avatar border by sex: 1 gives the boy color and any other value gives the other
     * color. It then loads the photo and writes the nickname, balance and score. A non-success
     * result code shows the server message as a toast and leaves the views unchanged.
     */
    private OnResponseListener<ResponseEntity<WalletEntity>> responseListener = new OnResponseListener<ResponseEntity<WalletEntity>>() {
        @Override
        public void onResponse(ResponseEntity<WalletEntity> response) {
            if (canContinue()) {
                Log.d("d", response.getMessage() + ":" + response.getResultCode());
                if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
                    WalletEntity entity = response.getResult();
                    if (entity.getSex() == 1) {
                        mImgHead.setBorderColor(getResources().getColor(R.color.boy));//头像颜色
                    } else {
                        mImgHead.setBorderColor(getResources().getColor(R.color.gril));//头像颜色
                    }
                    ImageLoader.getInstance().displayImage(entity.getPhotoUrl(), mImgHead);
                    Log.d("d", "entity.getWallet():" + entity.getWallet());
                    mTvNickName.setText(entity.getNickName());
                    // The pattern always keeps two decimals and at least one integer digit. For
                    // example, 12.5 becomes "12.50" and 0 becomes "0.00".
                    DecimalFormat df = new DecimalFormat("######0.00");
                    mTvMoney.setText("" + df.format(entity.getWallet()));
                    mTvScore.setText("" + entity.getScore());
                } else {

                    showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
                }

            }
        }
    };
    /**
     * Failures only show a toast with the reason from LegolasHelper, so the views keep whatever
     * values they held before.
     */
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException exception) {
            String text = LegolasHelper.getErrorReason(exception);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);

        }
    };

    /* 账单 */
    private View.OnClickListener billListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent intent;
            // This uses the same login check as the links below.
            if (app.hasLoginedUser()) {
                intent = new Intent(WalletActivty.this, WalletBillActivity_.class);
            } else {
                intent = new Intent(WalletActivty.this, SigninActivity_.class);
            }
            startActivity(intent);
        }
    };

    /**
     * Adds the up arrow and the "账单" bill link. The link uses billListener, which is already
     * assigned because field initializers run before this hook.
     */
    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
        showActionBarRightText("账单", billListener);

    }

    /**
     * AfterInject runs before the views are bound, so app and apiV3 are set before initAfterViews
     * and onResume read them.
     */
    @AfterInject
    protected void initAfterInject() {
        app = AppManager.getInstance();
        apiV3 = getApi(NightClubServiceApiV3.class);
    }

    @AfterViews
    protected void initAfterViews() {
        // With AndroidAnnotations the views are bound during onCreate, and onResume follows. On
        // first opening, this request and the one in onResume are both sent.
        if (app.hasLoginedUser()) {
            apiV3.getWallet(app.getCurrentUser().getOauthToken(), null, responseListener, errorListener);
        } else {
            showBaseToast("登录异常，请重新登录", Toast.LENGTH_SHORT);
        }

    }

    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    @Click(R.id.tv_score)
    protected void clickScore() {
        Intent intent;
        if (app.hasLoginedUser()) {
            intent = new Intent(this, AppWebViewActivity_.class);
            // The instance returned here is discarded, because scoreStore() is called statically.
            // The URL is passed under the "URL" extra for the web view screen.
            UrlManager.getInstance();
            intent.putExtra("URL", UrlManager.scoreStore());
        } else {
            intent = new Intent(this, SigninActivity_.class);
        }
        startActivity(intent);

    }


    @Click(R.id.bt_draw_cash)
    protected void drawCash() {
        Intent intent;
        if (app.hasLoginedUser()) {
            intent = new Intent(this, WithdrawCashActivity_.class);
        } else {
            intent = new Intent(this, SigninActivity_.class);
        }
        startActivity(intent);

    }

    @Click(R.id.bt_go_my_family)
    protected void goMyFamily() {
        Intent intent;
        if (app.hasLoginedUser()) {
            intent = new Intent(this, MyFamilyActvity_.class);
        } else {
            intent = new Intent(this, SigninActivity_.class);
        }
        startActivity(intent);
    }

    /**
     * Fetches the wallet again each time the activity returns to the foreground, for example after
     * the withdraw or family screen closes. Without a logged-in user it shows the re-login toast
     * instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.hasLoginedUser()) {
            apiV3.getWallet(app.getCurrentUser().getOauthToken(), null, responseListener, errorListener);
        } else {
            showBaseToast("登录异常，请重新登录", Toast.LENGTH_SHORT);
        }
    }
}
