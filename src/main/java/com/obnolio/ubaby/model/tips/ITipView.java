/*
 * Declares what a displayable tip exposes: its category as both an int and a string, its text in
 * plain, raw and Spannable form, and a set of keywords.
 */
package com.obnolio.ubaby.model.tips;

import android.text.Spannable;

import com.obnolio.ubaby.model.IViewAble;

import java.util.Set;

/**
 * 该接口继承自{@link IViewAble}接口
 * 该接口用于划分出部分{@link IViewAble}使用 */
public interface ITipView extends IViewAble {

	public int getCategory();
	
	public String getCategoryStr();
	
	public String getTextContent();
	
	/**
	 * 获取未加样式的文本内容
	 */
	public String getRawContent();
	
	/**
	 * 获取最终显示到界面上的内容
	 */
	public Spannable getStyledContent();
	
	public Set<String> getKeywords();
}
