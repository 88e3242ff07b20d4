/*
 * Binds a category item into a reusable row that shows an icon and a title. It uses the same
 * inflate-once, then rebind-through-the-tag pattern as the normal record row, but with its own
 * layout.
 */
package com.obnolio.ubaby.views.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.index2.RecordOfToday;

public class SpecialRecordViewProvider implements IViewProvider {

    RecordOfToday.RecordDataItem2 recordDataItem;

    @Override
    public int getStateType() {
        // Returns state type 1, which sets these category rows apart from the type-0 content rows.
        return 1;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater util, final int position,
            final Object data) {
        if (convertView == null) {
            convertView = Misc.inflate(R.layout.home_health_record_category_view);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.categoryIcon = (TextView) convertView.findViewById(R.id.categoryIcon);
            viewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.categoryTitle);
            convertView.setTag(viewHolder);
        }
        // Null data leaves a recycled row showing its previous category.
        if (data != null) {
            recordDataItem = (RecordOfToday.RecordDataItem2) data;
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // categoryIcon is a drawable resource id. It is set as the background of a TextView,
            // not as its text.
            viewHolder.categoryIcon.setBackgroundResource(recordDataItem.categoryIcon);
            viewHolder.categoryTitle.setText(recordDataItem.categoryTitle);
        }
        return convertView;
    }

    public class ViewHolder {

        TextView categoryIcon;

        TextView categoryTitle;
    }
}
