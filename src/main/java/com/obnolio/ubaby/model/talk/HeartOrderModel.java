/*
 * Model whose state type is always 0 and whose view provider class is whatever a caller stores in
 * the public viewProvider field, null until set.
 */
package com.obnolio.ubaby.model.talk;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class HeartOrderModel implements ViewStateProvider {
    public Class<? extends ItemProvider> viewProvider = null;

    @Override
    public int getStateType() {

        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }

}
