/*
 * Wraps one inflated row view of a RecyclerView list and looks up its title, description, user,
 * date and image-grid views once, so binding code can fill them through these fields.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.ubaby.R;

public class ProductTryReportHolder extends RecyclerView.ViewHolder {
    public TextView titleTv;
    public TextView desTv;
    public TextView userTv;
    public TextView dateTv;
    public AddImgGridView gridView;

    /**
     * Each lookup yields null if the row layout lacks that id.
     */
    public ProductTryReportHolder(View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.tv_report_title);
        desTv = itemView.findViewById(R.id.tv_report_des);
        userTv = itemView.findViewById(R.id.tv_report_user);
        dateTv = itemView.findViewById(R.id.tv_report_date);
        gridView = itemView.findViewById(R.id.agv_report_images);
    }

    /**
     * Builds a fresh holder around another holder's row view, repeating every lookup on each call;
     * the passed holder itself is left unchanged.
     */
    public static ProductTryReportHolder load(RecyclerView.ViewHolder holder) {
        return new ProductTryReportHolder(holder.itemView);
    }
}
