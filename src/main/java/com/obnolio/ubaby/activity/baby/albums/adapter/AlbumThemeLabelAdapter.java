/*
 * Shows theme label rows. It registers a single row delegate with the shared multi-type adapter
 * and holds any IBaseBean data.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.activity.baby.albums.views.AlbumThemeListViewDelegate;

public class AlbumThemeLabelAdapter extends MultiRecycleAdapter<IBaseBean, RecycleViewHolder> {
    public AlbumThemeLabelAdapter(Context context) {
        super(context);
        addItemViewDelegate(new AlbumThemeListViewDelegate());
    }
}
