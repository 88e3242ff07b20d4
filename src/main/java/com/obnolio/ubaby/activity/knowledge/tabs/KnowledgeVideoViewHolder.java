/*
 * Caches the views of one video card row, looked up by id in the inflated item layout and exposed
 * as public fields that binding code reads and sets directly.
 */
package com.obnolio.ubaby.activity.knowledge.tabs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class KnowledgeVideoViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public View clickView;
    public ImageView coverImage;
    public View coverCornerView;
    public TextView titleText;
    public TextView contentText;
    public TextView durationText;
    public View contentRoot;
    public View rightPaddingView;

    public KnowledgeVideoViewHolder(View itemView) {
        super(itemView);
        // rootView and clickView are the same view, so the right padding and the click target sit
        // on one view.
        rootView = itemView.findViewById(R.id.itemRootView);
        clickView = itemView.findViewById(R.id.itemRootView);
        contentRoot = itemView.findViewById(R.id.contentRootRl);
        coverCornerView = itemView.findViewById(R.id.coverImgCornerView);
        rightPaddingView = itemView.findViewById(R.id.rightPaddingView);
        coverImage = (ImageView) itemView.findViewById(R.id.coverImgIV);
        titleText = (TextView) itemView.findViewById(R.id.videoTitleTxt);
        // contentText and durationText both show the duration; the adapter makes at most one of
        // them visible, chosen by fileType.
        contentText = (TextView) itemView.findViewById(R.id.contentTxt);
        durationText = (TextView) itemView.findViewById(R.id.playAudioDurationTxt);
    }

}
