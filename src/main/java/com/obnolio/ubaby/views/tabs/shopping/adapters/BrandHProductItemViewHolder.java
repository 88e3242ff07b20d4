/*
 * Holds the image, title, price and clickable root views of one brand product tile, looked up once
 * by id so that the adapter can bind rows without searching again.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class BrandHProductItemViewHolder extends RecyclerView.ViewHolder {

    ImageView iv_icon;

    TextView tv_title;

    TextView tv_price;

    /**
     * Public so the adapter can attach click handlers and set this view's width.
     */
    public View itemRootView;

    public BrandHProductItemViewHolder(View itemView) {
        super(itemView);
        iv_icon = (ImageView) itemView.findViewById(R.id.childProductImgIV);
        tv_title = (TextView) itemView.findViewById(R.id.childProductTxt);
        tv_price = (TextView) itemView.findViewById(R.id.childPriceTxt);
        itemRootView = itemView.findViewById(R.id.itemRootView);
    }
}
