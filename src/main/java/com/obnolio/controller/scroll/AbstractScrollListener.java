/*
 * Base for scroll listeners. Each state change is first passed to a ScrollDirectionDetector, which
 * reports back to this object as its DirectionListener. Movement values 1 and 2 then both call the
 * subclass's onSettled hook.
 */
package com.obnolio.controller.scroll;

import com.obnolio.controller.visibility.util.ItemPositionProvider;
import com.obnolio.controller.visibility.util.ScrollDirectionDetector;

/**
 * Abstract base class for scroll listeners.
 */
public abstract class AbstractScrollListener implements ScrollCallback,
        ScrollDirectionDetector.DirectionListener {
	//滚动方向检测器
    private final ScrollDirectionDetector tracker = new ScrollDirectionDetector(this);

    @Override
    public void onStateChanged(ItemPositionProvider layoutManager, int visibleItems,
            int lastItem, int movement) {
        tracker.detect(layoutManager, visibleItems);
        // Any other movement value only updates direction tracking and does not trigger onSettled.
        switch (movement) {
        case 1:
            onSettled(layoutManager);
            break;
        case 2:
            onSettled(layoutManager);
            break;
        default:
            break;
        }
    }

    protected abstract void onSettled(ItemPositionProvider layoutManager);

}
