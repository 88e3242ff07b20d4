/*
 * ViewHolder that finds the six child views of the track row once, in its constructor. from wraps
 * any existing holder's itemView in a new instance, so every call repeats those lookups.
 */
package com.obnolio.ubaby.ximalaya;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.views.CircleImageView;
import com.obnolio.ubaby.R;

/**
 * 喜马拉雅声音列表项ViewHolder
 */
public class XimalayaTrackViewHolder  extends RecyclerView.ViewHolder{

    public XiMaLaYaPlayingView playingView;
    public CircleImageView coverView;
    public TextView titleView;
    public TextView playCountView;
    public TextView durationView;
    public TextView updateTimeView;
    public XimalayaTrackViewHolder(View itemView) {
        super(itemView);
        playingView = (XiMaLaYaPlayingView) itemView.findViewById(R.id.iv);
        coverView = (CircleImageView) itemView.findViewById(R.id.civ);
        titleView = (TextView) itemView.findViewById(R.id.tv1);
        playCountView = (TextView) itemView.findViewById(R.id.tv2);
        durationView = (TextView) itemView.findViewById(R.id.tv3);
        updateTimeView = (TextView) itemView.findViewById(R.id.tv4);
    }

    /**
     * Works with any holder whose itemView contains these ids. A missing id leaves the matching
     * field null.
     */
    public static XimalayaTrackViewHolder from(RecyclerView.ViewHolder holder){
        return new XimalayaTrackViewHolder(holder.itemView);
    }
}
