/*
 * Adapter for BrandDataItem lists that registers two view delegates, one for brand products and
 * one for brand topics, and passes each of them a reference to this adapter.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.views.tabs.shopping.ui.NBrandProductViewDelegate;
import com.obnolio.ubaby.views.tabs.shopping.ui.NBrandTopicViewDelegate;

public class BrandShopAdapter extends MultiRecycleAdapter<BrandDataItem,RecycleViewHolder> {

    public BrandShopAdapter(Context context) {
        super(context);
        addItemViewDelegate(new NBrandProductViewDelegate(this));
        addItemViewDelegate(new NBrandTopicViewDelegate(this));
    }

}
