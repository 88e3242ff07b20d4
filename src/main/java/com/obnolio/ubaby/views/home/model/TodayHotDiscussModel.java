/*
 * Card model for the hot-discussion section: it keeps the bean it was built with and, on bind,
 * passes it to HotDiscussViewDelegate.setData.
 */
package com.obnolio.ubaby.views.home.model;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 *  热议模块
 */
public class TodayHotDiscussModel extends BaseCardModel<HotDiscussViewDelegate> {

    /**
     * Bean given at construction, passed unchanged to every view bound.
     */
    private  ArticleBean dataBean;
    private HotDiscussViewDelegate cardViewWidget;

    public TodayHotDiscussModel(ArticleBean bean) {
        this.dataBean = bean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_todaydiscuss_layout;
    }

    @Override
    public void bind(HotDiscussViewDelegate TodayHotDiscussDelegate) {

        // Holds the last bound view; each bind replaces it.
        this.cardViewWidget = TodayHotDiscussDelegate;
        this.cardViewWidget.setData(dataBean);
    }

}
