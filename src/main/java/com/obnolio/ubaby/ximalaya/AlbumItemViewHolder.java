/*
 * Holds direct references to the five views of an album row, the cover image and the title, intro,
 * play count and track count texts, looked up by id when the holder is constructed.
 */
package com.obnolio.ubaby.ximalaya;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class AlbumItemViewHolder extends RecyclerView.ViewHolder{
    public ImageView coverImage;
    public TextView titleView;
    public TextView introView;
    public TextView playCountView;
    public TextView trackCountView;

    public AlbumItemViewHolder(View itemView) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.iv);
        titleView = (TextView) itemView.findViewById(R.id.tv1);
        introView = (TextView) itemView.findViewById(R.id.tv2);
        playCountView = (TextView) itemView.findViewById(R.id.tv3);
        trackCountView = (TextView) itemView.findViewById(R.id.tv4);
    }

    /**
     * Wraps an existing holder's item view in a new holder, repeating the five lookups on every
     * call.
     */
    public static AlbumItemViewHolder from(RecyclerView.ViewHolder viewHolder){
        return new AlbumItemViewHolder(viewHolder.itemView);
    }
}
