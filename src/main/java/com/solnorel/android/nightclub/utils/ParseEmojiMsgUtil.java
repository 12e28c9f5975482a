package com.solnorel.android.nightclub.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.solnorel.android.nightclub.helper.ChatMessageSmileHelper;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Converts between message text, where smileys are codes such as [:D], and the text shown, where
 * the codes carry picture spans.
 */
public class ParseEmojiMsgUtil {

	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		ChatMessageSmileHelper.addSmiles(context, spannable);
		return spannable;
	}

	/**
	 * The message text of shown text: every picture span becomes its code again.
	 */
	public static String convertToMsg(CharSequence cs, Context mContext) {
		if (TextUtils.isEmpty(cs)) {
			return "";
		}
		if (!(cs instanceof Spanned)) {
			return cs.toString();
		}
		final Spanned spanned = (Spanned) cs;
		StringBuilder builder = new StringBuilder(cs.toString());
		ImageSpan[] spans = spanned.getSpans(0, cs.length(), ImageSpan.class);
		// From the last span back, so that earlier offsets stay valid.
		Arrays.sort(spans, new Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				return spanned.getSpanStart(b) - spanned.getSpanStart(a);
			}
		});
		for (ImageSpan span : spans) {
			if (span.getSource() != null) {
				builder.replace(spanned.getSpanStart(span), spanned.getSpanEnd(span), span.getSource());
			}
		}
		return builder.toString();
	}
}
