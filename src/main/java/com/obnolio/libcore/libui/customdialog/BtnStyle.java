/*
 * getBtnText and setBtnText read and write ButtonStyle's text.
 */
package com.obnolio.libcore.libui.customdialog;

import com.obnolio.libcore.libui.dialog.ButtonStyle;

/**
 * 对话框按钮的文字与颜色（ButtonStyle的另一套方法名）
 */
public class BtnStyle extends ButtonStyle {

	public String getBtnText() {
		return getText();
	}

	public void setBtnText(String text) {
		setText(text);
	}
}
