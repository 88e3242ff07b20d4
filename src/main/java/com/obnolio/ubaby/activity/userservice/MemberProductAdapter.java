/*
 * Adapter for a multi-type recycler list whose items are IBaseBean values; each row type is drawn
 * by one of the seven item view delegates registered when the adapter is constructed.
 */
package com.obnolio.ubaby.activity.userservice;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.activity.userservice.fragments.ProductCategoryTitleViewDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.ProductEvaluateItemViewDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.ProductEvaluateTitleViewDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.ProductHeaderViewDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.ProductPicDescViewDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.ProductServiceItemViewDelegate;
import com.obnolio.ubaby.activity.userservice.views.EmptyViewDelegate;

public class MemberProductAdapter extends MultiRecycleAdapter<IBaseBean, RecycleViewHolder> {

    /**
     * All delegates are added inside the constructor, so every instance has its full set of row
     * types before any items reach it; the context goes straight to the base adapter.
     */
    public MemberProductAdapter(Context context) {
        super(context);
        addItemViewDelegate(new ProductHeaderViewDelegate());
        addItemViewDelegate(new ProductCategoryTitleViewDelegate());
        addItemViewDelegate(new ProductPicDescViewDelegate());
        addItemViewDelegate(new ProductEvaluateTitleViewDelegate());
        addItemViewDelegate(new ProductEvaluateItemViewDelegate());
        addItemViewDelegate(new ProductServiceItemViewDelegate());
        // The empty view delegate is added last, after the six product delegates.
        addItemViewDelegate(new EmptyViewDelegate());



    }

}
