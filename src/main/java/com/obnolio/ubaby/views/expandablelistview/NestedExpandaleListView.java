/*
 * ExpandableListView that measures itself against a very large AT_MOST height, so it takes the
 * full height of all its rows instead of a bounded one.
 */
package com.obnolio.ubaby.views.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Description: 无限挤压Expandaleistview
 **/

public class NestedExpandaleListView extends ExpandableListView {
	
	public NestedExpandaleListView(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 重写onMesaure
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置不限制ExpandaleistView的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because the mode
		// takes the top two bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
