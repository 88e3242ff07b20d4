/*
 * Declares before- and after-transform hooks taking a page view and its position.
 */
package com.obnolio.controller.mdlibs.cycleviewpager;

import android.view.View;

public interface OnInfiniteCyclePageTransformListener {
    void onPreTransform(View page, float position);

    void onPostTransform(View page, float position);
}
