/*
 * Caches the root, title and price views of a VIP service cell, looked up by id once when the
 * holder is created; a missing id leaves its field null.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class VipItemViewHolder extends RecyclerView.ViewHolder {
    public View vipItemRootView;
    public TextView vipTitleTxt;
    public TextView servicePriceTxt;
    public VipItemViewHolder(View itemView) {
        super(itemView);
        vipItemRootView = itemView.findViewById(R.id.vipItemRootView);
        vipTitleTxt = (TextView) itemView.findViewById(R.id.vipTitleTxt);
        servicePriceTxt = (TextView) itemView.findViewById(R.id.servicePriceTxt);
    }
}
