/*
 * Plain row model with title, subtitle, url and count fields; its state type is fixed at 0 and it
 * supplies no provider class.
 */
package com.obnolio.ubaby.activity.userservice.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class DefaultModel implements ViewStateProvider{
    public int count ;

    public DefaultModel() {

    }
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }

    public String title;
    public String subtitle;
    public String url;
}
