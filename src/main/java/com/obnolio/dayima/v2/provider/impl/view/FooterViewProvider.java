/*
 * Supplies the fixed end-of-list row, inflating its layout only when no recycled view is given;
 * its state type is always 0.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;

/**
 * 回复列表末尾一行：没有更多回复
 */
public class FooterViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object object) {
		return convertView != null ? convertView : inflater.inflate(R.layout.topic_list_footer, null);
	}
}
