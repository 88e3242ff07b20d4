/*
 * Renders one cell per WeekItem in a week navigation strip: a day label, a today marker and a
 * record marker. Each bind sets every visual state explicitly, so a recycled cell carries nothing
 * over from the item it showed before.
 */
package com.obnolio.ubaby.views.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

import java.util.List;

public class WeekGridAdapter extends BaseListAdapter<WeekGridAdapter.WeekItem> {
    public class HolderView {
        TextView week_content;
        TextView week_today;
        ImageView record_iv;
    }

    /**
     * Display state for one day cell, read only by createItemView. The dateline field is not read
     * here.
     */
    public static class WeekItem {
        String content = "";
        boolean isToday = false;
        boolean isRecord = false;
        boolean isCurrentTime = false;
        /**
         * Any negative value, including the default -1, selects the colour loaded in the
         * constructor.
         */
        int txtColor = -1;
        long dateline;
    }
    private int color;
    public WeekGridAdapter(Context context, List<WeekItem> list) {
        super(context, list);
        // Read once here and reused for every cell whose txtColor is negative.
        color = context.getResources().getColor(R.color.home_week_txt_color_selector);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = Misc.inflate(R.layout.home_header_week_nav_item);
            HolderView holder = new HolderView();
            holder.record_iv = (ImageView)convertView.findViewById(R.id.week_record_chosed);
            holder.week_content = (TextView)convertView.findViewById(R.id.week_content);
            holder.week_today = (TextView)convertView.findViewById(R.id.week_today);
            convertView.setTag(holder);
        }
        HolderView holder = (HolderView)convertView.getTag();
        WeekItem item = items.get(position);
        // INVISIBLE rather than GONE keeps the marker's space, so cells with and without a record
        // stay the same size.
        if(item.isRecord){
            holder.record_iv.setVisibility(View.VISIBLE);
        } else {
            holder.record_iv.setVisibility(View.INVISIBLE);
        }
        if(item.isToday){
            holder.week_today.setVisibility(View.VISIBLE);
        }else{
            holder.week_today.setVisibility(View.INVISIBLE);
        }
        
        // Only the sign of txtColor matters: a value of 0 or more gives a fixed translucent white,
        // and the stored value itself is never applied.
        if(item.txtColor < 0){
            holder.week_content.setTextColor(color);
        }else{
            holder.week_content.setTextColor(0x66ffffff);
        }
        //当前
        if (item.isCurrentTime) {
        	holder.week_content.setTextColor(0xff46acb5);
        	holder.week_today.setVisibility(View.INVISIBLE);
        	holder.week_content.setShadowLayer(0,3,3,0xff2ab9b1);
        }else
        {
        	holder.week_content.setShadowLayer(3,3,3,0xff2ab9b1);
        	
        }
        holder.week_content.setText(item.content);
        return convertView;
    }
}
