/*
 * Callback that receives a RectF whenever a matrix change is reported.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
