/*
 * Model for the home care-tip card. It caches a date and passes it, with the constructor's toggle
 * listener, to whichever IndexCareWarningWidget is bound. updateCard both stores the date and
 * pushes it to a bound widget, so updateCard and bind may come in either order.
 */
package com.obnolio.ubaby.views.home.model;

import android.support.annotation.StringRes;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.index.IndexCareWarningWidget;

/**
 * 首页关爱提示卡片
 */
public class IndexCareWarningModel extends BaseCardModel<IndexCareWarningWidget> {
    private ToggleListener mlistener;
    @StringRes
    long dateline = 0;

    private IndexCareWarningWidget mIndexCareWarningWidget;

    public IndexCareWarningModel(ToggleListener listener) {
        this.mlistener = listener;
    }


    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_carewarning_layout;
    }

    @Override
    public void bind(IndexCareWarningWidget indexCareWarningWidget) {
        this.mIndexCareWarningWidget = indexCareWarningWidget;
        this.mIndexCareWarningWidget.setModelShowListener(mlistener);
        // A dateline of 0 means no date yet and nothing is replayed; a real value of 0 is treated
        // the same way.
        if (0 != dateline) {
            this.mIndexCareWarningWidget.updateDate(dateline);
        }

    }

    public void updateCard(long dateline) {
        this.dateline = dateline;
        if (mIndexCareWarningWidget != null) {
            mIndexCareWarningWidget.updateDate(dateline);
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
