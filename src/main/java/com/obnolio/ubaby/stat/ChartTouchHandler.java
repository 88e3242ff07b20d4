/*
 * Handler to which XYChart.onTouchEvent passes each accepted event, returning the handler's
 * result.
 */
package com.obnolio.ubaby.stat;

import android.view.MotionEvent;

public interface ChartTouchHandler {
    public boolean handleTouch(MotionEvent event);
}
