/*
 * Caches the views of one topic-style row, found by id when the holder is created, so binding code
 * can fill the title, subtitle, browse and number text and the image without repeated lookups.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class TopicViewHolder extends RecyclerView.ViewHolder {
    public TextView groupTopicFirstBrowseText;
    public TextView titleText;
    public TextView subTitleText;
    public ImageView rootImage;
    public TextView txtNumText;

    public TopicViewHolder(View itemView) {
        super(itemView);
        this.groupTopicFirstBrowseText = (TextView) itemView.findViewById(R.id.group_topic_first_browse);
        this.titleText = (TextView) itemView.findViewById(R.id.titleTxt);
        this.subTitleText = (TextView) itemView.findViewById(R.id.subTitle);
        this.rootImage = (ImageView) itemView.findViewById(R.id.rootImage);
        this.txtNumText = (TextView) itemView.findViewById(R.id.txtNum);
    }

    /**
     * Wraps the item view of an existing holder in a new holder; the id lookups run again, and any
     * id that view lacks leaves its field null.
     */
    public static TopicViewHolder from(RecyclerView.ViewHolder viewHolder) {
        return new TopicViewHolder(viewHolder.itemView);
    }
}
