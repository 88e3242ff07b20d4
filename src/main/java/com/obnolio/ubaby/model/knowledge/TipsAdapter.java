/*
 * Shows a list of Tip objects, one title per row, in plain TextViews built in code. Rows are
 * recycled, and row ids come from each tip's id.
 */
package com.obnolio.ubaby.model.knowledge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.model.tips.Tip;

import java.util.List;

/**
 * A list of tips, one title a row.
 */
public class TipsAdapter extends BaseAdapter {

	private List<Tip> tips;
	private Context context;

	public TipsAdapter(List<Tip> tips, Context context) {
		this.tips = tips;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list stays empty instead of failing.
		return tips == null ? 0 : tips.size();
	}

	@Override
	public Tip getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so padding and text size are set only when a new
		// TextView is made.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			// 14 dp is turned into pixels for the current screen density before it is used as
			// padding on all four sides.
			int pad = MiscUtils.dpToPx(14.0F);
			view.setPadding(pad, pad, pad, pad);
			view.setTextSize(16);
		}
		// Set on every call because a recycled row still shows the title from its last position.
		view.setText(getItem(position).getTitle());
		return view;
	}
}
