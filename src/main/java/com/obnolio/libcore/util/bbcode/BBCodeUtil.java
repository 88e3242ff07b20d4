/*
 * Converts text marked with double-bracket bbcode tags ([[b]], [[color=...]], [[url=...]]) into
 * HTML, or strips those tags to get plain text. bbcode and parse escape HTML first, then rewrite
 * tags by regex, handle url tags one match at a time, and finally delete any [[...]] tag still
 * left. The unbbcode overloads skip escaping and replace each tag with its inner text.
 */
package com.obnolio.libcore.util.bbcode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 转换bb代码
 */
public class BBCodeUtil {
	
	/**
	 * 把粗体、颜色和网址标签转换为HTML，去除其余bb标签
	 * 
	 * @param text
	 * @return
	 */
	public static String bbcode(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		// Escaping runs before any tag is rewritten, so markup in user text stays literal and only
		// the generated tags become real HTML; brackets pass through unchanged, so tag matching
		// still works.
		String result = escapeHtml(text);
		HashMap<String, String> mMaps = new HashMap<String, String>();
		// The '.' in these reluctant patterns does not match a newline, so a tag pair split across
		// lines is not converted and is later removed by the final strip.
		mMaps.put("\\[\\[b\\]\\](.+?)\\[\\[/b\\]\\]", "<strong>$1</strong>");
		mMaps.put("\\[\\[color=(.+?)\\]\\](.+?)\\[\\[/color\\]\\]",
				"<font color ='$1'>$2</font>");
		
		// HashMap iteration order is unspecified, but bold and color patterns match different
		// tags, so nested bold and color convert either way.
		Iterator<Entry<String, String>> iterator = mMaps.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<?, ?> entry = iterator.next();
			result = result.replaceAll(entry.getKey().toString(),
					entry.getValue().toString());
		}
		// Url tags are rewritten one match at a time instead of with replaceAll, so each href can
		// be checked before a link is built.
		Matcher matcher = Pattern.compile("\\[\\[url=(.+?)\\]\\](.+?)\\[\\[/url\\]\\]").matcher(result);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String href = matcher.group(1);
			String label = matcher.group(2);
			// href is already HTML-escaped, so a quote inside it appears as &#39; in the
			// attribute. For script schemes the link is dropped and only the label is kept.
			String replacement = isScriptUrl(href) ? label
					: "<a href='" + href + "'>" + label + "</a>";
			// Label and href may contain '$' or '\', which appendReplacement would read as group
			// references or escapes without quoting.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		result = sb.toString();
		// Removes every leftover [[...]] tag, such as unknown, unmatched or unclosed ones; the
		// closing tags of converted pairs were already consumed.
		return result.replaceAll("\\[\\[[^\\]]+\\]\\]", "");
	}

	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isScriptUrl(String href) {
		// Whitespace and control characters are removed before lowercasing, so "Java Script:x"
		// becomes "javascript:x" and is matched.
		String scheme = href.replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase(Locale.US);
		return scheme.startsWith("javascript:") || scheme.startsWith("vbscript:")
				|| scheme.startsWith("data:");
	}

	/**
	 * 去除掉所有bb标签，网址标签只保留其中的文字
	 * 
	 * @param text
	 * @return
	 */
	public static String unbbcode(String text) {
		return unbbcode(text, false);
	}
	
	/**
	 * 去除掉所有bb标签，isAll为true时粗体和颜色标签也按规则替换为其中的文字
	 * 
	 * @param text
	 * @param isAll
	 * @return
	 */
	public static String unbbcode(String text, boolean isAll) {
		if (text == null || text.length() == 0) {
			return "";
		} else {
			String result = text;
			HashMap<String, String> mMaps = new HashMap<String, String>();
			if (isAll) {
				mMaps.put("\\[\\[b\\]\\](.+?)\\[\\[/b\\]\\]", "$1");
				mMaps.put("\\[\\[color=(.+?)\\]\\](.+?)\\[\\[/color\\]\\]", "$2");
			}
			// The url tag is always reduced to its label, whatever isAll is; unlike bbcode, the
			// text here is not HTML-escaped.
			mMaps.put("\\[\\[url=(.+?)\\]\\](.+?)\\[\\[/url\\]\\]", "$2");
			
			Iterator<Entry<String, String>> iterator = mMaps.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<?, ?> entry = iterator.next();
				result = result.replaceAll(entry.getKey().toString(),
						entry.getValue().toString());
			}
			return result.replaceAll("\\[\\[[^\\]]+\\]\\]", "");
		}
	}

	/**
	 * Same result as bbcode.
	 */
	public static String parse(String text) {
		return bbcode(text);
	}
}
