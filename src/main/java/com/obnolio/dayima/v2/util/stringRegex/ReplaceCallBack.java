/*
 * Callback that supplies replacement text for one regex match group.
 */
package com.obnolio.dayima.v2.util.stringRegex;

import java.util.regex.Matcher;

public interface ReplaceCallBack {
	/**
	 * 根据group及内容返回要替换的内容
	 */
	public String replace(String value, int groupIndex, Matcher m);
}
