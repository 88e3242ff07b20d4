/*
 * Holds a shopping request's message and detail strings; as a view-state provider it reports no
 * provider class and state type 0.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class ShoppingHttpResult implements ViewStateProvider {
    public String message;
    public String detail;

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }

    @Override
    public int getStateType() {
        return 0;
    }
}
