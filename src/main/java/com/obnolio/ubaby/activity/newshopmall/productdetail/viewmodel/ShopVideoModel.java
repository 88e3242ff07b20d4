/*
 * Pairs one HomeCardBean with a ShopVideoViewWidget: the constructor keeps the bean, and bind
 * passes it to each view it receives.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.HomeCardBean;

public class ShopVideoModel extends EpoxyModel<ShopVideoViewWidget> {
    private ShopVideoViewWidget cardViewWidget;
    private HomeCardBean dataBean;

    /**
     * The bean is kept by reference, so edits to it after construction appear when bind runs
     * again.
     */
    public ShopVideoModel(HomeCardBean data){
        this.dataBean = data;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.brand_productdetail_video_model;
    }

    @Override
    public void bind(ShopVideoViewWidget view) {
            cardViewWidget = view;
            // The same stored bean goes to every view bound, so reused views all show identical
            // data.
            cardViewWidget.setData(dataBean);
    }
}
