/*
 * Wraps one HomeCardBean for a ShopRecommendViewWidget: the bean is fixed at construction, and
 * every bind hands it to the supplied view through setData.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.HomeCardBean;

public class ShopRecommendModel extends EpoxyModel<ShopRecommendViewWidget> {
    private ShopRecommendViewWidget cardViewWidget;
    private HomeCardBean dataBean;

    /**
     * The bean is kept by reference, so edits to it after construction reach the view on the next
     * bind.
     */
    public ShopRecommendModel(HomeCardBean data){
        this.dataBean = data;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.brand_productdetail_recommend_model;
    }

    @Override
    public void bind(ShopRecommendViewWidget view) {
            // Each bind replaces the stored view with the new one.
            cardViewWidget = view;
            cardViewWidget.setData(dataBean);
    }
}
