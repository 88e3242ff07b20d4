/*
 * Card model for the essence-article section: it holds one bean and, on each bind, passes it to
 * EssenceArticleViewDelegate.setData.
 */
package com.obnolio.ubaby.views.home.model;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 *  精华文章模块
 */
public class TodayNewsModel extends BaseCardModel<EssenceArticleViewDelegate> {

    /**
     * Bean given at construction and reused on every bind.
     */
    private ArticleBean dataBean;
    private EssenceArticleViewDelegate cardViewWidget;

    public TodayNewsModel(ArticleBean bean) {
        this.dataBean = bean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_todaynews_layout;
    }

    @Override
    public void bind(EssenceArticleViewDelegate TodayNewsDelegate) {

        // Holds the last bound view before filling it with the bean.
        this.cardViewWidget = TodayNewsDelegate;
        this.cardViewWidget.setData(dataBean);
    }

}
