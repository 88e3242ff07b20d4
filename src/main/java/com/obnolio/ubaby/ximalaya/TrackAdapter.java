/*
 * Builds a recycler adapter over plain objects whose rows are drawn by two delegates, one for the
 * select-number header row and one for track rows.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;

/**
 * 声音列表适配器: the select-number header row and the track rows.
 */
public class TrackAdapter extends BaseRecyclerAdapter<Object, RecyclerViewHolder> {
    public TrackAdapter(Context context) {
        super(context);
        addDelegate(new XimalayaSelectNumberItem());
        addDelegate(new XimalayaTrackItem());
    }
}
