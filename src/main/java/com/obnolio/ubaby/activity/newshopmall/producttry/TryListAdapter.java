package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;

public class TryListAdapter extends BaseRecyclerAdapter<ViewStateProvider, RecyclerViewHolder> {

    public TryListAdapter(Context context) {
        super(context);
        // DefaultTryDelegate never matches. Boxes go to TryBoxDelegate (stateType 2), products
        // to TryGoodDelegate (stateType 3) and reports to ProductTryReportViewDelegate (stateType 1).
        addDelegate(new DefaultTryDelegate());
        addDelegate(new TryGoodDelegate());
        addDelegate(new TryBoxDelegate());
        addDelegate(new ProductTryReportViewDelegate());
    }
}
