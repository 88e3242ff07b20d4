/*
 * Removes the underline from the text it covers and stores a URL string that other code can read
 * back.
 */
package com.obnolio.dayima.v2.activity.topic.logic;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 去掉链接的下划线；只改变绘制，不处理点击
 */
public class NoUnderlineSpan extends CharacterStyle {

	private final String url;

	public NoUnderlineSpan(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Only the underline flag changes; color and other paint settings are left as they are.
		ds.setUnderlineText(false);
	}
}
