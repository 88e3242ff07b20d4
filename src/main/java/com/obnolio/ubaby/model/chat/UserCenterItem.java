/*
 * Adds list-row behaviour to a SettingItem2 so it can be shown by a provider-driven list. It
 * always reports state type 4 and returns the TitleItemProvider class unless a caller replaces
 * viewProvider.
 */
package com.obnolio.ubaby.model.chat;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.settingsview.item2.SettingItem2;
import com.obnolio.ubaby.listitem.TitleItemProvider;

public class UserCenterItem  extends SettingItem2 implements ViewStateProvider{

    public Class<? extends ItemProvider> viewProvider = TitleItemProvider.class;

    @Override
    public int getStateType() {
        return 4;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
