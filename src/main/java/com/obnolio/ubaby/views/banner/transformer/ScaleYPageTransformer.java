/*
 * Squashes banner pages vertically: the scale is 1 - |position| floored at 0.9, so it reaches 0.9
 * once a page is 0.1 of a width off centre and stays there beyond.
 */
package com.obnolio.ubaby.views.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleYPageTransformer implements ViewPager.PageTransformer {
    private final static float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) {
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleY(scaleFactor);
        } else {
            page.setScaleY(MIN_SCALE);
        }
    }
}
