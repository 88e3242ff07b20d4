/*
 * Plain holder of hint and content text plus two flags.
 */
package com.obnolio.dayima.v2.model;

public class SendTopicBean {
	/**
	 * 提示文字
	 */
	public String hintContent;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 是否显示
	 */
	public boolean isShow = true;
	/**
	 * Defaults to false, while isShow defaults to true.
	 */
	public boolean isAdd;
}
