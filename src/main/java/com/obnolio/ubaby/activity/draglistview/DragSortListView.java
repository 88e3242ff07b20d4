/*
 * Adds no behaviour; it only exposes the library list's XML constructor under this package.
 */
package com.obnolio.ubaby.activity.draglistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可拖动排序的列表（卡片管理页用）。拖动、放下和浮动视图的实现来自 drag-sort-listview 库，
 * DropListener、FloatViewManager 等接口也沿用该库的定义。
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
