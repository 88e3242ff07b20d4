/*
 * Helpers for topic views. One sets a view's width and height. The other rebuilds the link spans
 * in a piece of text so that each link opens through MyURLSpan and is drawn with a NoUnderlineSpan
 * and a fixed opaque colour.
 */
package com.obnolio.dayima.v2.activity.topic.logic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TopicLogic {

/**
 * When params already exist, only their width and height fields are changed and setLayoutParams is
 * not called again. When none exist, RelativeLayout params are created.
 */
public static void setViewLayoutParams(View view, int wigth, int height) {
    ViewGroup.LayoutParams lps = view.getLayoutParams();
    if (lps == null) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wigth, height);
        view.setLayoutParams(lp);
    } else {
        lps.width = wigth;
        lps.height = height;
    }
}

/**
 * Returns null when text is not Spannable, so callers must handle null. Otherwise it returns a
 * copy of the text with new spans over each original link range.
 */
public static SpannableStringBuilder DealWithExtensibleLink(CharSequence text, Context context) {
    SpannableStringBuilder style = null;
    if (text instanceof Spannable) {
        int end = text.length();
        Spannable sp = (Spannable) text;
        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
        style = new SpannableStringBuilder(text);
        // clearSpans removes every span from the copy, including styling unrelated to links, so
        // only the three spans added per link remain. Link positions are read from sp, the
        // untouched original.
        style.clearSpans();// should clear old spans
        for (URLSpan url : urls) {
            MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
            // EXCLUSIVE_INCLUSIVE lets the click span grow over text inserted at the link's end,
            // while the colour and NoUnderlineSpan use EXCLUSIVE_EXCLUSIVE and keep their range.
            style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new NoUnderlineSpan(url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置文字的颜色
            style.setSpan(new ForegroundColorSpan(0xFF3CD3DB), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    return style;
}

}
