/*
 * Builds a recycler adapter over AlbumInfo whose rows are rendered by two delegates,
 * AlbumIndexViewProvider and AlbumItemConverter, registered in that order in the constructor.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.activity.baby.albums.views.AlbumIndexViewProvider;
import com.obnolio.ubaby.activity.baby.albums.views.AlbumItemConverter;

public class AlbumRecyclerAdapter extends BaseRecyclerAdapter<AlbumInfo, RecyclerViewHolder> {
    public AlbumRecyclerAdapter(Context mContext) {
        super(mContext);
        addDelegate(new AlbumIndexViewProvider());
        addDelegate(new AlbumItemConverter());
    }
}
