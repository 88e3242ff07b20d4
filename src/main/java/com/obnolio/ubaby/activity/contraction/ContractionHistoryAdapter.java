/*
 * Recycler adapter for the contraction history list; its constructor registers one
 * ContractionHistoryDelegate, which claims every item and supplies the row layout and binding.
 */
package com.obnolio.ubaby.activity.contraction;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;

public class ContractionHistoryAdapter extends BaseRecyclerAdapter<ViewStateProvider,RecyclerViewHolder> {
    public ContractionHistoryAdapter(Context ctx) {
        super(ctx);
        addDelegate(new ContractionHistoryDelegate());
    }
}
