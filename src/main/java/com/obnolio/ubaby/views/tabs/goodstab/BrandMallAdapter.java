/*
 * Recycler adapter for BrandMallItem rows that registers two delegates on creation,
 * BrandProductProvider and then BrandListProvider, and gives each one this adapter.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.views.tabs.shopping.providers.BrandListProvider;
import com.obnolio.ubaby.views.tabs.shopping.providers.BrandProductProvider;

public class BrandMallAdapter extends BaseRecyclerAdapter<BrandMallItem, RecyclerViewHolder> {

  public BrandMallAdapter(Context context) {
    super(context);
    addDelegate(new BrandProductProvider(this));
    addDelegate(new BrandListProvider(this));

  }
}
