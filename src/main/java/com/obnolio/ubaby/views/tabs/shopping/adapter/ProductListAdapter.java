package com.obnolio.ubaby.views.tabs.shopping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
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
        // Each delegate covers one kind of row in the home list, and all of them are registered
        // before any holder is created.
        addDelegate(new GuideProvider());
        addDelegate(new TryProductProvider());
        addDelegate(new AdvertProvider());
        addDelegate(new SubjectBannerProvider());
        addDelegate(new ProductTryProvider());
        addDelegate(new VideoAdvertProvider());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public RecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A holder returned by findHolder is used as it is. Only a new one is inflated from the
        // view type's layout, then attached and initialised in that order.
        RecyclerViewHolder holder = findHolder(parent, viewType);
        if (holder == null) {
            int layoutId = layoutIdFor(viewType);
            holder = RecyclerViewHolder.createHolder(context, parent, layoutId);
            attachHolder(parent, holder, viewType);
            initHolder(holder, viewType);
        }
        return holder;
    }

}
