/*
 * Bean for one emoji cell; folder, name and text stay null until their setters are called, and
 * values are stored unchecked.
 */
package com.obnolio.dayima.v2.util.exview.action;

/**
 * 表情：图片为 folder.name，text 为表情的文字说明（空白格三者均为空）
 */
public class EmojiItem {
	private String folder;
	private String name;
	private String text;

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
