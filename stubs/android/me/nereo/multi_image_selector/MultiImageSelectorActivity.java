// Stand-in for the multi image selector library's screen: lists the device's pictures (Pictures and DCIM folders) and returns the chosen paths under "select_result".
package me.nereo.multi_image_selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.photoselector.ui.DeviceImagesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens with the paths of EXTRA_DEFAULT_SELECTED_LIST ticked. In MODE_MULTI up to
 * EXTRA_SELECT_COUNT paths can be ticked and "OK" returns the whole selection; in MODE_SINGLE a tap
 * returns that one path. Result: RESULT_OK with an ArrayList of absolute paths under EXTRA_RESULT;
 * Back or cancel gives RESULT_CANCELED. No camera here: EXTRA_SHOW_CAMERA is not acted on.
 */
public class MultiImageSelectorActivity extends DeviceImagesActivity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int DEFAULT_SELECT_COUNT = 9;

	private int maxCount;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_SELECT_COUNT);
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		Object defaults = getIntent().getSerializableExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults instanceof List) {
			for (Object path : (List<?>) defaults) {
				selected.add(String.valueOf(path));
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean tick(String path) {
		if (mode == MODE_SINGLE) {
			selected.clear();
			selected.add(path);
			returnSelection();
			return false;
		}
		if (!selected.contains(path) && selected.size() >= maxCount) {
			Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return false;
		}
		return super.tick(path);
	}

	@Override
	protected void updateOkButton() {
		okButton.setText("确定(" + selected.size() + "/" + maxCount + ")");
		okButton.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void returnSelection() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
		setResult(RESULT_OK, data);
		finish();
	}
}
