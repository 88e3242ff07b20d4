/*
 * Holds the views of one video card row, found once when the holder is created. Binding code then
 * reaches the player, title, cover, start button, loading bar and visibility text through final
 * fields.
 */
package com.obnolio.ubaby.testassistant.listvideo.component.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.ubaby.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public final VideoPlayerView player;
    public final TextView title;
    public final ImageView cover;
    public final ImageView startButton;
    public final ProgressBar loadingBar;
    public final TextView visibilityPercents;

    public VideoViewHolder(View view) {
        super(view);

        // findViewById returns null for an id that is not in the row layout, and each cast throws
        // if the view with that id has another type.
        player = (VideoPlayerView) view.findViewById(R.id.player);
        title = (TextView) view.findViewById(R.id.title);
        cover = (ImageView) view.findViewById(R.id.cover);
        startButton = (ImageView) view.findViewById(R.id.start);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        visibilityPercents = (TextView) view.findViewById(R.id.visibility_percents);
    }
}
