/*
 * Caches the title, subtitle, report button, image and divider of a product_try_good row;
 * TryGoodDelegate builds one of these on each bind over the row's item view.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class TryGoodViewHolder extends RecyclerView.ViewHolder{
    public TextView titleText;
    public TextView subTitleText;
    public TextView editReportText;
    public ImageView rootImage;
    public View lineView;

    public TryGoodViewHolder(View itemView) {
        super(itemView);
        this.titleText = (TextView) itemView.findViewById(R.id.titleTxt);
        this.subTitleText = (TextView) itemView.findViewById(R.id.subTitle);
        this.editReportText = (TextView) itemView.findViewById(R.id.editReport);
        this.rootImage = (ImageView) itemView.findViewById(R.id.rootImage);
        // Kept as a plain View because only its visibility is changed.
        this.lineView = itemView.findViewById(R.id.line);
    }
}
