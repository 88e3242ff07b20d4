package com.obnolio.controller.pulltorecycer.lokubuka;

import android.view.View;

/**
 * A card of the home lists: an EpoxyModel shown by a BaseCardAdapter.
 */
public abstract class BaseCardModel<T extends View> extends EpoxyModel<T> {
}
