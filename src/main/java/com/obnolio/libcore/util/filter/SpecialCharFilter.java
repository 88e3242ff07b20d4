/*
 * Prepares text for HTML display: "\n" becomes "<br/>", other control characters except tab are
 * dropped, and null gives "".
 */
package com.obnolio.libcore.util.filter;

/**
 * 去掉不能显示的控制字符，换行转为HTML换行
 */
public class SpecialCharFilter {

	public static String filter(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				sb.append("<br/>");
			} else if (!Character.isISOControl(c) || c == '\t') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
