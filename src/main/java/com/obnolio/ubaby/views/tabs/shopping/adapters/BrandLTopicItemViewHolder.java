/*
 * Holds the views of one topic card, all looked up once by id: the picture, the round avatar, the
 * title, the nickname, the count text and the clickable root.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class BrandLTopicItemViewHolder extends RecyclerView.ViewHolder {

    ImageView iv_icon;
    ImageView iv_topic;
    TextView tv_title;
    TextView tv_nick;
    TextView tv_price;

    public View itemRootView;

    public BrandLTopicItemViewHolder(View itemView) {
        super(itemView);
        iv_icon = (ImageView) itemView.findViewById(R.id.imgIV);
        iv_topic = (ImageView) itemView.findViewById(R.id.readingindexHead);
        tv_title = (TextView) itemView.findViewById(R.id.tv_topic_content);
        tv_nick = (TextView) itemView.findViewById(R.id.txtNick);
        // The field name does not match its content: this is the tv_share view, and the adapter
        // writes item.number into it.
        tv_price = (TextView) itemView.findViewById(R.id.tv_share);
        itemRootView = itemView.findViewById(R.id.itemRootView);
    }
}
