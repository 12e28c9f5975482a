/*
 * Displays one image from the URL given to setImageUrl, loading it through the shared ImageLoader
 * each time the fragment resumes. The fragment is its own loading listener: starting shows the
 * base loading state, completion hides it, failure shows the base result view, and cancellation is
 * only logged.
 */
package com.solnorel.android.nightclub.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_show_image)
public class ShowImageFragment extends BaseAppFragment implements ImageLoadingListener {
	private static Logger logger = LoggerFactory.getLogger(ShowImageFragment.class);
	
	@ViewById(R.id.img_content)
	protected ImageView mImgContent;
	
	private String imageUrl;
	
	private ImageLoader loader = ImageLoader.getInstance();

	@Override
	public void onResume() {
		super.onResume();
		// An empty or unset URL skips loading entirely and leaves the image view as it is.
		if (!TextUtils.isEmpty(imageUrl)) {
			logger.debug("img:{}",imageUrl);
			loader.displayImage(imageUrl, mImgContent,this);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		logger.debug("onLoadingCancelled:{}",imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		logger.debug("onLoadingComplete:{}",imageUri);
		hideBaseLoading();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		logger.debug("onLoadingFailed:{}",imageUri);
		showBaseResult();
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		logger.debug("onLoadingStarted:{}",imageUri);
		showBaseLoading();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Takes effect only at the next onResume, so it must be set before the fragment resumes.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
}
