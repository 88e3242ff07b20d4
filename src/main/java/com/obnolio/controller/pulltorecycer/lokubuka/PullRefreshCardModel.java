package com.obnolio.controller.pulltorecycer.lokubuka;

import android.view.View;

import com.obnolio.controller.R;

/**
 * The row at the end of a card list that shows more cards are being loaded.
 */
public class PullRefreshCardModel extends BaseCardModel<View> {

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_pull_refresh_view;
    }
}
