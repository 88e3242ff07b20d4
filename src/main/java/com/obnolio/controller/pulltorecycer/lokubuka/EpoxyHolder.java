/*
 * Abstract holder whose subclasses attach themselves to an item view in bindView.
 */
package com.obnolio.controller.pulltorecycer.lokubuka;

import android.view.View;

public abstract class EpoxyHolder {
    protected abstract void bindView(View itemView);
}
