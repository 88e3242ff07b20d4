/*
 * Builds wheel item views from text given by getItemText. Each view comes from one of three places
 * chosen by the resource id: a plain TextView the adapter creates (TEXT_VIEW_ITEM_RESOURCE), an
 * inflated layout (any other id), or nothing (NO_RESOURCE). getItem reuses convertView when given,
 * finds the TextView inside it, and sets the text. The colour, size and font styling is applied
 * only to TextViews the adapter created itself, so inflated layouts keep their own look.
 */
package com.obnolio.libcore.libui.rollingwheel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字为项的滚轮适配器；未指定布局时每项是一个TextView
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	/**
	 * 项布局为一个TextView
	 */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/**
	 * Zero means no view: getView returns null for it, and getTextView treats the root view itself
	 * as the text view.
	 */
	protected static final int NO_RESOURCE = 0;

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected Context context;
	protected LayoutInflater inflater;

	/**
	 * Defaults to TEXT_VIEW_ITEM_RESOURCE through the one-argument constructor.
	 */
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Never set by a constructor, so it stays NO_RESOURCE and getEmptyItem returns null until
	 * setEmptyItemResource is called.
	 */
	protected int emptyItemResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		// The inflater is fetched once here and reused by every getView call that inflates a
		// layout.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 第index项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemResource() {
		return itemResourceId;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public int getItemTextResource() {
		return itemTextResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public int getEmptyItemResource() {
		return emptyItemResourceId;
	}

	public void setEmptyItemResource(int emptyItemResourceId) {
		this.emptyItemResourceId = emptyItemResourceId;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0..getItemsCount()-1 gets null instead of a view, so the wheel can ask
		// for positions past either end.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = getView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				// A null text is shown as an empty string, which clears any text left from a
				// recycled convertView.
				textView.setText(text == null ? "" : text);
				// Styling is applied only to the adapter's own TextView; for an inflated layout,
				// itemResourceId holds the layout id, so its styling is left alone.
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					configureTextView(textView);
				}
			}
			return convertView;
		}
		return null;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(emptyItemResourceId, parent);
		}
		// The instanceof check guards against a caller-supplied convertView that is not a
		// TextView.
		if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
			configureTextView((TextView) convertView);
		}
		return convertView;
	}

	/**
	 * 设置项文字的样式
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		// TextView.setTextSize(float) reads the value in scaled pixels (sp), so the default 24
		// means 24sp.
		view.setTextSize(textSize);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	private TextView getTextView(View view, int textResource) {
		// With no text id, only a root view that is itself a TextView qualifies; any other root
		// gives null and the text is not set.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}
}
