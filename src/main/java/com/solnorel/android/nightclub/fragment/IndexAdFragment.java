/*
 * Shows a single advert image and, when tapped, opens its link in the in-app web view. The ad
 * entity has to be set through `setIndexAdItem` before `initAfterViews` runs, which shows a
 * placeholder and then loads the image URL with Universal Image Loader; this fragment receives
 * that loader's progress callbacks. A tap on an ad with a link opens the page directly. When the
 * ad needs login and nobody is logged in, the sign-in screen opens first, and its OK result then
 * opens the page.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceAdItemEntity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_index_ad)
public class IndexAdFragment extends BaseAppFragment implements ImageLoadingListener {
    private static Logger logger = LoggerFactory
            .getLogger(IndexAdFragment.class);

    /**
     * Links the sign-in launch in `clickImgAd` to the `resultSignin` handler.
     */
    private static final int REQUESTCODE_SIGNIN = 12122;

    @ViewById(R.id.img_ad)
    protected ImageView mImgAd;

    private ImageLoader loader = ImageLoader.getInstance();
    private HiSpaceAdItemEntity hiSpaceAdItemEntity;
    private AppManager appManager = AppManager.getInstance();

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        // The placeholder stays in place when there is no ad or its image URL is empty.
        mImgAd.setImageResource(R.drawable.shape_default_img_empty);
        if (hiSpaceAdItemEntity != null &&
                !TextUtils.isEmpty(hiSpaceAdItemEntity.getImage())) {
            logger.debug("img:{}", hiSpaceAdItemEntity.getImage());
            loader.displayImage(hiSpaceAdItemEntity.getImage(), mImgAd, this);

        }
    }

    @Click(R.id.img_ad)
    protected void clickImgAd() {
        // An ad without a link does nothing when tapped.
        if (hiSpaceAdItemEntity == null || TextUtils.isEmpty(hiSpaceAdItemEntity.getAdUrl())) {
            return;
        }
        if (hiSpaceAdItemEntity.isNeedLogined() && !appManager.hasLoginedUser()) {
            // 跳转到登录页面
            Intent intent = new Intent(getActivity(), SigninActivity_.class);
            startActivityForResult(intent, REQUESTCODE_SIGNIN);
        } else {
            // Reuses the sign-in result handler with RESULT_OK so the page opens at once.
            resultSignin(Activity.RESULT_OK);
        }
    }

    /**
     * Any non-OK result, such as a cancelled sign-in, leaves the user on the ad.
     */
    @OnActivityResult(REQUESTCODE_SIGNIN)
    protected void resultSignin(int result) {
        if (result == Activity.RESULT_OK) {
            // 打开Web页面
            Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
            intent.putExtra("URL", hiSpaceAdItemEntity.getAdUrl());
            startActivity(intent);
        }
    }

    /**
     * The loading callbacks only write debug logs; the view itself is filled by the loader.
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        logger.debug("onLoadingCancelled:{}", imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        logger.debug("onLoadingComplete:{}", imageUri);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        logger.debug("onLoadingFailed:{}", imageUri);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        logger.debug("onLoadingStarted:{}", imageUri);
    }

    /**
     * Only `initAfterViews` displays the image, so a call made after the views exist changes the
     * link target but not the image shown.
     */
    public void setIndexAdItem(HiSpaceAdItemEntity hiSpaceAdItemEntity) {
        this.hiSpaceAdItemEntity = hiSpaceAdItemEntity;
    }
}
