package com.obnolio.libcore.util.strings;

import com.obnolio.libcore.util.text.StringUtils;

/**
 * 字符串工具，与StringUtils为同一个类（另一个名字）
 */
public class StringsUtils extends StringUtils {
}
