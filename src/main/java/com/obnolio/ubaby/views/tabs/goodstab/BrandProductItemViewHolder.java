/*
 * View holder that finds the group icon, group title and root view once in its constructor, so
 * binding code can use these fields instead of searching the item layout again each time.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class BrandProductItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView headerIcon;
    public TextView groupTitleTxt;
    public View itemRootView;

    public BrandProductItemViewHolder(View itemView) {
        super(itemView);
        headerIcon = (ImageView) itemView.findViewById(R.id.group_icon);
        groupTitleTxt = (TextView) itemView.findViewById(R.id.group_title);
        itemRootView = itemView.findViewById(R.id.itemRootView);
    }
}
