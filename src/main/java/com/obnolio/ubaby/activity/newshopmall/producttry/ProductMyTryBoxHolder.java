/*
 * Caches the eight child views of one trial-box row so a binder can set text, image and visibility
 * directly. Every field is looked up by id once, in the constructor, from the row view passed in.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

/**
 * 我的试用盒子
 */

public class ProductMyTryBoxHolder extends RecyclerView.ViewHolder {

    public TextView titleTv;
    public TextView applayDataTv;
    public TextView transportTv;
    public ImageView iconIv;
    public TextView applayNumTv;
    public TextView status1Tv;
    public TextView status2Tv;
    public View lineView;

    /**
     * ProductMyTryBoxViewDelegate builds one of these around the row view on every bind. A field
     * is null if the inflated layout has no view with that id.
     */
    public ProductMyTryBoxHolder(View itemView) {
        super(itemView);
        titleTv =  itemView.findViewById(R.id.titleTxt);
        applayDataTv =  itemView.findViewById(R.id.tv_applay_data);
        transportTv =  itemView.findViewById(R.id.tv_applay_transport);
        iconIv =  itemView.findViewById(R.id.rootImage);
        applayNumTv =  itemView.findViewById(R.id.tv_applay_num);
        status1Tv =  itemView.findViewById(R.id.tv_status1);
        status2Tv =  itemView.findViewById(R.id.tv_status2);
        lineView =  itemView.findViewById(R.id.line);
    }


}
