/*
 * Holds direct references to a track row's playing indicator, round cover image and four text
 * views (title, play count, duration, update time), found by id once in the constructor.
 */
package com.obnolio.ubaby.ximalaya;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.views.CircleImageView;
import com.obnolio.ubaby.R;

public class XiMaLaYaTrackHolder extends RecyclerView.ViewHolder{
    public XiMaLaYaPlayingView playingView;
    public CircleImageView circleImageView;
    public TextView titleTv,playCountTv,durationTv,updateTv;
    public XiMaLaYaTrackHolder(View itemView) {
        super(itemView);
        playingView = ((XiMaLaYaPlayingView) itemView.findViewById(R.id.iv));
        circleImageView = ((CircleImageView) itemView.findViewById(R.id.civ));
        titleTv = ((TextView) itemView.findViewById(R.id.tv1));
        playCountTv = ((TextView) itemView.findViewById(R.id.tv2));
        durationTv = ((TextView) itemView.findViewById(R.id.tv3));
        updateTv = ((TextView) itemView.findViewById(R.id.tv4));
    }
    /**
     * Wraps any holder's itemView in a new instance, so each call repeats the six id lookups; the
     * row layout must contain all six ids.
     */
    public static  XiMaLaYaTrackHolder load(RecyclerView.ViewHolder holder){
        return new XiMaLaYaTrackHolder(holder.itemView);
    }
}
