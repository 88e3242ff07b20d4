package com.obnolio.libcore.util.markup;

import java.util.HashMap;
import java.util.Map;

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
			html = html.replaceAll(entry.getKey().toString(), entry.getValue().toString());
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
