/*
 * Builds the recycler adapter for a member page of ViewStateProvider items by registering seven
 * item delegates on BaseRecyclerAdapter in a fixed order; all other behaviour, including how an
 * item is matched to a delegate, comes from the base class.
 */
package com.obnolio.ubaby.activity.userservice;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.activity.userservice.fragments.DescribableProductDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.EvaluateDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.EvaluateTitleDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.ProductImageDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.ProductServiceDelegate;
import com.obnolio.ubaby.activity.userservice.fragments.ProductTitleDelegate;
import com.obnolio.ubaby.activity.userservice.views.EmptyItemConverter;

public class MemberFragmentAdapter extends BaseRecyclerAdapter<ViewStateProvider, RecyclerViewHolder> {
    /**
     * The context goes to the base adapter first, and each delegate is then added to the already
     * constructed adapter as a new instance, in the order written below.
     */
    public MemberFragmentAdapter(Context context) {
        super(context);
        addDelegate(new DescribableProductDelegate());
        addDelegate(new ProductTitleDelegate());
        addDelegate(new ProductImageDelegate());
        addDelegate(new EvaluateTitleDelegate());
        addDelegate(new EvaluateDelegate());
        addDelegate(new ProductServiceDelegate());
        addDelegate(new EmptyItemConverter());
    }
}
