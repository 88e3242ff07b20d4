/*
 * Binds a ToolItem to a row from the self-tool layout: it loads the icon over a placeholder, sets
 * the name, and sets the count when it is positive. Tapping the row's container logs a
 * page-tracker event and a user statistic keyed by the tool's statistic id and name. It then opens
 * the tool's url in PubWebActivity through MiscUtils.startNewTask.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

/**
 * 通用数据viewprovider
 */

public class ToolViewProvider implements ItemProvider {


    @Override
    public int getViewType() {
        // Fixed type number that separates this row from the product (1) and knowledge (11) rows.
        return 10;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, final Object data) {
        ToolViewHolder viewHolder = null;
        // Child views are looked up only when a row is first inflated; a recycled row gets them
        // back from the holder in its tag.
        if (convertView == null) {
            viewHolder = new ToolViewHolder();
            convertView = inflater.inflate(R.layout.selftoolviewprovider, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.toolImg);
            viewHolder.name = (TextView) convertView.findViewById(R.id.toolName);
            viewHolder.count = (TextView) convertView.findViewById(R.id.toolCount);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.relative);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ToolViewHolder) convertView.getTag();
        }

        if (data != null) {
            // Final so the click listener can capture it. Each bind attaches a new listener that
            // replaces the previous item's, so a recycled row opens the url of its current item.
            final ToolItem item = (ToolItem) data;

            ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .placeholder(R.drawable.comm_icon_pic_party)
                    .build();
            GlideImageLoader.load(viewHolder.icon, item.iconUrl, imageOptions, null);

            viewHolder.name.setText(item.name);
            if (item.count > 0) {
                // Concatenating with a string turns the int into text; passing the int alone would
                // call setText(int), which reads it as a string resource id.
                viewHolder.count.setText("" + item.count + "");
            }

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageTracker.getInstance().track("SelfZoneTabActivity", PageTracker.TrackEvent.MeZone_Profile_Tools.toKey());
                    //工具统计
                    AdManager.getInstance().logUserStatistic(item.statId, item.name);


                    Intent intent = new Intent(ApplicationManager.getContext(), PubWebActivity.class);
                    // PubWebActivity receives the tool's address under the tag_url extra.
                    intent.putExtra("tag_url", item.url);
                    MiscUtils.startNewTask(intent);
                }
            });
        }
        return convertView;
    }


    class ToolViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        RelativeLayout container;
    }
}
