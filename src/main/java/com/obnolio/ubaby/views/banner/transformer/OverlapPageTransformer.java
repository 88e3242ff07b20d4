/*
 * Page transformer for the banner ViewPager that shrinks off-centre pages to 90% and slides them
 * toward the centre page, so neighbours overlap the gap that scaling leaves. It corrects the
 * reported position for the pager's left padding and caches the page width from the first page it
 * sees. It then interpolates scale and translation linearly between positions -1 and 1, and holds
 * them at the end values beyond that range.
 */
package com.obnolio.ubaby.views.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class OverlapPageTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;
    private float maxTranslation = 0;
    private int pageMargin;
    private float pageWidth = 0;
    private float paddingOffset = 0;
    private float maxScale = 1.0f;
    private float minScale = 0.9f;

    public OverlapPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View view, float position) {

        // Left padding as a fraction of the content width. While the result is still zero, as with
        // no left padding, it is recomputed on every call.
        if (paddingOffset == 0) {
            float left = viewPager.getPaddingLeft();
            float right = viewPager.getPaddingRight();
            float offset = viewPager.getMeasuredWidth() - left - right;
            paddingOffset = left / offset;
        }

        position = position  - paddingOffset;

        // With maxScale 1.0 and minScale 0.9, maxTranslation is 0.05 of the page width, for
        // example 50 px for a 1000 px page: half of the width a page loses at minimum scale.
        if (pageWidth == 0) {
            pageWidth = view.getWidth();
            maxTranslation = (2.0f - maxScale - minScale) * pageWidth / 2;
        }

        if (position <= -1.0f) {
            view.setTranslationX(maxTranslation + pageMargin);
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        } else if (position <= 1.0f) {
            // Scale runs linearly from 1.0 at position 0 down to 0.9 at plus or minus 1, for
            // example 0.95 at plus or minus 0.5.
            float scaleFactor = (maxScale - minScale) * Math.abs(1 - Math.abs(position));
            float translateValue = position * -maxTranslation;
            if (position <= -0.5) {
                view.setTranslationX(translateValue + (pageMargin * Math.abs(Math.abs(position) - 0.5f) / 0.5f));
            } else if (position <= 0.0f) {
                view.setTranslationX(translateValue);
            } else if (position >= 0.5) {
                view.setTranslationX(translateValue - (pageMargin * Math.abs(Math.abs(position) - 0.5f) / 0.5f));
            } else {
                view.setTranslationX(translateValue);
            }
            view.setScaleX(minScale + scaleFactor);
            view.setScaleY(minScale + scaleFactor);
        } else {
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setTranslationX(-maxTranslation-pageMargin );
        }
    }

}
