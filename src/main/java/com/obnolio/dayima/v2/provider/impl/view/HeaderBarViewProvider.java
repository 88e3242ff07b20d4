/*
 * Renders a section header from a DividBean with a title and an optional subtitle. Child views are
 * cached in the row's tag on first inflate and reused on recycled rows.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.DividBean;

public class HeaderBarViewProvider implements ItemProvider {

    @Override
    public int getViewType() {
        // Row type id 3 for the adapter.
        return 3;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.basic_h_bar_view_tem, null);
            HeaderBarViewHolder holder = new HeaderBarViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);

            convertView.setTag(holder);
        }

        HeaderBarViewHolder holder = (HeaderBarViewHolder) convertView.getTag();
        if (data != null) {
            DividBean headerBar = (DividBean) data;
            // An empty title skips setText, so a recycled row keeps its previous title. The
            // subtitle, by contrast, is hidden when empty.
            if (!TextUtils.isEmpty(headerBar.title)) {
                holder.title.setText(headerBar.title);

            }
            // The subtitle's visibility is set in both branches, so a recycled row never shows a
            // stale subtitle.
            if (!TextUtils.isEmpty(headerBar.subTitle)) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(headerBar.subTitle);

            } else {
                holder.subTitle.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    class HeaderBarViewHolder {
        TextView  title;
        TextView  subTitle;
    }

}
