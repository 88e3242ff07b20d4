/*
 * Supplies a fixed blank divider row that ignores position and data. A new view is inflated only
 * when no recycled view is passed in.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;

public class EmptyDividerViewProvider implements ItemProvider {

    public EmptyDividerViewProvider() {
    }

    @Override
    public int getViewType() {
        // Row type id 0, the same value ForumGroupTitleViewProvider returns.
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            // The holder has no fields; it only serves as the tag.
            EmptyViewHolder holder = new EmptyViewHolder();
            convertView = inflater.inflate(R.layout.divider_empty_viewprovider, null);
            convertView.setTag(holder);
        } else {
            EmptyViewHolder holder = (EmptyViewHolder) convertView.getTag();
        }
        return convertView;
    }

    class EmptyViewHolder {
    }
}
