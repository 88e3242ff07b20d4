/*
 * Holds a row's root view and title text view, looked up once when the holder is built so the
 * adapter can bind text and clicks directly.
 */
package com.obnolio.ubaby.activity.knowledge.tags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class VideoTagsViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTxt;

    public View itemRootView;

    public VideoTagsViewHolder(View itemView) {
        super(itemView);
        itemRootView =  itemView.findViewById(R.id.itemRootView);
        titleTxt = (TextView) itemView.findViewById(R.id.videoTitleTxt);
    }


}
