/*
 * Abstract holder giving bindView an empty default that overriding subclasses must still call
 * through super.
 */
package com.obnolio.controller.pulltorecycer.lokubuka;

import android.support.annotation.CallSuper;
import android.view.View;

public abstract class BaseEpoxyHolder extends EpoxyHolder {

    @Override
    @CallSuper
    protected void bindView(View itemView) {
    }
}
