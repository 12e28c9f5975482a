/*
 * Builds a seven-column GridView inside the given container, with one cell for each entry of
 * ChatMessageSmileHelper.SMILES and a last cell for deleting. A click on a smiley hands the
 * listener a SpannableString of its code with the smiley picture drawn over it. A click on the
 * last cell calls onFaceDeleted. The listener can be set at any time, since it is read at each
 * click.
 */
package com.solnorel.android.nightclub.helper;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The smiley panel: fills the given tool view with a grid of the chat smileys and a delete key,
 * and reports each choice to the listener.
 */
public class SelectFaceHelper {
	private static Logger logger = LoggerFactory.getLogger(SelectFaceHelper.class);

	/**
	 * With 35 codes plus the delete cell there are 36 cells, so 6 rows, with the delete key alone
	 * at the start of the last one.
	 */
	private static final int COLUMNS = 7;

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	private final Context context;
	private OnFaceOprateListener listener;

	public SelectFaceHelper(Context context, View toolView) {
		this.context = context;
		// A container that is not a ViewGroup gets no grid, so this helper never calls the
		// listener.
		if (!(toolView instanceof ViewGroup)) {
			logger.warn("toolView is not a ViewGroup, so no face panel : {}", toolView);
			return;
		}
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new FaceAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener == null) {
					return;
				}
				// Position SMILES.length, which is 35, is the extra delete cell added by
				// FaceAdapter.getCount.
				if (position == ChatMessageSmileHelper.SMILES.length) {
					listener.onFaceDeleted();
				} else {
					listener.onFaceSelected(makeFace(position));
				}
			}
		});
		((ViewGroup) toolView).addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setFaceOperateListener(OnFaceOprateListener listener) {
		this.listener = listener;
	}

	private SpannableString makeFace(int index) {
		String code = ChatMessageSmileHelper.SMILES[index];
		// The span covers the whole code, so the inserted text still holds the code characters;
		// without a drawable the plain code is returned.
		SpannableString face = new SpannableString(code);
		ImageSpan span = ChatMessageSmileHelper.getSmileSpan(context, index);
		if (span != null) {
			face.setSpan(span, 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return face;
	}

	/**
	 * Converts dp to pixels for the screen density, e.g. dp(6) is 12 at density 2; any fraction is
	 * cut off.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ChatMessageSmileHelper.SMILES.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < ChatMessageSmileHelper.SMILES.length ? ChatMessageSmileHelper.SMILES[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The delete cell always has a system drawable, so only smiley positions reach the
			// text fallback below, and those index SMILES within range; views are built new on
			// each call and convertView is not reused.
			int drawableId = position == ChatMessageSmileHelper.SMILES.length ? android.R.drawable.ic_input_delete
					: ChatMessageSmileHelper.getSmileDrawableId(context, position);
			if (drawableId != 0) {
				ImageView image = new ImageView(context);
				image.setImageResource(drawableId);
				image.setPadding(dp(6), dp(6), dp(6), dp(6));
				return image;
			}
			TextView text = new TextView(context);
			text.setText(ChatMessageSmileHelper.SMILES[position]);
			text.setGravity(Gravity.CENTER);
			text.setPadding(dp(4), dp(8), dp(4), dp(8));
			return text;
		}
	}
}
