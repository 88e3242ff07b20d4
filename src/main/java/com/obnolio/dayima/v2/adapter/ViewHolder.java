/*
 * Finds each child view once per id and caches it in a SparseArray kept as the row view's tag.
 */
package com.obnolio.dayima.v2.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表条目中子控件的缓存，保存在条目的 tag 中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must hold nothing else, or this cast fails.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
