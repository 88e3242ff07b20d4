/*
 * Data holder for a titled link row that a list adapter can render; its state type is always 0 and
 * its view provider defaults to ServiceItem.
 */
package com.obnolio.ubaby.activity.self;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.views.self.ServiceItem;

public class SelfLinkItem implements ViewStateProvider {
    public String subTitle;
    public String title;
    public String url;

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getStateType() {
        return 0;
    }

    /**
     * Public and assignable, so one instance can be given another provider class before it is
     * bound.
     */
    public Class<? extends ItemProvider> viewProviderClass = ServiceItem.class;

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProviderClass;
    }
}
