/*
 * ViewPager page transformer that scales, tilts and fades pages by their offset from the pager's
 * content area. transformPage ignores the position that ViewPager passes in and works it out again
 * from the page's left edge, the scroll and the pager's padding. Because of this, a pager with
 * padding that shows its neighbouring pages gets offsets measured from the padded area.
 */
package com.obnolio.controller.utils.animations;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
	private ViewPager pager;

	public ScalePageTransformer(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void transformPage(View page, float position) {

		float pagePosition = getPagePosition(page);
		if (pagePosition < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
			page.setAlpha(0);
			page.setRotationY(0);
		} else if (pagePosition <= 1) { // [-1,1]
			float scaleFactor = Math.max(0.85f, 1 - Math.abs(pagePosition));// 1~0.85

			if (pagePosition < 0) {
				// The tilt grows linearly and is capped at 10 degrees at position -1; right-hand
				// pages mirror this with negative angles.
				page.setRotationY(Math.min(10, Math.abs(pagePosition) * 10));
			} else if (pagePosition > 0) {
				page.setRotationY(Math.max(-10, -(pagePosition * 10)));

			} else {
				page.setRotationY(0);
			}
			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
			// Maps scale 0.85..1 onto alpha 0.5..1; for position 0.1 the scale is 0.9 and the
			// alpha is (0.05/0.15)*0.5+0.5 ≈ 0.67.
			page.setAlpha((scaleFactor - 0.85f) / (1 - 0.85f) * 0.5f + 0.5f);
		} else { // (1,+Infinity]
					// This page is way off-screen to the right.
			page.setAlpha(0);
			page.setRotationY(0);
		}
	}

	protected float getPagePosition(View view) {
		int paddingLeft = pager.getPaddingLeft();
		int paddingRight = pager.getPaddingRight();
		int measuredWidth = pager.getMeasuredWidth() - paddingLeft - paddingRight;
		int viewLeft = view.getLeft() - pager.getScrollX() - paddingLeft;
		// For example, a 1000px pager with 100px padding on each side gives a width of 800; a page
		// whose left edge is at 500 with no scroll gives (500-100)/800 = 0.5.
		return (float) viewLeft / measuredWidth;
	}
}
