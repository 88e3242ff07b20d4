/*
 * Epoxy model for the home advert banner: bind hands the IndexAdWidget the show listener and flag
 * given at construction, asks it to load adverts for that flag, and keeps the widget so impression
 * tracking can be triggered later.
 */
package com.obnolio.ubaby.testassistant.homemodel;

import android.util.Log;

import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.model.IHomeModelShow;
import com.obnolio.ubaby.views.index2.IndexAdWidget;

public class AdvertBannerModel extends EpoxyModel<IndexAdWidget> {
    public AdvertBannerModel(IHomeModelShow iHomeModelShow, int flag) {
        this.mlistener = iHomeModelShow;
        this.flag = flag;
    }

    private IHomeModelShow mlistener;
    private int flag = 0;

    private IndexAdWidget mIndexAdWidget;

    @Override
    public void bind(IndexAdWidget view) {
        mIndexAdWidget = view;
        view.setModelShowListener(mlistener);
        view.updateAdvertData(flag);
    }

    /**
     * 外部更新广告统计
     */
    public void updateADTracker() {
        Log.e("tag_tm", "mIndexAdWidget = " + mIndexAdWidget);
        // Before the first bind no widget is kept, so the call does nothing.
        if (mIndexAdWidget != null) {
            mIndexAdWidget.upLoadAdvertIMPTrack();
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_advert_layout;
    }
}
