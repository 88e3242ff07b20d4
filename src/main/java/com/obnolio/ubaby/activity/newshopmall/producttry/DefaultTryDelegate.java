/*
 * A row delegate that the adapter never selects, since isForViewType returns false for every item;
 * it uses the product_try_good layout and binds nothing.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;

public class DefaultTryDelegate implements ItemDelegate {

    @Override
    public void convert(RecyclerViewHolder viewHolder, Object item, int i) {

    }

    @Override
    public boolean isForViewType(Object item, int i) {
        // Returning false keeps this delegate out of view-type selection.
        return false;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.product_try_good;
    }

    @Override
    public void onCreateView(RecyclerViewHolder viewHolder) {

    }
}
