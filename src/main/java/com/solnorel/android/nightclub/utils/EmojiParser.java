/*
 * Turns emoji code points in a string into markup, and bracketed codes back into emoji. parseEmoji
 * and convertEmoji walk the text one code point at a time. At each position they look up the pair
 * starting there in convertMap before the single code point, and replace a match with a tag
 * holding the mapped name or with one fixed placeholder. ChangeString replaces bracketed text
 * codes with emoji characters, and addFace covers a whole string with one image span. Instances
 * come from one lazily created object, so both maps are shared by every caller.
 */
package com.solnorel.android.nightclub.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiParser {

	private static EmojiParser mParser;
	/**
	 * Keys hold one or two code points; List equality compares elements, so a freshly built
	 * ArrayList with the same values finds the entry.
	 */
	private HashMap<List<Integer>, String> convertMap = new HashMap<List<Integer>, String>();
	/**
	 * getEmoMap hands out this map itself, so changes a caller makes are visible to every other
	 * user of the instance.
	 */
	private HashMap<String, ArrayList<String>> emoMap = new HashMap<String, ArrayList<String>>();
	private static final String TAG = EmojiParser.class.getSimpleName();

	private EmojiParser(Context mContext) {
	}

	/**
	 * Only the first call's argument matters; the Context is not stored, and later calls return
	 * the same object.
	 */
	public static EmojiParser getInstance(Context mContext) {
		if (mParser == null) {
			mParser = new EmojiParser(mContext);
		}
		return mParser;
	}

	public HashMap<String, ArrayList<String>> getEmoMap() {
		return this.emoMap;
	}

	/**
	 * Null or empty input gives an empty string. With the pair [p0, p1] mapped to x, input p0 p1
	 * p2 yields [e]x[/e] followed by p2 itself, or by p2's own tag if p2 alone is mapped. A key
	 * present with a null value drops its code points and writes nothing.
	 */
	public String parseEmoji(String str) {
		String result = "";
		if (str != null && str.length() > 0) {
			StringBuilder builder = new StringBuilder();
			int[] unicode = toCodePointArray(str);
			for (int index = 0; index < unicode.length; index++) {
				List<Integer> emojiKey = new ArrayList<Integer>();
				if (index + 1 < unicode.length) {
					emojiKey.add(unicode[index]);
					emojiKey.add(unicode[index + 1]);
					if (convertMap.containsKey(emojiKey)) {
						String emoji = convertMap.get(emojiKey); 
						if (emoji != null) {
							builder.append("[e]" + emoji + "[/e]");
						}
						// Skips the second code point of the matched pair.
						index++;
						continue;
					}
				}
				emojiKey.clear();
				emojiKey.add(unicode[index]);
				if (convertMap.containsKey(emojiKey)) {
					String emoji = convertMap.get(emojiKey);
					if (emoji != null) {
						builder.append("[e]" + emoji + "[/e]");
					}
				} else {
					// toChars writes one char, or two for a code point outside the Basic
					// Multilingual Plane, so unmatched text is copied unchanged.
					builder.append(Character.toChars(unicode[index]));
				}
			}
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Splits the string into code points, merging each surrogate pair into one int. For example, a
	 * letter followed by one supplementary character is three chars but two entries.
	 */
	private int[] toCodePointArray(String str) {
		char[] chars = str.toCharArray();
		int len = chars.length;
		int[] unicode = new int[Character.codePointCount(chars, 0, len)];
		for (int i = 0, j = 0; i < len; j++) {
			int cp = Character.codePointAt(chars, i);
			unicode[j] = cp;
			i += Character.charCount(cp);
		}
		return unicode;
	}

	/**
	 * Same walk and null/empty handling as parseEmoji, but every emoji match becomes the same
	 * placeholder, so which emoji it was is lost.
	 */
	public String convertEmoji(String str) {
		String result = "";
		if (str != null && str.length() > 0) {
			StringBuilder builder = new StringBuilder();
			int[] unicode = toCodePointArray(str);
			for (int index = 0; index < unicode.length; index++) {
				List<Integer> emojiKey = new ArrayList<Integer>();
				if (index + 1 < unicode.length) {
					emojiKey.add(unicode[index]);
					emojiKey.add(unicode[index + 1]);
					if (convertMap.containsKey(emojiKey)) {
						String emoji = convertMap.get(emojiKey); 
						if (emoji != null) {
							builder.append("[表情]");
						}
						index++;
						continue;
					}
				}
				emojiKey.clear();
				emojiKey.add(unicode[index]);
				if (convertMap.containsKey(emojiKey)) {
					String emoji = convertMap.get(emojiKey);
					if (emoji != null) {
						builder.append("[表情]");
					}
				} else {
					builder.append(Character.toChars(unicode[index]));
				}
			}
			result = builder.toString();
		}
		return result;
	}

	public SpannableString addFace(Context context, int imgId, String spannableString) {
		SpannableString spannable = null;
		// Returns null rather than an empty span for null or empty text.
		if (TextUtils.isEmpty(spannableString)) {
			return null;
		} else {
			Drawable drawable = context.getResources().getDrawable(imgId); // 得到drawable对象
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(drawable, spannableString);// 用一个ImageSpan来包装图片
			spannable = new SpannableString(spannableString);

			spannable.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 用ImageSpan覆盖整段文字
		}
		return spannable;
	}

	// 把方括号里的表情代码替换成对应的 emoji 字符
	public static String ChangeString(String unicode) {
		// Each pattern is a regex, so the brackets and symbols are escaped. No replacement
		// contains a bracket, so no later pattern can match what an earlier one inserted, and the
		// order of the calls does not change the result. A null argument throws
		// NullPointerException.
		unicode = unicode.replaceAll("\\[\\)\\:\\]", "\uD83D\uDE0A"); // [):]
		unicode = unicode.replaceAll("\\[\\:D\\]", "\uD83D\uDE03"); // [:D]
		unicode = unicode.replaceAll("\\[;\\)\\]", "\uD83D\uDE09"); // [;)]
		unicode = unicode.replaceAll("\\[:-o\\]", "\uD83D\uDE2E"); // [:-o]
		unicode = unicode.replaceAll("\\[\\:p\\]", "\uD83D\uDE0B"); // [:p]
		unicode = unicode.replaceAll("\\[\\(H\\)\\]", "\uD83D\uDE0E"); // [(H)]
		unicode = unicode.replaceAll("\\[\\:@\\]", "\uD83D\uDE21"); // [:@]
		unicode = unicode.replaceAll("\\[\\:s\\]", "\uD83D\uDE16");// [:s]
		unicode = unicode.replaceAll("\\[\\:\\$\\]", "\uD83D\uDE33");// [:$]
		unicode = unicode.replaceAll("\\[\\:\\(\\]", "\uD83D\uDE1E");// [:(]
		unicode = unicode.replaceAll("\\[\\:'\\(\\]", "\uD83D\uDE2D");// [:'(]
		unicode = unicode.replaceAll("\\[\\:\\|\\]", "\uD83D\uDE10");// [:|]
		unicode = unicode.replaceAll("\\[\\(a\\)\\]", "\uD83D\uDE07");// [(a)]
		unicode = unicode.replaceAll("\\[8o\\|\\]", "\uD83D\uDE2C");// [8o|]
		unicode = unicode.replaceAll("\\[8\\-\\|\\]", "\uD83D\uDE06");// [8-|]
		unicode = unicode.replaceAll("\\[\\+o\\(\\]", "\uD83D\uDE31");// [+o(]
		unicode = unicode.replaceAll("\\[<o\\)\\]", "\uD83C\uDF85");// [<o)]
		unicode = unicode.replaceAll("\\[\\|\\-\\)\\]", "\uD83D\uDE34");// [|-)]
		unicode = unicode.replaceAll("\\[\\*\\-\\)\\]", "\uD83D\uDE15");// [*-)]
		unicode = unicode.replaceAll("\\[\\:\\-#\\]", "\uD83D\uDE37");// [:-#]
		unicode = unicode.replaceAll("\\[\\:\\-\\*\\]", "\uD83D\uDE2F");// [:-*]
		unicode = unicode.replaceAll("\\[\\^o\\)\\]", "\uD83D\uDE0F");// [^o)]
		unicode = unicode.replaceAll("\\[8\\-\\)\\]", "\uD83D\uDE11");// [8-)]
		unicode = unicode.replaceAll("\\[\\(\\|\\)\\]", "\uD83D\uDC96");// [(|)]
		unicode = unicode.replaceAll("\\[\\(u\\)\\]", "\uD83D\uDC94");// [(u)]
		unicode = unicode.replaceAll("\\[\\(S\\)\\]", "\uD83C\uDF19");// [(S)]
		unicode = unicode.replaceAll("\\[\\(\\*\\)\\]", "\uD83C\uDF1F");// [(*)]
		unicode = unicode.replaceAll("\\[\\(#\\)\\]", "\uD83C\uDF1E");// [(#)]
		unicode = unicode.replaceAll("\\[\\(R\\)\\]", "\uD83C\uDF08");// [(R)]
		unicode = unicode.replaceAll("\\[\\(\\}\\)\\]", "\uD83D\uDE0D");// [(})]
		unicode = unicode.replaceAll("\\[\\(\\{\\)\\]", "\uD83D\uDE1A");// [({)]
		unicode = unicode.replaceAll("\\[\\(k\\)\\]", "\uD83D\uDC8B");// [(k)]
		unicode = unicode.replaceAll("\\[\\(F\\)\\]", "\uD83C\uDF39");// [(F)]
		unicode = unicode.replaceAll("\\[\\(W\\)\\]", "\uD83C\uDF42");// [(W)]
		unicode = unicode.replaceAll("\\[\\(D\\)\\]", "\uD83D\uDC4D");// [(D)]
		return unicode;
	}
}
