/*
 * Holds one HomeCardBean and feeds it to a GrassProductViewWidget: the constructor stores the
 * bean, and each bind call passes that same bean to the view it is given.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.HomeCardBean;

public class ShopGrassModel extends EpoxyModel<GrassProductViewWidget> {
    private GrassProductViewWidget cardViewWidget;
    private HomeCardBean dataBean;

    /**
     * The bean is kept by reference, so changes made to it later show up on the next bind.
     */
    public ShopGrassModel(HomeCardBean data){
        this.dataBean = data;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.brand_productdetail_grass_model;
    }

    @Override
    public void bind(GrassProductViewWidget view) {
            // Only the most recently bound view is kept here.
            cardViewWidget = view;
            cardViewWidget.setData(dataBean);
    }
}
