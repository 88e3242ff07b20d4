/*
 * Receives scroll notifications: onStateChanged when the scroll state changes, and onScrolled with
 * the first visible position and child count.
 */
package com.obnolio.controller.scroll;

import com.obnolio.controller.visibility.util.ItemPositionProvider;

public interface ScrollCallback {

    void onStateChanged(ItemPositionProvider lm, int mVisibleViewSize, int mTotalItemCount, int mState);

    void onScrolled(ItemPositionProvider layoutManager, int firstVisibleItem, int childCount);

}
