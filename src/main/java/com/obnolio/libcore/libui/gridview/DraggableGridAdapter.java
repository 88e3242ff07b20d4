/*
 * Adapter base whose row and column spacing come from getVerticalSpacing and getHorizontalSpacing,
 * returned through the parent's getRowSpace and getColumnSpace.
 */
package com.obnolio.libcore.libui.gridview;

/**
 * 可拖拽网格的Adapter，行列间距用另一组方法名给出
 */
public abstract class DraggableGridAdapter extends DraggableDynamicGridViewAdapter {

	public abstract int getVerticalSpacing();

	public abstract int getHorizontalSpacing();

	@Override
	public int getRowSpace() {
		return getVerticalSpacing();
	}

	@Override
	public int getColumnSpace() {
		return getHorizontalSpacing();
	}
}
