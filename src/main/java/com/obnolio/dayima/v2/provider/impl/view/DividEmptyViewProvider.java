/*
 * Supplies a blank divider row for state type 0. It is inflated once, reused afterwards, and
 * carries no data; position and obj are ignored.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;

public class DividEmptyViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position,Object obj) {
		View view = null;
		DividerViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new DividerViewHolder();
			convertView = inflater.inflate(R.layout.divider_empty_viewprovider,
					null);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DividerViewHolder) convertView.getTag();
		}
		view = convertView;
		return view;
	}

	/**
	 * An empty holder that exists only to be stored in the view's tag.
	 */
	class DividerViewHolder {

	}

}
