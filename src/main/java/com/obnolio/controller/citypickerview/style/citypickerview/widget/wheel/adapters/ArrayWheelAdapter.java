package com.obnolio.controller.citypickerview.style.citypickerview.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * The simple Array wheel adapter
 * 
 * @param <T>
 *            the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	// items
	private List<T> items;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);

		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside 0..size-1 return null instead of throwing; CharSequence items keep their
		// styling, any other item uses toString().
		if (index >= 0 && index < items.size()) {
			T item = items.get(index);
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
}
