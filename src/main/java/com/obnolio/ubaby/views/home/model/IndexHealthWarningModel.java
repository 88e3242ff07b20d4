/*
 * Model for the home health-tip card. It keeps the latest StatsBean and the toggle listener and
 * hands both to the bound IndexHealthWarningWidget, whether the data arrives before or after bind.
 */
package com.obnolio.ubaby.views.home.model;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.IndexHealthWarningWidget;
import com.obnolio.ubaby.views.home.bean.StatsBean;

/**
 * 首页健康提示卡片
 */
public class IndexHealthWarningModel extends BaseCardModel<IndexHealthWarningWidget> {
    private ToggleListener mlistener;

    private IndexHealthWarningWidget mIndexCardWarningWidget;
    private StatsBean cardData;

    public IndexHealthWarningModel(ToggleListener listener) {
        this.mlistener = listener;
    }


    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_healthwarning_layout;
    }

    @Override
    public void bind(IndexHealthWarningWidget indexCareWarningWidget) {
        this.mIndexCardWarningWidget = indexCareWarningWidget;
        this.mIndexCardWarningWidget.setModelShowListener(mlistener);
        // Null cardData means nothing has been loaded yet, so a fresh bind only sets the listener.
        if (null != cardData) {
            this.mIndexCardWarningWidget.loadWarning(cardData);
        }

    }

    public void updateCard(StatsBean cardBean) {
        this.cardData = cardBean;
        if (mIndexCardWarningWidget != null) {
            mIndexCardWarningWidget.loadWarning(cardBean);
        }
    }

    /**
     * Of the card models shown, only this one returns true here, asking the base model to save its
     * view state.
     */
    @Override
    public boolean shouldSaveViewState() {
        return true;
    }
}
