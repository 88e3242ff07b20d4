/*
 * Binds a record item into a reusable row that shows its HTML-formatted content and an optional
 * divider line. A new row is inflated and its holder stored in the tag, while a recycled row is
 * rebound through the holder it already carries.
 */
package com.obnolio.ubaby.views.home;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.index2.RecordOfToday;

public class NormalRecordViewProvider implements IViewProvider {

    RecordOfToday.RecordDataItem recordDataItem;

    @Override
    public int getStateType() {
        // Returns state type 0, while SpecialRecordViewProvider returns 1, so the two providers
        // stand for different row kinds.
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater util, final int position,
            final Object data) {
        if (convertView == null) {
            convertView = Misc.inflate(R.layout.home_health_record_content_view);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.categoryTitle);
            viewHolder.line = (TextView) convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        }
        // With null data the row is returned as it is and keeps whatever it last showed.
        if (data != null) {
            // Overwritten on every bind, so the field holds only the most recently bound item.
            recordDataItem = (RecordOfToday.RecordDataItem) data;
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // recordContent is parsed as HTML, so tags in it render as styling rather than as
            // literal text.
            viewHolder.categoryTitle.setText(Html.fromHtml(recordDataItem.recordContent));
            if (recordDataItem.showLine) {
                viewHolder.line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    public class ViewHolder {

        TextView categoryIcon;

        TextView categoryTitle;
        TextView line;
    }
}
