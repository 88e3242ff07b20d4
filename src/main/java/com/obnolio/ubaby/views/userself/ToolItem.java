/*
 * Data holder for one tool entry: id, statistics id, name, icon, badge count, selection flag and
 * target address, plus the renderer class that the item's builder assigns.
 */
package com.obnolio.ubaby.views.userself;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class ToolItem implements ViewStateProvider {

    public int id;
    public String statId;

    public String name;
    public String iconUrl;
    public int count;
    public boolean selected = false;
    public String url;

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
