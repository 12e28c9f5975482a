package com.solnorel.android.nightclub.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * The chat smileys: codes such as [):] in the text, shown as the drawables ee_1 to ee_35.
 */
public class ChatMessageSmileHelper {

	/**
	 * The codes in drawable order: SMILES[i] is drawable ee_(i + 1).
	 */
	public static final String[] SMILES = { "[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]",
			"[:$]", "[:(]", "[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]", "[<o)]", "[|-)]", "[*-)]",
			"[:-#]", "[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]", "[(S)]", "[(*)]", "[(#)]", "[(R)]", "[(})]",
			"[({)]", "[(k)]", "[(F)]", "[(W)]", "[(D)]" };

	/**
	 * The drawable of SMILES[index], or 0 when the app has none.
	 */
	public static int getSmileDrawableId(Context ctx, int index) {
		return ctx.getResources().getIdentifier("ee_" + (index + 1), "drawable", ctx.getPackageName());
	}

	/**
	 * A span that shows the smiley's picture over its code; getSource gives the code back.
	 */
	public static ImageSpan getSmileSpan(Context ctx, int index) {
		int drawableId = getSmileDrawableId(ctx, index);
		if (drawableId == 0) {
			return null;
		}
		Drawable drawable = ctx.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return new ImageSpan(drawable, SMILES[index]);
	}

	/**
	 * Covers every smiley code of the text with its picture.
	 */
	public static Spannable addSmiles(Context ctx, Spannable spannable) {
		String text = spannable.toString();
		for (int i = 0; i < SMILES.length; i++) {
			int start = text.indexOf(SMILES[i]);
			while (start >= 0) {
				int end = start + SMILES[i].length();
				ImageSpan span = getSmileSpan(ctx, i);
				if (span == null) {
					break;
				}
				spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(SMILES[i], end);
			}
		}
		return spannable;
	}

	public static Spannable getSmiledText(Context ctx, String text) {
		return addSmiles(ctx, new SpannableString(text == null ? "" : text));
	}
}
