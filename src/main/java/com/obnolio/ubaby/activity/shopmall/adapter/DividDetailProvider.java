/*
 * Builds the divider row of a detail list. It inflates or reuses a row holding two text views and,
 * when given a non-null DividBean, shows one of them and hides the other. The holder is cached in
 * the view tag, so a recycled row skips the findViewById lookups.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.ubaby.R;

/**
 * 专题详情中的分隔条
 */
public class DividDetailProvider implements ItemProvider {

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View view, LayoutInflater inflater, int index,
						 Object data) {

		ViewGroup viewGroup = null;
        ViewHolder holder = null;
        if (view == null) {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.shop_mall_special_detail_divid_item_layout, null);
            holder = new ViewHolder();
            holder.topText = (TextView) viewGroup.findViewById(R.id.topTxt);
            holder.bottomText = (TextView) viewGroup.findViewById(R.id.bottomTxt);
            view = viewGroup;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DividBean bean = (DividBean) data;
        // When data is null, the row keeps whichever text view the previous bind left visible.
        if (bean != null) {
            // Type 0 shows only the bottom text; every other type value, for example 1, shows only
            // the top text.
            if (bean.type == 0) {
                holder.topText.setVisibility(View.GONE);
                holder.bottomText.setVisibility(View.VISIBLE);
            } else {
                holder.topText.setVisibility(View.VISIBLE);
                holder.bottomText.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private class ViewHolder {
        TextView topText;
        TextView bottomText;
    }
}
