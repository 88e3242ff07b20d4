/*
 * Renders a category row for a list adapter through ItemProvider, reporting view type 1. getView
 * inflates home_health_record_category_view only when no recycled row is passed in. It keeps the
 * title and icon TextViews in a holder stored as the view's tag, then fills them from a
 * RecordOfToday.RecordItem2.
 */
package com.obnolio.ubaby.views.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.index2.RecordOfToday;

public class HealthRecordCategoryProvider implements ItemProvider {
    /**
     * Holds the last item bound. Each getView call with a non-null item overwrites it, so every
     * row this provider draws shares the field.
     */
    RecordOfToday.RecordItem2 item;

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public View getView(View convertView, LayoutInflater mInflater, int position, Object item) {
        HealthRecordCategoryHolder healthRecordCategoryHolder;
        if (convertView == null) {
            convertView = MiscUtils.inflateView(R.layout.home_health_record_category_view);
            healthRecordCategoryHolder = new HealthRecordCategoryHolder();
            healthRecordCategoryHolder.title = (TextView) convertView.findViewById(R.id.categoryTitle);
            healthRecordCategoryHolder.icon = (TextView) convertView.findViewById(R.id.categoryIcon);
            convertView.setTag(healthRecordCategoryHolder);
        }
        // A null item returns the row unfilled, so a freshly inflated row stays blank.
        if(item != null){
            this.item = (RecordOfToday.RecordItem2)item;
            healthRecordCategoryHolder = (HealthRecordCategoryHolder)convertView.getTag();
            // count is used as a drawable resource id for the icon background, so it must hold a
            // valid resource id.
            healthRecordCategoryHolder.icon.setBackgroundResource(this.item.count);
            healthRecordCategoryHolder.title.setText(this.item.title);
        }
        return convertView;
    }

    public class HealthRecordCategoryHolder {
        TextView title;
        TextView icon;
    }
}
