/*
 * Two static helpers for topic views. One sets a view's width and height. The other rebuilds text
 * so that each URL link opens through WebLinkSpan, without an underline and in a fixed colour.
 */
package com.obnolio.dayima.v2.activity.topic.logic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SpanHelper {
	/**
	 * A view with no layout params gets new RelativeLayout params. Otherwise its existing params
	 * are edited in place.
	 */
	public static void setViewSize(View webView, int webviewWidth, int webviewHeight) {
		ViewGroup.LayoutParams lp = webView.getLayoutParams();
		if (lp == null) {
			webView.setLayoutParams(new RelativeLayout.LayoutParams(webviewWidth, webviewHeight));
		} else {
			lp.width = webviewWidth;
			lp.height = webviewHeight;
		}
	}

	public static SpannableStringBuilder replaceUrlSpans(CharSequence text, Context mContext) {
		SpannableStringBuilder ssb = null;
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) text;
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			ssb = new SpannableStringBuilder(text);
			// All spans are dropped here, the URLSpans included, so the loop reads link ranges
			// from sp rather than ssb. Input that is not Spannable skips this block and gets null.
			ssb.clearSpans();// should clear old spans

			for (URLSpan urlSpan : urls) {
				// 指定点击范围和点击响应
				ssb.setSpan(new WebLinkSpan(urlSpan.getURL(), mContext), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				// 指定点击范围以去掉链接的下划线
				ssb.setSpan(new NoUnderlineSpan(urlSpan.getURL()), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// 指定点击范围和链接颜色
				ssb.setSpan(new ForegroundColorSpan(0xff3cd3db), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
}
