/*
 * Holds the apply-condition, title, subtitle, image and apply-number views of a trial-box row.
 * Each is looked up by id once in the constructor.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class ProductTryBoxHolder extends RecyclerView.ViewHolder {

    public TextView applyConditionTv;
    public TextView titleTv;
    public TextView dataTv;
    public ImageView iconIv;
    public TextView applayNumberTv;

    public ProductTryBoxHolder(View itemView) {
        super(itemView);
        applyConditionTv =  itemView.findViewById(R.id.apply_codition);
        titleTv =  itemView.findViewById(R.id.titleTxt);
        dataTv =  itemView.findViewById(R.id.subTitle);
        iconIv = itemView.findViewById(R.id.rootImage);
        applayNumberTv = itemView.findViewById(R.id.apply_number);
    }
    /**
     * Wraps an existing ViewHolder's itemView in a new holder, repeating all five lookups on each
     * call. A field is null when that view's layout lacks the id.
     */
    public static ProductTryBoxHolder load(RecyclerView.ViewHolder holder){
        return new ProductTryBoxHolder(holder.itemView);
    }
}
