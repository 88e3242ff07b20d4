/*
 * Renders a category header row showing a bean's title and, when present, its content as a
 * subtitle, reusing inflated views through a ViewHolder kept in the view tag.
 */
package com.obnolio.ubaby.views.heartorder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HeartOrderBean;

public class HeartCategoryViewProvider implements ItemProvider {

    class ViewHolder {
        TextView title;
        TextView subTitle;
    }

    @Override
    public int getViewType() {
        // Returns 1, distinct from the 0 and 2 returned by the item and divider providers.
        return 1;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.heartcategoryviewprovider, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With null data a reused row keeps its previous title and subtitle.
        if (data != null) {
            HeartOrderBean orderBean = (HeartOrderBean) data;
            viewHolder.title.setText(orderBean.title + "");
            // The subtitle is hidden rather than emptied, so a recycled row never keeps stale
            // subtitle space.
            if (!TextUtils.isEmpty(orderBean.content)) {
                viewHolder.subTitle.setVisibility(View.VISIBLE);
                viewHolder.subTitle.setText(orderBean.content + "");
            } else {
                viewHolder.subTitle.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
