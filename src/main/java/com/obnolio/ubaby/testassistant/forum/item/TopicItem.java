/*
 * Holds one topic row's title, reports a fixed state type of 1, which TopicItemBinder matches, and
 * returns no view provider class.
 */
package com.obnolio.ubaby.testassistant.forum.item;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class TopicItem implements ViewStateProvider {
    public String title;

    @Override
    public int getStateType() {
        return 1;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
