/*
 * Caches the views of one video card so the adapter can bind them without repeated lookups. The
 * adapter writes sizes, padding, visibility and text into these public fields.
 */
package com.obnolio.ubaby.activity.knowledge.tabs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class KVideoItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconIV;
    public TextView titleTxt;
    public TextView contentTxt;
    public TextView playDurationTxt;

    public View root;
    public View itemRootView;
    public View contentRootRl;
    public View coverImgCornerView;
    public View rightPaddingView;

    public KVideoItemViewHolder(View itemView) {
        super(itemView);
        // root and itemRootView look up the same id, so the padding set through root and the click
        // listener set through itemRootView act on one view.
        root = itemView.findViewById(R.id.itemRootView);
        itemRootView = itemView.findViewById(R.id.itemRootView);
        contentRootRl = itemView.findViewById(R.id.contentRootRl);
        coverImgCornerView = itemView.findViewById(R.id.coverImgCornerView);
        rightPaddingView = itemView.findViewById(R.id.rightPaddingView);
        // The view ids differ from the field names: iconIV maps to coverImgIV, and playDurationTxt
        // maps to playAudioDurationTxt.
        iconIV = (ImageView) itemView.findViewById(R.id.coverImgIV);
        titleTxt = (TextView) itemView.findViewById(R.id.videoTitleTxt);
        contentTxt = (TextView) itemView.findViewById(R.id.contentTxt);
        playDurationTxt = (TextView) itemView.findViewById(R.id.playAudioDurationTxt);
    }
}
