/*
 * A RecyclerView adapter for ViewStateProvider items whose constructor registers twelve item
 * delegates with BaseRecyclerAdapter, one instance of each provider type used by the shopping list
 * screens.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.activity.knowledge.tools.VideoTabProvider;
import com.obnolio.ubaby.activity.newshopmall.producttry.EmptyListDelegate;
import com.obnolio.ubaby.activity.newshopmall.producttry.TitleListDelegate;
import com.obnolio.ubaby.activity.providers.shopmall.ExpertGoodsProvider;
import com.obnolio.ubaby.activity.providers.shopmall.HomeAdvertProvider;
import com.obnolio.ubaby.activity.providers.shopmall.HomeGuideItemProvider;
import com.obnolio.ubaby.activity.providers.shopmall.MemberProductProvider;
import com.obnolio.ubaby.activity.providers.shopmall.ProductTabProvider;
import com.obnolio.ubaby.activity.providers.shopmall.ProductTryBoxProvider;
import com.obnolio.ubaby.activity.providers.shopmall.ProductTryProvider;
import com.obnolio.ubaby.activity.providers.shopmall.ShopSubjectProvider;
import com.obnolio.ubaby.activity.providers.shopmall.ShoppingGuideSubjectProvider;

/**
 * The second type parameter fixes the holder type to RecyclerViewHolder, so every registered
 * delegate has to bind through that holder type.
 */
public class ShoppingAdapter extends BaseRecyclerAdapter<ViewStateProvider, RecyclerViewHolder> {


    /**
     * The context is handed straight to the base class. Delegates are added once here, so an
     * adapter instance always carries the same set, in the order listed below.
     */
    public ShoppingAdapter(Context context) {
	super(context);

	this.addDelegate(new HomeGuideItemProvider());
        this.addDelegate(new ProductTryProvider());
        this.addDelegate(new HomeAdvertProvider());
        this.addDelegate(new ShopSubjectProvider());
	this.addDelegate(new ProductTryBoxProvider());
	this.addDelegate(new EmptyListDelegate());
	this.addDelegate(new TitleListDelegate());
	this.addDelegate(new ProductTabProvider());
	this.addDelegate(new ExpertGoodsProvider());
	this.addDelegate(new MemberProductProvider());
	this.addDelegate(new VideoTabProvider());
	this.addDelegate(new ShoppingGuideSubjectProvider());
    }
}
