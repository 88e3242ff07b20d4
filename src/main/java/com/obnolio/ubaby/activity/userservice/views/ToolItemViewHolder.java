/*
 * Caches the root, icon, title and selected-icon views of a tool cell for both tool adapters,
 * found by id once per holder. A layout without one of these ids leaves that field null;
 * CategoryToolAdapter never touches toolsSelectedIcon.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class ToolItemViewHolder extends RecyclerView.ViewHolder {
    public View itemRootView;
    public ImageView toolsIcon;
    public TextView toolsTitleTxt;
    public ImageView toolsSelectedIcon;


    public ToolItemViewHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.itemRootView);
        toolsIcon = (ImageView) itemView.findViewById(R.id.toolsIcon);
        toolsTitleTxt = (TextView) itemView.findViewById(R.id.toolsTitleTxt);
        toolsSelectedIcon = (ImageView) itemView.findViewById(R.id.toolsSelectedIcon);
    }
}
