package com.obnolio.controller.viewprovider;

import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.adapter.ItemProvider;

/**
 * Builds the row view of one list item kind; getStateType tells the kinds apart. It is the
 * ItemProvider of the adapters under other method names.
 */
public interface IViewProvider extends ItemProvider {

	public int getStateType();

	public View getItemView(View convertView, LayoutInflater inflater, int position, Object object);

	@Override
	default int getViewType() {
		return getStateType();
	}

	@Override
	default View getView(View convertView, LayoutInflater inflater, int position, Object object) {
		return getItemView(convertView, inflater, position, object);
	}
}
