/*
 * Title row model with text, link, color and icon fields; its state type is a public field that
 * starts at 19.
 */
package com.obnolio.ubaby.activity.userservice.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class ProductTitleModel implements ViewStateProvider{
    public int paddingTop = 101;
    public String title;
    public String subtitle;
    public String moreText;
    public String actionUrl;
    /**
     * Opaque grey in ARGB form.
     */
    public int textColor = 0xff666666;
    public String icon;
    public int count;

    /**
     * Mutable; ProductTitleDelegate claims only items that report 21.
     */
    public int stateType = 19;
    @Override
    public int getStateType() {
        return this.stateType;
    }

    public int position ;

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
