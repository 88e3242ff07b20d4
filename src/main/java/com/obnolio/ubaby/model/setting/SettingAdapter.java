/*
 * Exposes a list of SettingItem entries to an Android list view, with each item inflating and
 * binding its own row view.
 */
package com.obnolio.ubaby.model.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter {

	private ArrayList<SettingItem> list;
	private Context context;

	public SettingAdapter(ArrayList<SettingItem> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SettingItem getItem(int position) {
        // A null list or a position at or past the end yields null.
        if(list == null || list.size() <= position)
            return null;
        return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingItem item = getItem(position);
		if (item != null) {
			// A new row is inflated on every call, so convertView is never reused; it is returned
			// unchanged only when no item exists.
			View view = item.inflate(context);
			item.setView(context, view);
			convertView = view;
		}
		return convertView;
	}
}
