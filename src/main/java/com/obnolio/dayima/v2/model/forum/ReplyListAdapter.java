/*
 * Placeholder adapter with exactly one "loading" row. The row carries no data, so getItem returns
 * null, and a recycled row view is returned unchanged.
 */
package com.obnolio.dayima.v2.model.forum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnolio.dayima.v2.R;

/**
 * 回复读取完之前的列表：只有一行“正在加载”
 */
public class ReplyListAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_list_loading, parent, false);
	}
}
