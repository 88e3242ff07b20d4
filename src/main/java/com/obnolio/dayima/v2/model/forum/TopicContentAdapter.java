/*
 * Gives a list exactly one row, which shows the topic content layout.
 */
package com.obnolio.dayima.v2.model.forum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnolio.dayima.v2.R;

/**
 * 话题内容的adapter
 * 
 * @classname TopicContentAdapter
 */
public class TopicContentAdapter extends BaseAdapter {

	public TopicContentAdapter() {

	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0; with a single row, no two rows can share it.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次都重新生成视图
		return LayoutInflater.from(parent.getContext()).inflate(
				R.layout.topicactivity_content, parent, false);
	}
}
