/*
 * Extends BaseAdapter with the column count and row and column spacing that the grid reads in
 * setAdapter.
 */
package com.obnolio.libcore.libui.gridview;

import android.widget.BaseAdapter;

/**
 * 可以拖拽的可动态装配的Adapter
 * 
 * 
 */
public abstract class DraggableDynamicGridViewAdapter extends BaseAdapter {
	
	public abstract int getColumnCount(); 
	public abstract int getRowSpace();
	public abstract int getColumnSpace();
	
}
