/*
 * Keeps the root, title and price views of one coin-purchase row so an adapter can bind each row
 * without looking these views up again.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.ubaby.R;

/**
 * 学币购买页ViewHolder
 */

public class CoinItemViewHolder extends RecyclerView.ViewHolder {

    public View itemRootView;
    public TextView titleTxt;
    public TextView priceTxt;

    public CoinItemViewHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.vipItemRootView);
        titleTxt = itemView.findViewById(R.id.vipTitleTxt);
        priceTxt = itemView.findViewById(R.id.servicePriceTxt);
    }

}
