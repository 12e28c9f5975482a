package com.solnorel.android.nightclub.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.solnorel.android.nightclub.helper.ChatMessageSmileHelper;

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
	 * The message text of shown text. Every smiley span covers its own code, so the text itself is
	 * the message.
	 */
	public static String convertToMsg(CharSequence cs, Context mContext) {
		return TextUtils.isEmpty(cs) ? "" : cs.toString();
	}
}
