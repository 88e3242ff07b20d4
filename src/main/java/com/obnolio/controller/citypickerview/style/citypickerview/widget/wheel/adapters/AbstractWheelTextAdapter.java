/*
 * Base for wheel adapters whose rows show text. Subclasses supply getItemsCount and getItemText.
 * getItem builds or reuses a row view, finds its TextView with getTextView and sets the text.
 * Built-in TextView rows also get the colour, size, centring and padding set here. Observers
 * registered here are told of changes only when a subclass calls notifyDataChangedEvent.
 */
package com.obnolio.controller.citypickerview.style.citypickerview.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter whose rows show getItemText: a plain centred TextView, or the TextView of a given
 * layout.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/**
	 * Sentinel item resource: create a plain TextView in code instead of inflating a layout.
	 */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	/**
	 * Used with TextView.setTextSize(float), which takes scaled pixels.
	 */
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	/**
	 * 0 means the row view itself is the TextView.
	 */
	protected int itemTextResourceId;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * Created on the first registration.
	 */
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		// Rows are plain TextViews and the row itself holds the text.
		this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		// With text id 0, the given layout's root must be a TextView, or rows show no text.
		this(context, itemResource, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		// Takes effect on built-in rows at their next getItem.
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			// Out-of-range positions get no view.
			return null;
		}
		if (convertView == null) {
			// A recycled view is reused, and only its text and styling are reset.
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null item text shows as an empty row.
			textView.setText(text == null ? "" : text);
			// Styling applies only to the built-in TextView; inflated layouts keep their own look.
			// E.g. at density 2 the padding is 16 px above and below.
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				textView.setTextColor(textColor);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(textSize);
				textView.setLines(1);
				int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
				textView.setPadding(0, pad, 0, pad);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		return convertView;
	}

	private TextView getTextView(View view, int textResource) {
		// With text id 0, a row that is not a TextView yields null, and getItem leaves it
		// untouched.
		if (textResource == 0 && view instanceof TextView) {
			return (TextView) view;
		}
		// A non-zero id must name a TextView in the row, or the cast throws.
		return textResource != 0 ? (TextView) view.findViewById(textResource) : null;
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		return inflater.inflate(resource, parent, false);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<>();
		}
		// Duplicates are not checked, so registering twice gives two onChanged calls.
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			// Removes one occurrence of the observer.
			datasetObservers.remove(observer);
		}
	}

	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			// Observers must not register or unregister from inside onChanged while this loop
			// runs.
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}
}
