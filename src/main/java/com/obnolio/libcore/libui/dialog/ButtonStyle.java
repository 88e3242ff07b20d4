/*
 * Plain holder for a dialog button's label and color. The color starts at 0 because int fields
 * default to zero.
 */
package com.obnolio.libcore.libui.dialog;

/**
 * 对话框按钮的文字与文字颜色，颜色为0时不改变
 */
public class ButtonStyle {
	private String text;
	private int textColor;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
