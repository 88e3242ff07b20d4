/*
 * Builds a recycler adapter over ViewStateProvider items, with AlbumThemeViewProvider as the only
 * delegate registered here.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.activity.baby.albums.views.AlbumThemeViewProvider;

public class AlbumSummaryAdapter extends BaseRecyclerAdapter<ViewStateProvider, RecyclerViewHolder> {
    public AlbumSummaryAdapter(Context mContext) {
        super(mContext);
        addDelegate(new AlbumThemeViewProvider());
    }
}
