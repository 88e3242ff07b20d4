/*
 * Renders separator rows from a DividBean. With no title the row shows a plain line, and a second
 * line when the bean asks for it. With a title the text replaces the first line. Child views are
 * found once at inflate and cached in the tag.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.DividBean;

public class DividerViewProvider implements ItemProvider {

  public DividerViewProvider() {
  }

  @Override
  public int getViewType() {
    // Row type id 2 for the adapter.
    return 2;
  }

  @Override
  public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_divid_blank, null);
      DividerViewHolder holder = new DividerViewHolder();
      holder.title = (TextView) convertView.findViewById(R.id.title);
      holder.line1 = convertView.findViewById(R.id.item_line);
      holder.line2 = convertView.findViewById(R.id.item_line2);
      convertView.setTag(holder);
    }

    DividerViewHolder holder = (DividerViewHolder) convertView.getTag();
    // With null data nothing is rebound, so a recycled row keeps what it showed before.
    if (data != null) {
      DividBean divider = (DividBean) data;
      String title = divider.getTitle();

      // Null and empty titles both take the line-only path, and showDividLine then decides line2.
      // In the titled branch line2's visibility is not touched.
      if (title == null || "".equals(title)) {
        holder.title.setVisibility(View.GONE);
        holder.line1.setVisibility(View.VISIBLE);
        if (divider.showDividLine) {
          holder.line2.setVisibility(View.VISIBLE);
        } else {
          holder.line2.setVisibility(View.GONE);
        }

      } else {
        holder.title.setVisibility(View.VISIBLE);
        holder.line1.setVisibility(View.GONE);
        holder.title.setText(title);
      }
    }
    return convertView;
  }

  class DividerViewHolder {
    TextView title;
    View line1;
    View line2;
  }


}
