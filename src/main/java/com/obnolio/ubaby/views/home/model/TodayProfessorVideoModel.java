/*
 * Card model for the expert video section: it holds one bean and, on bind, passes it to
 * ProfessorVideoViewDelegate.setData.
 */
package com.obnolio.ubaby.views.home.model;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 *  专家视频模块
 */
public class TodayProfessorVideoModel extends BaseCardModel<ProfessorVideoViewDelegate> {

    /**
     * Bean fixed at construction and reused on each bind.
     */
    private  ArticleBean dataBean;
    /**
     * Last bound view; package-private and replaced on each bind.
     */
    ProfessorVideoViewDelegate cardViewWidget;

    public TodayProfessorVideoModel(ArticleBean bean) {
        this.dataBean = bean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_professor_video_layout;
    }

    @Override
    public void bind(ProfessorVideoViewDelegate ProfessorVideoDelegate) {

        this.cardViewWidget = ProfessorVideoDelegate;
        this.cardViewWidget.setData(dataBean);
    }

}
