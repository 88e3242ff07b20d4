/*
 * A FrameLayout whose touch handling reports an event as consumed when the base FrameLayout
 * handling does not, so it keeps receiving the rest of a gesture that starts on it.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ConsumptionTouchView extends FrameLayout {
    public ConsumptionTouchView(Context context) {
        super(context);
    }

    public ConsumptionTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!super.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

}
