/*
 * Turns double-bracket color and url tags into HTML, or strips them back to their inner text. Each
 * method fills a HashMap from regex to replacement and runs one pass per entry over the whole
 * string. Each pass's output feeds the next, so the pass order follows HashMap iteration.
 * bbcodeToHtml only forwards to toHtml.
 */
package com.obnolio.libcore.util.markup;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupUtils {

	public static String toHtml(String html) {
		if (html == null || html.length() == 0) {
			return "";
		}
		Map<String, String> formatmap = new HashMap<String, String>();
		formatmap.put("", "<strong>$1</strong>");
		formatmap.put("\\[\\[color=(.+?)\\]\\](.+?)\\[\\[/color\\]\\]", "<font color ='$1'>$2</font>");
		formatmap.put("\\[\\[url=(.+?)\\]\\](.+?)\\[\\[/url\\]\\]", "<a href='$1'>$2</a>");
		for (Map.Entry<String, String> entry : formatmap.entrySet()) {
			Matcher matcher = Pattern.compile(entry.getKey()).matcher(html);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				// A tag's value goes into a quoted attribute escaped; a link to a script keeps only its text.
				String value = matcher.group(1);
				// Whitespace and control characters are removed and case is folded before the
				// scheme check, so " Java\tScript:x" becomes "javascript:x" and is caught.
				String scheme = value.replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase(Locale.US);
				boolean script = scheme.startsWith("javascript:") || scheme.startsWith("vbscript:") || scheme.startsWith("data:");
				// The escaped value is put into the template through quoteReplacement, so a $ or
				// backslash in it is not read as a group reference. $2 is still filled in by
				// appendReplacement.
				matcher.appendReplacement(sb, script ? "$2" : entry.getValue().replace("$1", Matcher.quoteReplacement(TextUtils.htmlEncode(value))));
			}
			// Copies the text after the last match; without it, the rest of the input would be
			// lost.
			matcher.appendTail(sb);
			html = sb.toString();
		}
		return html.replaceAll("", "");
	}

	/**
	 *	去除链接标签，其他标签保持不变
	 */
	public static String stripMarkup(String markup) {
		return stripMarkup(markup, false);
	}

	/**
	 * @param stripColor 是否同时去除颜色等标签
	 */
	public static String stripMarkup(String markup, boolean stripColor) {
		if (markup == null || markup.length() == 0) {
			return "";
		}
		Map<String, String> formatmap = new HashMap<String, String>();

		if (stripColor) {
			formatmap.put("", "$1");
			formatmap.put("\\[\\[color=(.+?)\\]\\](.+?)\\[\\[/color\\]\\]", "$2");
		}
		formatmap.put("\\[\\[url=(.+?)\\]\\](.+?)\\[\\[/url\\]\\]", "$2");
		for (Map.Entry<String, String> entry : formatmap.entrySet()) {
			markup = markup.replaceAll(entry.getKey().toString(), entry.getValue().toString());
		}
		return markup.replaceAll("", "");
	}

	public static String bbcodeToHtml(String text) {
		return toHtml(text);
	}
}
