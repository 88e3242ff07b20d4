/*
 * Inflates a layout with no parent and adds offset to its existing top padding, keeping the other
 * sides; getView returns that one view.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 页面的内容视图，从布局生成，顶部留出 offset 像素
 */
public class ExHeaderView {

	private View view;

	public ExHeaderView(Context context, int layoutResId, int offset) {
		view = LayoutInflater.from(context).inflate(layoutResId, null);
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset, view.getPaddingRight(), view.getPaddingBottom());
	}

	public View getView() {
		return view;
	}
}
