/*
 * Card model that keeps a keyword string and a model code for a HealthNotice view. bind stores the
 * view, attaches the toggle listener and applies the keywords if they are non-empty. updateCard
 * saves new values and, once a view is bound, pushes them to it and refreshes it; before that,
 * bind applies them later.
 */
package com.obnolio.ubaby.views.home.model;

import android.text.TextUtils;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.HealthNotice;

public class HealthNoticeModel extends BaseCardModel<HealthNotice> {
    private String        kewords;
    private HealthNotice  mHealthNotice;
    /**
     * Default code passed along with the keywords until updateCard supplies another.
     */
    private String        model      = "2";
    public HealthNoticeModel(ToggleListener listener) {
        mlistener = listener;
    }

    private ToggleListener mlistener;

    @Override
    public void bind(HealthNotice view) {
        this.mHealthNotice = view;
        view.setModelShowListener(mlistener);
        if (!TextUtils.isEmpty(kewords)) {
            view.setKeywordOfTips(kewords,model);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_healthnotice_layout;
    }

    public void updateCard(String params, String mModel) {
        kewords = params;
        model = mModel;
        if (mHealthNotice != null) {
            mHealthNotice.setKeywordOfTips(kewords, mModel);
            mHealthNotice.refresh();
        }
    }
}
