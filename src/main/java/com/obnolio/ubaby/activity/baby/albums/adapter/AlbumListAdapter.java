/*
 * Shows a list of album entries. Each entry is drawn by one of two row delegates, and the shared
 * multi-type adapter decides which delegate handles each row.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.activity.baby.albums.views.AlbumImgItemViewDelegate;
import com.obnolio.ubaby.activity.baby.albums.views.AlbumItemViewDelegate;

public class AlbumListAdapter extends MultiRecycleAdapter<AlbumItem, RecycleViewHolder> {
    public AlbumListAdapter(Context context) {
        super(context);
        // Both delegates are registered once, at construction, before any rows are bound.
        addItemViewDelegate(new AlbumItemViewDelegate());
        addItemViewDelegate(new AlbumImgItemViewDelegate());
    }
}
