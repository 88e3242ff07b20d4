/*
 * Holds one report row's views, looked up once when the holder is created so a list adapter can
 * fill the row through public fields instead of repeated findViewById calls.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class ReportItemHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView applyDateText;
    public TextView transportText;
    public ImageView rootImage;
    public TextView applyNumText;
    public TextView statusOneText;
    public TextView statusTwoText;
    public View lineView;

    /**
     * Each lookup uses the ids of the row layout this holder is built for; an id absent from the
     * inflated view leaves its field null.
     */
    public ReportItemHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.titleTxt);
        applyDateText = (TextView) itemView.findViewById(R.id.tv_applay_data);
        transportText = (TextView) itemView.findViewById(R.id.tv_applay_transport);
        rootImage = (ImageView) itemView.findViewById(R.id.rootImage);
        applyNumText = (TextView) itemView.findViewById(R.id.tv_applay_num);
        statusOneText = (TextView) itemView.findViewById(R.id.tv_status1);
        statusTwoText = (TextView) itemView.findViewById(R.id.tv_status2);
        lineView = itemView.findViewById(R.id.line);
    }
}
