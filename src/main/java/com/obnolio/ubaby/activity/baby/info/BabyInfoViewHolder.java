/*
 * Holds the four child views of one horizontal baby item. They are looked up by id once, when the
 * holder is created, so BabyInfoAdapter can fill them on each bind without searching again.
 */
package com.obnolio.ubaby.activity.baby.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class BabyInfoViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView title;
    public TextView circleIcon;
    public View rootView;

    public BabyInfoViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.group_icon);
        title = (TextView) itemView.findViewById(R.id.group_title);
        circleIcon=(TextView) itemView.findViewById(R.id.circle_icon);
        rootView = itemView.findViewById(R.id.itemRootView);
    }
}
