// Stand-in for the photo selector library's screen: lists the device's pictures (Pictures and DCIM folders), lets the user tick several and returns them as "photos".
package com.photoselector.ui;

import android.content.Intent;
import android.os.Bundle;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * Result: RESULT_OK with the ticked photos, in the order ticked, as an ArrayList of PhotoModel
 * under "photos"; Back or cancel gives RESULT_CANCELED.
 */
public class PhotoSelectorActivity extends DeviceImagesActivity {

	private static final String EXTRA_PHOTOS = "photos";

	@Override
	protected void updateOkButton() {
		okButton.setText("确定(" + selected.size() + ")");
		okButton.setEnabled(!selected.isEmpty());
	}

	@Override
	protected void returnSelection() {
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		for (String path : selected) {
			photos.add(new PhotoModel(path));
		}
		Bundle extras = new Bundle();
		extras.putSerializable(EXTRA_PHOTOS, photos);
		setResult(RESULT_OK, new Intent().putExtras(extras));
		finish();
	}
}
