/*
 * Holds the views of a picture-area cell, looked up once by id when the holder is built so binding
 * code can set the image and both texts without searching again; an id missing from the inflated
 * layout leaves its field null.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class PicAreaViewHolder  extends RecyclerView.ViewHolder {
    public TextView contentTextView,contentTxt;
    public ImageView picAreaImage;
    public View itemRootView;
    public PicAreaViewHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.itemRootView);
        picAreaImage = (ImageView) itemView.findViewById(R.id.pic_area_img);
        contentTextView = (TextView) itemView.findViewById(R.id.contentTextView);
        contentTxt = (TextView) itemView.findViewById(R.id.contentTxt);
    }
}
