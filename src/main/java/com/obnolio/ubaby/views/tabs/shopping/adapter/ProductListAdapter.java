/*
 * Drives the shopping home list through BaseRecyclerAdapter by registering six item delegates,
 * each rendering one kind of entry. It also lets callers insert or replace entries by position.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapter;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.ubaby.views.tabs.shopping.providers.AdvertProvider;
import com.obnolio.ubaby.views.tabs.shopping.providers.GuideProvider;
import com.obnolio.ubaby.views.tabs.shopping.providers.ProductTryProvider;
import com.obnolio.ubaby.views.tabs.shopping.providers.SubjectBannerProvider;
import com.obnolio.ubaby.views.tabs.shopping.providers.TryProductProvider;
import com.obnolio.ubaby.views.tabs.shopping.providers.VideoAdvertProvider;

/**
 * 商城首页的列表
 */
public class ProductListAdapter extends BaseRecyclerAdapter{

    public ProductListAdapter(Context context) {
        super(context);
        addDelegate(new GuideProvider());
        addDelegate(new TryProductProvider());
        addDelegate(new AdvertProvider());
        addDelegate(new SubjectBannerProvider());
        addDelegate(new ProductTryProvider());
        addDelegate(new VideoAdvertProvider());
    }

    @SuppressWarnings("unchecked")
    public void insertItem(int position, Object item) {
        // Both insert and replace change the backing list directly and then refresh the whole list
        // with notifyDataSetChanged, so every visible row is bound again. The position must be in
        // range: 0 to size for add, 0 to size - 1 for set, or the List call throws.
        getItems().add(position, item);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void replaceItem(int position, Object item) {
        getItems().set(position, item);
        notifyDataSetChanged();
    }
}
