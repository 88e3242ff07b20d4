/*
 * Holds the views of one category row, looked up once when the holder is built, so the adapters
 * that share it can bind each row without searching the view tree again.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

/**
 * 分类选项ViewHolder
 */

public class CategoryItemViewHolder extends RecyclerView.ViewHolder{

    public CategoryItemViewHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.itemRootView);
        iconIV = itemView.findViewById(R.id.toolsIcon);
        titleTxt = itemView.findViewById(R.id.toolsTitleTxt);
        checkedIconIV = itemView.findViewById(R.id.toolsSelectedIcon);
    }

    /**
     * Root of the row; both category adapters attach their click listener here rather than on
     * itemView.
     */
    public View itemRootView;
    public ImageView iconIV;
    public ImageView checkedIconIV;
    public TextView titleTxt;
}
