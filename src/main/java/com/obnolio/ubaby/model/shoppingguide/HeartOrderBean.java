/*
 * Holds one heart-order entry for a list adapter: getStateType always reports 0, and the item
 * provider is whatever class the caller stored in provider.
 */
package com.obnolio.ubaby.model.shoppingguide;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class HeartOrderBean implements ViewStateProvider {
    public int id;
    public String title;
    public String content;
    public String imagePath;
    public String heartId;
    public boolean isComplete;
    public String shareUrl;
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return provider;
    }

    /**
     * Null until the caller sets it; getViewProviderClass returns it unchanged.
     */
    public Class<? extends ItemProvider> provider;
}
