/*
 * Card model for an index advert row. On bind, it gives the widget the toggle listener and the ad
 * slot position, asks the widget to refresh its ads, and keeps the widget so a later refreshAd
 * call can report an impression on it.
 */
package com.obnolio.ubaby.testassistant.advert;

import android.util.Log;
import android.view.View;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.model.ToggleListener;
import com.obnolio.ubaby.views.index2.IndexAdWidget;

public class IndexAdHolder extends BaseCardModel{
    
    private ToggleListener model;
    private IndexAdWidget adWidget;
    /**
     * Slot index passed to the widget's refreshAds on each bind.
     */
    private int adPosition = 0;
    
    
    @Override
    public void bind(View view) {

        bindWidget((IndexAdWidget) view);
    }


    public IndexAdHolder(ToggleListener model, int position){
        this.model = model;
        this.adPosition = position;
    }
    
    public void bindWidget(IndexAdWidget view) {
        this.adWidget = view;
        adWidget.setModelShowListener(model);
        adWidget.refreshAds(adPosition);
    }
    
    public void refreshAd() {
        Log.e("tag_tm","mIndexAdWidget = "+adWidget);
        // No widget is stored before the first bind, so until then the call does nothing.
        if (adWidget != null) {
            adWidget.reportImpression();
        }
    }
    
    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_advert_layout;
    }

}
