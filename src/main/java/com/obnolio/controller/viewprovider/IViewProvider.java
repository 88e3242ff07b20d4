package com.obnolio.controller.viewprovider;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds the row view of one list item kind; getStateType tells the kinds apart.
 */
public interface IViewProvider {

	public int getStateType();

	public View getItemView(View convertView, LayoutInflater inflater, int position, Object object);
}
