/*
 * Card model for the shop-assist section: it holds one bean and, on bind, passes it to
 * ShopAssisstsViewDelegate.setData.
 */
package com.obnolio.ubaby.views.home.model;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 *  好物模块
 */
public class TodayShopAssistsModel extends BaseCardModel<ShopAssisstsViewDelegate> {

    /**
     * Bean fixed at construction and reused on every bind.
     */
    private ArticleBean dataBean;
    ShopAssisstsViewDelegate cardViewWidget;

    public TodayShopAssistsModel(ArticleBean bean) {
        this.dataBean = bean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_shop_assists_layout;
    }

    @Override
    public void bind(ShopAssisstsViewDelegate TodayNewsDelegate) {

        // Holds the last bound view before filling it from the bean.
        this.cardViewWidget = TodayNewsDelegate;
        this.cardViewWidget.setData(dataBean);
    }

}
