/*
 * Holds the number, title, subtitle, image and price views of a trial-product row, each found by
 * id once in the constructor.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class ProductTryGoodHolder extends RecyclerView.ViewHolder {

    public TextView numberTv;
    public TextView titleTv;
    public TextView subTitleTv;
    public ImageView iconIv;
    public TextView priceTv;

    public ProductTryGoodHolder(View itemView) {
        super(itemView);
        numberTv =  itemView.findViewById(R.id.group_topic_first_browse);
        titleTv =  itemView.findViewById(R.id.titleTxt);
        subTitleTv =  itemView.findViewById(R.id.subTitle);
        iconIv = itemView.findViewById(R.id.rootImage);
        priceTv = itemView.findViewById(R.id.txtNum);
    }

    /**
     * Creates a new holder around another ViewHolder's itemView, so the five lookups run again on
     * each call. A field is null when the id is missing from that layout.
     */
    public static ProductTryGoodHolder load(RecyclerView.ViewHolder holder){
        return new ProductTryGoodHolder(holder.itemView);
    }
}
