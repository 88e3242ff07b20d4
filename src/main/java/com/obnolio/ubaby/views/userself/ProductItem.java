/*
 * Plain data holder for one product row: display text, two prices, badge, link and image address,
 * plus the renderer class that the item's builder assigns.
 */
package com.obnolio.ubaby.views.userself;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class ProductItem implements ViewStateProvider{
    public String title;
    public String description;
    public String discountPrice;
    public String originalPrice;
    public String badge;
    public String url;
    public String imageUrl;
    public Class<? extends ItemProvider> viewProviderClass;

    @Override
    public int getStateType() {
        // Always reports state type 0; the renderer comes from the public field and stays null
        // unless assigned.
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProviderClass;
    }
}
