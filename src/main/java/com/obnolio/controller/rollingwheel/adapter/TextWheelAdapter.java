/*
 * Supplies a rolling wheel with string items from one array. The base adapter returns each row
 * view from a shared item layout, then getItem puts the entry at that index into the row's text
 * view with a fixed size and color. The item count and item text read the same array.
 */
package com.obnolio.controller.rollingwheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.libcore.libui.rollingwheel.adapter.AbstractWheelTextAdapter;

/**
 * @ClassName: TextWheelAdapter
 * @Description: 文字滚动控件的文字填充适配器
 */
public class TextWheelAdapter extends AbstractWheelTextAdapter {
	private String texts[] = null;
	
	/**
	 * Constructor
	 */
	public TextWheelAdapter(Context context, String texts[]) {
		super(context, R.layout.lib_core_ui_rolling_text_item_layout, 0);
		this.texts = texts;
		setItemTextResource(R.id.lib_core_ui_rolling_text_item_text);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		
		TextView textview = (TextView) view.findViewById(R.id.lib_core_ui_rolling_text_item_text);
		// Rows at or past the array end keep the layout's text unchanged, and a null array gives
		// zero items.
		if (this.texts != null && texts.length > index) {
			textview.setText(texts[index]);
			textview.setTextSize(20);
			textview.setTextColor(0xFF666666);
		}

		return view;
	}
	
	@Override
    public int getItemsCount() {
        return texts == null ? 0 : texts.length;
    }
	
	@Override
	protected CharSequence getItemText(int index) {
		return texts != null && texts.length > index ? texts[index] : "";
	}
}
