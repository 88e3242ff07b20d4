/*
 * Model for the home tools card: bind hands the IndexCardView to the base model and keeps a
 * reference, so later calls from other pages can update it.
 */
package com.obnolio.ubaby.views.home.model;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.views.index.IndexCardView;

/**
 * 首页测试介绍等入口详情
 */
public class IndexCardToolsModel extends BaseCardModel<IndexCardView> {

    IndexCardView cardView;


    @Override
    protected int getDefaultLayout() {
        return R.layout.index_card_tools_model;
    }

    @Override
    public void bind(IndexCardView indexCardView) {
        super.bind(indexCardView);
        cardView = indexCardView;
    }

    /**
     * 提供给外部页面更新控件数据用
     */
    public void update(String key, CalendarLogic20.DayInfo value) {
        // Before bind, cardView is null and this call and updateSameModel are dropped, not queued
        // for later.
        if (cardView != null) {
            cardView.bindCalendar(key, value);
        }
    }

    /**
     * 更新相同类型的model
     */
    public void updateSameModel() {
        if (cardView != null) {
            cardView.reloadTools();
        }
    }
}
