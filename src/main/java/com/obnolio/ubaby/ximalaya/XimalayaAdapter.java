/*
 * Recycler adapter over a list of plain Objects. It registers two item delegates,
 * AlbumItemDelegate and XimalayaTitleLabelItem, and the second one claims SettingItem2 entries.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;

/**
 * 喜马拉雅适配器
 */
public class XimalayaAdapter extends BaseRecyclerAdapter<Object,RecyclerViewHolder> {
    public XimalayaAdapter(Context context) {
        super(context);
        addDelegate(new AlbumItemDelegate());
        addDelegate(new XimalayaTitleLabelItem());
    }
}
