/*
 * Adapts a list of AlarmItem for a list view, and each item builds and fills its own row view. The
 * list is kept by reference, so changes to it show after the view is told to refresh.
 */
package com.obnolio.ubaby.model.alarm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The reminders; each row is the item's own view (AlarmItem.inflate and setView).
 */
public class AlarmAdapter extends BaseAdapter {

	private List<AlarmItem> list;
	private Context context;

	public AlarmAdapter(Context context, List<AlarmItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem would still throw if called.
		return list == null ? 0 : list.size();
	}

	@Override
	public AlarmItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the item's own id, not from its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmItem item = getItem(position);
		// convertView is not reused: every call inflates a new view from the item, then has the
		// item bind its data into it.
		View view = item.inflate(context);
		item.setView(context, view);
		return view;
	}
}
