/*
 * Multi-type adapter for the trial list. The constructor registers the product delegate, which
 * matches state type 3, then the box delegate, which matches type 2. Each item's getStateType
 * selects its row.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;

/**
 * 我的 试用
 */

public class ProductTryAdatper extends MultiRecycleAdapter<ViewStateProvider, RecycleViewHolder> {
    public ProductTryAdatper(Context context) {
        super(context);
        addItemViewDelegate(new ProductMyTryGoodViewDelegate());
        addItemViewDelegate(new ProductMyTryBoxViewDelegate());
    }
}
