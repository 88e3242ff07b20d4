/*
 * Holds the views of one topic card: cover image, avatar, content text, nickname and count text.
 * They are looked up once from the item view so TopicAdapter can fill them on each bind; rootView
 * gets the click handler.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class TopicViewHolder extends RecyclerView.ViewHolder{
    public View rootView;
    ImageView productImage;
    ImageView avatarImage;
    TextView contentText;
    TextView nickText;
    TextView shareText;
    public TopicViewHolder(View itemView) {
        super(itemView);
        productImage=itemView.findViewById(R.id.imgIV);
        avatarImage=itemView.findViewById(R.id.readingindexHead);
        contentText=itemView.findViewById(R.id.tv_topic_content);
        nickText=itemView.findViewById(R.id.txtNick);
        shareText=itemView.findViewById(R.id.tv_share);
        rootView=itemView.findViewById(R.id.itemRootView);
    }
}
