package com.obnolio.controller.pulltorecycer.lokubuka;

import android.view.View;

import com.obnolio.controller.R;

/**
 * Stands in a list for a card that is not shown; draws nothing.
 */
public class PlaceholderModel extends BaseCardModel<View> {

    public PlaceholderModel() {
        hide();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_placeholder_view;
    }
}
