/*
 * Reads and sets a progress fraction; MagicProgressCircle clamps set values to 0..1.
 */
package com.obnolio.controller.views.progressbar;

public interface PercentProgress {
    float getPercent();

    void setPercent(float percent);
}
