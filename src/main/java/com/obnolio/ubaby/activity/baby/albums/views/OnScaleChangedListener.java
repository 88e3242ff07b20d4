/*
 * Reports a scale factor together with the focus point it was applied around.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
