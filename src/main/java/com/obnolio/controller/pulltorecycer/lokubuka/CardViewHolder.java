/*
 * Row holder of the card adapter; it inflates the layout given as the view type.
 */
package com.obnolio.controller.pulltorecycer.lokubuka;

import android.view.ViewGroup;

/**
 * Row holder of a BaseCardAdapter.
 */
public class CardViewHolder extends EpoxyViewHolder {

    public CardViewHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }
}
