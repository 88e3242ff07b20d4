/*
 * Looks up a product row's root, icon and two text views once, when the holder is built, and
 * exposes them as public fields for the adapter to bind directly.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class VipProductViewHolder extends RecyclerView.ViewHolder {
    public View itemRootView;
    public ImageView iconIv;
    public TextView titleTxt;
    public TextView contentTxt;

    public VipProductViewHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.itemRootView);
        iconIv = (ImageView) itemView.findViewById(R.id.pic_area_img);
        // The title comes from the contentTextView id; contentTxt below uses the contentTxt id.
        titleTxt = (TextView) itemView.findViewById(R.id.contentTextView);
        contentTxt = (TextView) itemView.findViewById(R.id.contentTxt);
    }
}
