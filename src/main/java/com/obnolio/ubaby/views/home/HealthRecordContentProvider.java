/*
 * Renders an expandable content row for a list adapter through ItemProvider, reporting view type
 * 0. getView inflates home_health_record_content_view only when no recycled row is passed in. It
 * keeps the title and divider views in a holder stored as the view's tag, then fills them from a
 * RecordOfToday.PlaceholderItem.
 */
package com.obnolio.ubaby.views.home;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.index2.RecordOfToday;

public class HealthRecordContentProvider implements ItemProvider {
    /**
     * Holds the last item bound; each getView call with a non-null item overwrites it.
     */
    RecordOfToday.PlaceholderItem item ;
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater mInflater, int position, Object item) {
        HealthRecordContentHolder healthRecordContentHolder;
        if (convertView == null) {
            convertView = MiscUtils.inflateView(R.layout.home_health_record_content_view);
            healthRecordContentHolder= new HealthRecordContentHolder();
            healthRecordContentHolder.title = (TextView) convertView.findViewById(R.id.categoryTitle);
            healthRecordContentHolder.divider = (TextView) convertView.findViewById(R.id.line);
            convertView.setTag(healthRecordContentHolder);
        }
        // A null item returns the row unfilled, so a freshly inflated row stays blank.
        if(item != null){
            this.item = (RecordOfToday.PlaceholderItem)item;
            healthRecordContentHolder = (HealthRecordContentHolder)convertView.getTag();
            // The title is parsed as HTML, so tags in it render as styling rather than as text.
            healthRecordContentHolder.title.setText(Html.fromHtml(this.item.title));
            if(this.item.expanded){
                healthRecordContentHolder.divider.setVisibility(View.VISIBLE);
            }else{
                // GONE, unlike INVISIBLE, frees the divider's space, so collapsed rows take less
                // height.
                healthRecordContentHolder.divider.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class HealthRecordContentHolder{
         TextView  title;
        TextView divider;
    }
}
