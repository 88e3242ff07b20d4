/*
 * Recycler adapter for ProductModel rows drawn by a single ProductOrderItemDelegate built from the
 * given width and height.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.ubaby.views.tabs.shopping.providers.ProductOrderItemDelegate;

public class ProductListAdapter extends BaseRecyclerAdapter<ProductModel, RecyclerViewHolder> {
  public ProductListAdapter(Context context, int width, int height) {
    super(context);
    addDelegate(new ProductOrderItemDelegate(width, height));
  }

  /**
   * Same as the first constructor, except that it also passes buttonType to the delegate.
   */
  public ProductListAdapter(Context context, int width, int height, int buttonType) {
    super(context);
    addDelegate(new ProductOrderItemDelegate(width, height, buttonType));
  }

}
