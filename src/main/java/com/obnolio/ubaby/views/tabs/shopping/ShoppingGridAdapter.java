/*
 * A ListView or GridView adapter that shows one text cell per string and highlights a single
 * selected cell. The cell at selectedPosition shows the green marker, hides the black one and uses
 * the accent text color; every other cell does the reverse.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class ShoppingGridAdapter extends BaseAdapter {
    private ArrayList<String> items;
    /**
     * This starts at 0, so the first cell is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public ShoppingGridAdapter(ArrayList<String> arr) {
	this.items = arr;
    }

    public void setSelectedPosition(int position) {
	selectedPosition = position;
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public Object getItem(int i) {
	return null;
    }

    @Override
    public long getItemId(int i) {
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// A recycled view keeps its old state, which is why both branches below set both markers and
	// the text color.
	if (convertView == null) {
	    convertView = MiscUtils.inflateView(R.layout.shop_grid_item);
	}
	TextView textView = (TextView) convertView.findViewById(R.id.tv_grid_shop);
	TextView blackView = (TextView) convertView.findViewById(R.id.tv_black);
	TextView greenView = (TextView) convertView.findViewById(R.id.tv_green);
	if (selectedPosition == position) {
	    greenView.setVisibility(View.VISIBLE);
	    blackView.setVisibility(View.INVISIBLE);
	    textView.setTextColor(0xff40d9df);
	} else {
	    greenView.setVisibility(View.INVISIBLE);
	    blackView.setVisibility(View.VISIBLE);
	    textView.setTextColor(0xff333333);
	}
	// This throws if position is not below items.size(), which getCount reports.
	textView.setText(items.get(position));
	return convertView;
    }
}
