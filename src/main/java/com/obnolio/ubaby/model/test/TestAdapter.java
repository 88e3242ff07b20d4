/*
 * Shows the options of one test question as CheckedTextView rows built in code. Rows are recycled,
 * and each getView sets text, checked state and check mark again from the OptionBean so a reused
 * row never keeps an old option's look.
 */
package com.obnolio.ubaby.model.test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.List;

/**
 * The options of one test question; each row is a checkable text (R.id.checkbox).
 */
public class TestAdapter extends BaseAdapter {
	private final List<OptionBean> options;

	public TestAdapter(List<OptionBean> options) {
		this.options = options;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return options == null ? 0 : options.size();
	}

	@Override
	public OptionBean getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not option ids, so they shift if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) convertView;
		if (view == null) {
			view = new CheckedTextView(parent.getContext());
			// Given a fixed id so a click handler can find the CheckedTextView by R.id.checkbox.
			view.setId(R.id.checkbox);
			view.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
			// 12 dp is turned into pixels for the current screen density and used on all four
			// sides.
			int pad = MiscUtils.dpToPx(12.0F);
			view.setPadding(pad, pad, pad, pad);
			view.setTextSize(16);
		}
		OptionBean option = getItem(position);
		view.setText(option.getContent());
		view.setChecked(option.isChecked());
		// The drawable is swapped here as well as setChecked, because the empty-box and ticked-box
		// images shown are picked from the option's checked flag.
		view.setCheckMarkDrawable(option.isChecked() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		return view;
	}
}
