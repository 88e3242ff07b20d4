/*
 * Recycler adapter for a multi-type list whose Object items are rendered through two item view
 * delegates registered when it is constructed.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;

/**
 * 喜马拉雅专辑列表: album rows and the label row.
 */
public class XimaLaYaAdapter extends MultiRecycleAdapter<Object, RecycleViewHolder> {
    public XimaLaYaAdapter(Context context) {
        super(context);
        // Items are typed Object so one list can hold rows for either delegate.
        addItemViewDelegate(new XiMaLaYaAlbumViewDelegate());
        addItemViewDelegate(new XiMalayaLableViewDelegate());
    }
}
