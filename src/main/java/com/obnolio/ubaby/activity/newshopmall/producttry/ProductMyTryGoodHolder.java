/*
 * Caches the title, description, report-button, image and divider views of one trial-product row.
 * ProductMyTryGoodViewDelegate wraps the row view in a new instance on every bind.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

/**
 * 我的 试用。商品
 */

public class ProductMyTryGoodHolder extends RecyclerView.ViewHolder {

    public TextView titleTv;
    public TextView desTv;
    public TextView editReportTv;
    public ImageView iconIv;
    public View line;

    public ProductMyTryGoodHolder(View itemView) {
        super(itemView);

        titleTv = itemView.findViewById(R.id.titleTxt);
        desTv = itemView.findViewById(R.id.subTitle);
        editReportTv = itemView.findViewById(R.id.editReport);
        iconIv = itemView.findViewById(R.id.rootImage);
        line = itemView.findViewById(R.id.line);

    }
}
