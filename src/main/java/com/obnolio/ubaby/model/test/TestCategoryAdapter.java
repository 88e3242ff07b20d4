/*
 * Shows test categories in a list, one row of text per category, in recycled TextViews built in
 * code, with each category's id as its row id.
 */
package com.obnolio.ubaby.model.test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;

import java.util.List;

/**
 * The test categories, one title a row (the part before "|").
 */
public class TestCategoryAdapter extends BaseAdapter {
	private final List<TestCategoryBean> categories;

	public TestCategoryAdapter(List<TestCategoryBean> categories) {
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public TestCategoryBean getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(parent.getContext());
			int pad = MiscUtils.dpToPx(14.0F);
			view.setPadding(pad, pad, pad, pad);
			// Padding and text size are set only on new views; recycled rows keep them.
			view.setTextSize(16);
		}
		String title = getItem(position).getTitle();
		// Only the text before the first "|" is shown: "Sleep test|sub" shows "Sleep test", a
		// title with no "|" shows whole, and a null title shows as empty.
		view.setText(title == null ? "" : title.split("\\|")[0]);
		return view;
	}
}
