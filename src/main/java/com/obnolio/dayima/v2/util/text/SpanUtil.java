/*
 * Helpers that attach Android text spans: a color or absolute size over a range of a given
 * spannable string, or an image appended to a TextView.
 */
package com.obnolio.dayima.v2.util.text;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class SpanUtil {

	// 给字符串中添加字体颜色.
	public static SpannableString addForeColorSpan(SpannableString spanString,
			int color, int begin, int end) {
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		spanString.setSpan(colorSpan, begin, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	// 给字符串中的添加字体大小
	public static SpannableString addFontSpan(SpannableString spanString,
			int size, int begin, int end) {
		AbsoluteSizeSpan fontSpan = new AbsoluteSizeSpan(size);
		spanString.setSpan(fontSpan, begin, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	public static void addImageSpan(TextView text, Drawable drawable) {
		// Sizes the drawable to its intrinsic dimensions, because ImageSpan draws within the
		// drawable's bounds.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		SpannableString spannable = new SpannableString(
				text.getText().toString() + "[smile]");
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// The span covers only the appended placeholder, from the old length to that plus seven,
		// so the image shows in its place.
		spannable.setSpan(span, text.getText().length(), text.getText()
				.length() + "[smile]".length(),
				SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		text.setText(spannable);
	}

	public void eg() {
		SpannableString spanString = new SpannableString("字符串值");
		// Colors and enlarges characters 2 and 3, since the end index 4 is exclusive.
		addForeColorSpan(spanString, Color.BLUE, 2, 4);
		addFontSpan(spanString, 24, 2, 4);
	}
}
