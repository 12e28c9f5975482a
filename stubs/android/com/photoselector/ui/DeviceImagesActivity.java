// Stand-in for the two picker libraries' shared list screen: lists the device's pictures (Pictures and DCIM folders) with a tick each, over Cancel and OK.
package com.photoselector.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Paths already in selected when onCreate runs are ticked and listed first, even where the scan
 * missed them. A tap toggles the tick; Cancel gives RESULT_CANCELED, OK calls returnSelection().
 */
public abstract class DeviceImagesActivity extends Activity {

	private static final int THUMB_DP = 72;

	protected final List<File> images = new ArrayList<File>();
	protected final ArrayList<String> selected = new ArrayList<String>();
	protected Button okButton;
	private int thumbPx;

	protected abstract void updateOkButton();

	protected abstract void returnSelection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thumbPx = (int) (THUMB_DP * getResources().getDisplayMetrics().density);
		images.addAll(findDeviceImages());
		for (int i = selected.size() - 1; i >= 0; i--) {
			File file = new File(selected.get(i));
			if (!images.contains(file)) {
				images.add(0, file);
			}
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		ListView list = new ListView(this);
		final ImagesAdapter adapter = new ImagesAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (tick(images.get(position).getAbsolutePath())) {
					adapter.notifyDataSetChanged();
					updateOkButton();
				}
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setEmptyView(empty);

		LinearLayout bar = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		okButton = new Button(this);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelection();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		updateOkButton();
	}

	/**
	 * Toggles the tick of the tapped path; true when the list and OK button are to be refreshed.
	 */
	protected boolean tick(String path) {
		if (!selected.remove(path)) {
			selected.add(path);
		}
		return true;
	}

	/**
	 * Image files under the public Pictures and DCIM folders, newest first.
	 */
	private static List<File> findDeviceImages() {
		List<File> found = new ArrayList<File>();
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
		Collections.sort(found, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return found;
	}

	private static void collectImages(File dir, List<File> found) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase(Locale.US);
			if (file.isDirectory()) {
				collectImages(file, found);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
				found.add(file);
			}
		}
	}

	private static Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public File getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(DeviceImagesActivity.this);
				row.setGravity(Gravity.CENTER_VERTICAL);
				ImageView thumb = new ImageView(DeviceImagesActivity.this);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(thumb, new LinearLayout.LayoutParams(thumbPx, thumbPx));
				TextView name = new TextView(DeviceImagesActivity.this);
				name.setPadding(thumbPx / 4, 0, thumbPx / 4, 0);
				row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				CheckBox check = new CheckBox(DeviceImagesActivity.this);
				check.setClickable(false);
				check.setFocusable(false);
				row.addView(check);
			}
			File file = getItem(position);
			((ImageView) row.getChildAt(0)).setImageBitmap(decodeThumbnail(file.getAbsolutePath(), thumbPx));
			((TextView) row.getChildAt(1)).setText(file.getName());
			((CheckBox) row.getChildAt(2)).setChecked(selected.contains(file.getAbsolutePath()));
			return row;
		}
	}
}
