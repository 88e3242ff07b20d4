/*
 * Turns smiley tokens inside chat text into inline pictures. isSmile checks whether a whole string
 * is one token with a number from 1 to 35. parseSmiles wraps the text in a Spannable, finds every
 * token and covers each one with an ImageSpan of the matching drawable. getSmiledText and
 * toSpannable both just call parseSmiles.
 */
package com.obnolio.ubaby.utils.imageutil;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat smileys: each face ee_N of the emoji panel is written in text as its token "[ee_N]"
 * (the value of the field named after the face) and drawn with the drawable ee_N.
 */
public class SmileUtils {
	public static final String ee_1 = "[ee_1]";
	public static final String ee_2 = "[ee_2]";
	public static final String ee_3 = "[ee_3]";
	public static final String ee_4 = "[ee_4]";
	public static final String ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]";
	public static final String ee_7 = "[ee_7]";
	public static final String ee_8 = "[ee_8]";
	public static final String ee_9 = "[ee_9]";
	public static final String ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]";
	public static final String ee_12 = "[ee_12]";
	public static final String ee_13 = "[ee_13]";
	public static final String ee_14 = "[ee_14]";
	public static final String ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]";
	public static final String ee_17 = "[ee_17]";
	public static final String ee_18 = "[ee_18]";
	public static final String ee_19 = "[ee_19]";
	public static final String ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]";
	public static final String ee_22 = "[ee_22]";
	public static final String ee_23 = "[ee_23]";
	public static final String ee_24 = "[ee_24]";
	public static final String ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]";
	public static final String ee_27 = "[ee_27]";
	public static final String ee_28 = "[ee_28]";
	public static final String ee_29 = "[ee_29]";
	public static final String ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]";
	public static final String ee_32 = "[ee_32]";
	public static final String ee_33 = "[ee_33]";
	public static final String ee_34 = "[ee_34]";
	public static final String ee_35 = "[ee_35]";

	/**
	 * Matches "[ee_", one or more digits, then "]". The digits are group 1, so "[ee_12]" gives
	 * "12".
	 */
	private static final Pattern TOKEN = Pattern.compile("\\[ee_(\\d+)\\]");
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/** True for exactly one smiley token. */
	public static boolean isSmile(String text) {
		Matcher m = TOKEN.matcher(text);
		// matches() needs the whole string to be the token, so "x[ee_3]" is false. A number
		// outside 1..35, such as "[ee_36]", is also false.
		return m.matches() && Integer.parseInt(m.group(1)) >= 1 && Integer.parseInt(m.group(1)) <= 35;
	}

	/** The text with every smiley token shown as its picture. */
	public static Spannable parseSmiles(Context context, CharSequence text) {
		// A null text becomes an empty Spannable instead of failing.
		Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
		Matcher m = TOKEN.matcher(spannable);
		while (m.find()) {
			// The drawable is looked up by name at run time, so the 1..35 range is not checked
			// here. Any token whose drawable ee_N exists gets a picture.
			int resId = context.getResources().getIdentifier("ee_" + m.group(1), "drawable", context.getPackageName());
			// getIdentifier returns 0 when no such drawable exists, and that token stays as plain
			// text.
			if (resId != 0) {
				// EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the token out of the
				// picture span.
				spannable.setSpan(new ImageSpan(context, resId), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return parseSmiles(context, text);
	}

	public static Spannable toSpannable(Context context, CharSequence text) {
		return parseSmiles(context, text);
	}
}
