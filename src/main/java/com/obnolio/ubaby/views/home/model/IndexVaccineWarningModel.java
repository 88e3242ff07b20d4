/*
 * Model for the home vaccine card. It caches a date and a birthday and passes both, with the
 * toggle listener, to the bound IndexVaccineWarningWidget whichever of bind and updateCard comes
 * first.
 */
package com.obnolio.ubaby.views.home.model;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.index.IndexVaccineWarningWidget;

/**
 * 首页关爱疫苗卡片
 */
public class IndexVaccineWarningModel extends BaseCardModel<IndexVaccineWarningWidget> {
    private ToggleListener mlistener;
    private long dateline = 0;
    private long birthday;

    private IndexVaccineWarningWidget mIndexCareWarningWidget;

    public IndexVaccineWarningModel(ToggleListener listener) {
        this.mlistener = listener;
    }


    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_vaccinewarning_layout;
    }

    @Override
    public void bind(IndexVaccineWarningWidget indexCareWarningWidget) {
        this.mIndexCareWarningWidget = indexCareWarningWidget;
        this.mIndexCareWarningWidget.setModelShowListener(mlistener);
        // Replay depends on dateline alone: after updateCard(0, b), a later bind skips the call
        // though b was stored. A direct updateCard pushes any values, zeros included.
        if (0 != dateline) {
            this.mIndexCareWarningWidget.updateBirthday(dateline, birthday);
        }

    }

    public void updateCard(long dateline, long birthday) {
        this.dateline = dateline;
        this.birthday = birthday;
        if (mIndexCareWarningWidget != null) {
            mIndexCareWarningWidget.updateBirthday(dateline, birthday);
        }

    }

}
