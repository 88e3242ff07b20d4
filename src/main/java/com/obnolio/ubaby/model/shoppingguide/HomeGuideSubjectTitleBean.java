/*
 * Holds one subject title entry with its link and picture; it reports type_id as its state type
 * and the caller-set viewProvider as its item provider.
 */
package com.obnolio.ubaby.model.shoppingguide;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PictureItem;

public class HomeGuideSubjectTitleBean implements ViewStateProvider {
    public int id;
    public int type_id;
    public String title;
    public String pic;
    public String linkUrl;
    /**
     * Non-null from construction, so callers can fill it directly.
     */
    public PictureItem picture = new PictureItem();
    public Class<? extends ItemProvider> viewProvider = null;

    @Override
    public int getStateType() {
        return type_id;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
