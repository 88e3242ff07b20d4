/*
 * Subclasses LazyGridView with only the context and attribute-set constructors, both passing
 * straight to the superclass, so all behaviour comes from LazyGridView.
 */
package com.obnolio.dayima.v2.view.forum;

import android.content.Context;
import android.util.AttributeSet;

import com.obnolio.dayima.v2.view.selfview.LazyGridView;

/**
 * 帖子列表中的图片网格，按全部行的高度展开，不自行滚动
 */
public class AddImgGridView extends LazyGridView {

	public AddImgGridView(Context context) {
		super(context);
	}

	public AddImgGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
