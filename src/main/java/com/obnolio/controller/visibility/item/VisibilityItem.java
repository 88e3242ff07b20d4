/*
 * Describes a list item that reports how much of its view is visible and can be activated or
 * deactivated.
 */
package com.obnolio.controller.visibility.item;

import android.view.View;

/**
 * 列表中可被激活（如自动播放）的一项
 */
public interface VisibilityItem {

    /**
     * @return view 可见部分的百分比，0-100
     */
    int getVisibilityPercents(View view);

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
