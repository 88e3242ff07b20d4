/*
 * Row provider for the topic header: it casts the row object to TopicBean and lets its own helper
 * inflate or reuse the view and bind it.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.impl.TopicBean;

/**
 * 列表中的帖子头部一行，由 TopicHeaderHelper 绘制
 */
public class TopicHeaderProvider implements IViewProvider {

	/**
	 * One helper per provider, so showEmpty and bind on it reach the last header row this provider
	 * built.
	 */
	private final TopicHeaderHelper helper = new TopicHeaderHelper();

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object object) {
		return helper.createView(convertView, inflater, position, (TopicBean) object);
	}
}
