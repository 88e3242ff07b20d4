/*
 * Fling callback that takes the two MotionEvents and both velocities and returns a boolean result.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY);
}
