/*
 * Callback interface that receives a progress bar's current value and its maximum.
 */
package com.obnolio.ubaby.views.components.progressbar;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
