/*
 * Card model for the expert quick-report section: it holds one bean and, on bind, passes it to
 * ProfessorReportViewDelegate.setData.
 */
package com.obnolio.ubaby.views.home.model;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 *  专家速报模块
 */
public class TodayProfessorReportModel extends BaseCardModel<ProfessorReportViewDelegate> {

    /**
     * Bean fixed at construction and shown by every view bound.
     */
    private ArticleBean dataBean;
    /**
     * Last bound view; package-private and replaced on each bind.
     */
    ProfessorReportViewDelegate cardViewWidget;

    public TodayProfessorReportModel(ArticleBean bean) {
        this.dataBean = bean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_professor_report_layout;
    }

    @Override
    public void bind(ProfessorReportViewDelegate ProfessorReportDelegate) {

        this.cardViewWidget = ProfessorReportDelegate;
        this.cardViewWidget.setData(dataBean);
    }

}
