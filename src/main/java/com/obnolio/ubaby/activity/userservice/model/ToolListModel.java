/*
 * Row model for a titled list of ToolBean entries, with a fixed state type of 29 and no provider
 * class.
 */
package com.obnolio.ubaby.activity.userservice.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.model.ToolBean;

import java.util.ArrayList;
import java.util.List;

public class ToolListModel implements ViewStateProvider {

    public String title;

    public List<ToolBean> tools;

    public ToolListModel() {
        // tools starts as an empty list so callers can add to it without a null check.
        this.tools = new ArrayList<ToolBean>();
    }

    @Override
    public int getStateType() {
        return 29;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }

}
