/*
 * Holds the views of one apply-style list row; each is looked up once by id when the holder is
 * built, so binding code can set the condition, title, subtitle and apply-number text and the
 * image directly.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class ApplyViewHolder extends RecyclerView.ViewHolder{
    public TextView applyConditionText;
    public TextView titleText;
    public TextView subTitleText;
    public ImageView rootImage;
    public TextView applyNumberText;

    public ApplyViewHolder(View itemView) {
        super(itemView);
        this.applyConditionText = (TextView) itemView.findViewById(R.id.apply_codition);
        this.titleText = (TextView) itemView.findViewById(R.id.titleTxt);
        this.subTitleText = (TextView) itemView.findViewById(R.id.subTitle);
        this.rootImage = (ImageView) itemView.findViewById(R.id.rootImage);
        this.applyNumberText = (TextView) itemView.findViewById(R.id.apply_number);
    }

    /**
     * Builds a second holder over the same item view as the given holder. The id lookups run
     * again, and any id that view lacks leaves its field null.
     */
    public static ApplyViewHolder from(RecyclerView.ViewHolder viewHolder) {
        return new ApplyViewHolder(viewHolder.itemView);
    }
}
