/*
 * Forwards activation straight to the item: when a scroll listener picks a new active item, that
 * item's setActive gets the view and position.
 */
package com.obnolio.controller.scroll;

import android.view.View;

import com.obnolio.controller.visibility.item.VisibilityItem;

/**
 * item激活回调，调用setActive
 */
public class ActiveItemUpdater implements ActiveItemScrollListener.ActiveItemListener<VisibilityItem> {

    @Override
    public void onItemActive(VisibilityItem item, View view, int position) {
        item.setActive(view, position);
    }

}
