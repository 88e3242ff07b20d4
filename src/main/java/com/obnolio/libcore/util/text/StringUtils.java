package com.obnolio.libcore.util.text;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtils {

    public static boolean isNotEmpty(CharSequence value) {
        return (value != null && value.length() > 0);
    }

    public static boolean isNotEmpty(String value) {
        return isNotEmpty((CharSequence) value);
    }

    public static String trimWhitespace(String text) {
        if (isNotEmpty(text)) {
            StringBuilder buf = new StringBuilder(text);
            while (buf.length() > 0 && Character.isWhitespace(buf.charAt(0))) {
                buf.deleteCharAt(0);
            }
            while (buf.length() > 0 && Character.isWhitespace(buf.charAt(buf.length() - 1))) {
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();
        }
        return text;
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {

        if (str == null || prefix == null) {
            return false;
        }
        if (str.startsWith(prefix)) {
            return true;
        }
        if (str.length() < prefix.length()) {
            return false;
        }
        return str.substring(0, prefix.length()).toLowerCase().equals(prefix.toLowerCase());
    }

    public static boolean endsWithIgnoreCase(String str, String suffix) {

        if (str == null || suffix == null) {
            return false;
        }
        if (str.endsWith(suffix)) {
            return true;
        }
        if (str.length() < suffix.length()) {
            return false;
        }

        return str.substring(str.length() - suffix.length()).toLowerCase().equals(suffix.toLowerCase());
    }

    public static int countOccurrences(String str, String sub) {

        if (str == null || sub == null || str.length() == 0 || sub.length() == 0) {
            return 0;
        }
        int count = 0;
        int pos = 0;
        int idx;
        while ((idx = str.indexOf(sub, pos)) != -1) {
            ++count;
            pos = idx + sub.length();
        }
        return count;
    }

    /**
     * Replace all occurrences of a substring within a string with another string.
     * 
     * @param inString the String to examine
     * @param oldPattern the old substring to replace
     * @param newPattern the new substring to use instead of the old ones
     * @return a String with the replacements made, or the original String if an argument is empty or null
     */
    public static String replaceAll(String inString, String oldPattern, String newPattern) {

        if (!isNotEmpty(inString) || !isNotEmpty(oldPattern) || newPattern == null) {
            return inString;
        }

        StringBuilder sbuf = new StringBuilder();
        // output StringBuilder we'll build up
        int pos = 0;
        // our position in the old string
        int index = inString.indexOf(oldPattern);
        // the index of an occurrence we've found, or -1
        int patLen = oldPattern.length();
        while (index >= 0) {
            sbuf.append(inString.substring(pos, index));
            sbuf.append(newPattern);
            pos = index + patLen;
            index = inString.indexOf(oldPattern, pos);
        }

        // remember to append any characters to the right of a match
        sbuf.append(inString.substring(pos));

        return sbuf.toString();
    }

    public static String delete(String inString, String pattern) {
        return replaceAll(inString, pattern, "");
    }

    /**
     * Returns the part of the name after the last '.'.
     */
    public static String getSimpleName(String fullClassName) {

        return substringAfterLast(fullClassName, '.');
    }

    /**
     * Gets the substring after the last occurrence of a separator, or the whole string if the separator is not found.
     * The separator is not returned.
     */
    public static String substringAfterLast(String str, char separator) {

        return str.substring(str.lastIndexOf(separator) + 1);
    }

    public static String getFileExtension(String fileUrl) {

        String extName;

        if (fileUrl != null) {
            // only a '.' after the last '/' starts an extension
            String tmp = fileUrl;
            extName = null;
            int p = tmp.lastIndexOf('.');
            if (p != -1 && tmp.lastIndexOf("/") <= p) {
                extName = tmp.substring(p + 1);
            }
        } else {
            extName = null;
        }

        return extName;
    }

    /**
     * Is null safe.
     *
     * @return true if s is null or empty, false otherwise.
     */
    public static boolean isEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Opposite of {@link #isEmpty(CharSequence)}
     * 
     * @return false if s is null or empty, true otherwise.
     */
    public static boolean isNotEmpty2(final CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Is null safe.
     *
     * @param str String to trim. String may be null.
     * @return Trimmed String or null.
     */
    public static String trimToNull(final String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Is null safe.
     *
     * @return true if s1 equals to s2. false otherwise.
     */
    public static boolean equalsSafe(final CharSequence s1, final CharSequence s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /**
     * Is null safe.
     *
     * @return -1 if s or searchStr is null, indexOf otherwise.
     */
    public static int indexOfSafe(final CharSequence s, final CharSequence searchStr, final int startPos) {
        return (s == null || searchStr == null) ? -1 : s.toString().indexOf(searchStr.toString(), startPos);
    }

    /**
     * Notice that the default not safe {@link String#substring(int, int)} method will throw an IndexOutOfBoundsException when index > str.length(). Also, when index equals to -1, the default method
     * may throw exception. While this method won't, instead, it will return an empty string ("").
     */
    public static String truncate(String str, final int index) {
        if (str == null) {
            return null;
        } else if (index < 0) {
            return "";
        } else if (str.length() > index) {
            str = str.substring(0, index);
        }

        return str;
    }

    /**
     * Counts the no. of non-overlapping occurrences of <code>s</code> in <code>str</code>.
     *
     * @return the no. of non-overlapping occurrences of <code>s</code> in <code>str</code>.
     */
    public static int countMatches(final CharSequence str, final CharSequence s) {
        if (isEmpty(str) || isEmpty(s)) {
            return 0;
        }

        int count = 0;
        int index = 0;

        while ((index = indexOfSafe(str, s, index)) != -1) {
            count++;
            index += s.length();
        }

        return count;
    }

    /**
     * Abbreviates a String, starting from its beginning.
     * If maxWidth is less than 4, throws an IllegalArgumentException.
     */
    public static String abbreviate(final String str, final int maxWidth) {
        return abbreviate(str, 0, maxWidth);
    }

    /**
     * Works like <code>abbreviate(String, int)</code>, but allows you to specify a "left edge" offset.
     * If maxWidth is less than 4, or less than 7 with an offset above 4, throws an IllegalArgumentException.
     */
    public static String abbreviate(String str, int offset, final int maxWidth) {
        if (str == null) {
            return null;
        }

        if (maxWidth < 4) {
            throw new IllegalArgumentException("Minimum abbreviation width is 4");
        }

        if (str.length() <= maxWidth) {
            return str;
        }

        final String ellipses = "...";

        if (offset > str.length()) {
            offset = str.length();
        }

        if (str.length() - offset < maxWidth - 3) {
            offset = str.length() - (maxWidth - 3);
        }

        if (offset <= 4) {
            str = str.substring(0, maxWidth - 3) + ellipses;
        } else if (maxWidth < 7) {
            throw new IllegalArgumentException("Minimum abbreviation width with offset is 7");

        } else if (offset + maxWidth - 3 < str.length()) {
            str = ellipses + abbreviate(str.substring(offset), maxWidth - 3);

        } else {
            str = ellipses + str.substring(str.length() - (maxWidth - 3));
        }

        return str;
    }

    /**
     * 文本中是否有匹配项
     */
    public static boolean hasMatch(String t) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(t);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 按width截断字符串，非ASCII字符按两个宽度计算，超出时以"..."结尾
     */
    public static String truncateByWidth(String src, int width) {
        if (!TextUtils.isEmpty(src)) {
            int count = 0;
            int pos = 0;
            for (int i = 0; i < src.length(); ++i) {
                char c = src.charAt(i);
                if (c < 0x80) {
                    ++count;
                } else {
                    count += 2;
                }
                if (width == count
                        || (c >= 0x80 && width + 1 == count))
                    pos = i;
            }
            if (count > width) {
                return src.substring(0, pos) + "...";
            }
        }
        return src;
    }

    /**
     * 判断字符串是否在宽度限制之内
     */
    public static boolean fitsWidth(String src, int width) {
        if (TextUtils.isEmpty(src)) {
            return true;
        }
        int count = 0;
        for (int i = 0; i < src.length(); ++i) {
            char c = src.charAt(i);
            if (c < 0x80) {
                ++count;
            } else {
                count += 2;
            }
        }
        if (count > width) {
            return false;
        }
        return true;
    }

    /* 以下为同一组工具的另一组方法名 */
    public static boolean isEqual(String s1, String s2) {
        return equalsSafe(s1, s2);
    }

    public static boolean equals(String s1, String s2) {
        return equalsSafe(s1, s2);
    }

    public static String trim(String text) {
        return trimWhitespace(text);
    }

    public static String replace(String inString, String oldPattern, String newPattern) {
        return replaceAll(inString, oldPattern, newPattern);
    }

    public static int countOccurrencesOf(String str, String sub) {
        return countOccurrences(str, sub);
    }

    /**
     * 最后一个'.'之后的部分
     */
    public static String unqualify(String name) {
        return getSimpleName(name);
    }

    public static String getFilenameExtension(String path) {
        return getFileExtension(path);
    }

    public static String left(String str, int len) {
        return truncate(str, len);
    }

    public static String handleText(String src, int width) {
        return truncateByWidth(src, width);
    }

    /**
     * 文本中是否含有汉字
     */
    public static boolean isContainChinese(String str) {
        return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    public static boolean hasText(String str) {
        return isNotEmpty(trimToNull(str));
    }

    public static boolean isNotBlank(CharSequence str) {
        return str != null && str.toString().trim().length() > 0;
    }

    public static String getSuffix(String path) {
        return getFileExtension(path);
    }
}
