/*
 * Model for the home knowledge-video card: each bind gives the widget the constructor's toggle
 * listener and asks it to refresh itself.
 */
package com.obnolio.ubaby.views.home.model;

import android.support.annotation.StringRes;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.index.IndexKnowledgeVideoWidget;

/**
 * 首页关爱知识卡片
 */
public class IndexKnowledgeVideoModel extends BaseCardModel<IndexKnowledgeVideoWidget> {
    private ToggleListener mlistener;
    @StringRes
    long dateline = 0;

    private IndexKnowledgeVideoWidget mIndexCareWarningWidget;

    public IndexKnowledgeVideoModel(ToggleListener listener) {
        this.mlistener = listener;
    }


    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_knowledgevideo_layout;
    }

    @Override
    public void bind(IndexKnowledgeVideoWidget indexCareWarningWidget) {
        this.mIndexCareWarningWidget = indexCareWarningWidget;
        this.mIndexCareWarningWidget.setModelShowListener(mlistener);
        // refresh runs on every bind, so a rebound widget reloads without any data from this
        // model.
        this.mIndexCareWarningWidget.refresh();

    }

    /**
     * Only records the date; the bound widget is not told, and bind does not pass it on.
     */
    public void updateCard(long dateline) {
        this.dateline = dateline;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
