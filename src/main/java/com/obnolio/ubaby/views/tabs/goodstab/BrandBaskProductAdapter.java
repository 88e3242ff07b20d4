/*
 * Recycler adapter for ProductModel items that draws every item with one NBaskProductViewDelegate;
 * the constructors differ only in which size values (none, a height, a height and width, or a
 * height with a width range) they pass to that delegate.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.ubaby.views.tabs.shopping.ui.NBaskProductViewDelegate;

public class BrandBaskProductAdapter extends MultiRecycleAdapter<ProductModel,RecycleViewHolder> {

    public BrandBaskProductAdapter(Context context) {
        super(context);
        addItemViewDelegate(new NBaskProductViewDelegate());
    }

    public BrandBaskProductAdapter(Context context, int height) {
        super(context);
        addItemViewDelegate(new NBaskProductViewDelegate(height));
    }

    public BrandBaskProductAdapter(Context context,int height, int width) {
        super(context);
        addItemViewDelegate(new NBaskProductViewDelegate(height,width));
    }

    /**
     * The width here is a minimum and maximum pair instead of one fixed value, and both go to the
     * delegate unchanged along with the height.
     */
    public BrandBaskProductAdapter(Context context,int height, int minwidth, int maxwidth) {
        super(context);
        addItemViewDelegate(new NBaskProductViewDelegate(height,minwidth,maxwidth));
    }
}
