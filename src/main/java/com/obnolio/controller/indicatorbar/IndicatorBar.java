/*
 * Draws a page-indicator bar for a bound view onto a canvas, with one drawing style per enum
 * constant. Each style reads the bound view, the selected position and the page count from the
 * Indicator, and the dot styles also read its horizontal spacing. It then loads its drawables from
 * resources, sets their bounds along the bottom of the view and draws them. One style lays a
 * full-width track with the selected segment on top; the others draw a centred row of dots with
 * the selected drawable swapped in at the current position.
 */
package com.obnolio.controller.indicatorbar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obnolio.controller.R;
import com.obnolio.libcore.libui.indicatorbar.Indicator;
import com.obnolio.libcore.util.Misc;

/**
 * No state is kept between calls: every draw reloads its drawables and works out all bounds again
 * from the view's current scroll and measured size. Each bound adds scrollX, so the bar follows
 * the visible area rather than the scrolled content.
 */
public enum IndicatorBar {

    Linear {
        @Override
        public void draw(Indicator indicator, Canvas canvas) {
            View bindView = indicator.getBindView();
            Drawable normalBackground = bindView.getResources().getDrawable(R.drawable.forum_advert_page_bg);
            // The track spans the visible width of the view and is as tall as its own intrinsic
            // height, resting on the bottom edge.
            normalBackground.setBounds(getBackgroundBounds(bindView, normalBackground));
            normalBackground.draw(canvas);

            Drawable selectedBackground = bindView.getResources().getDrawable(R.drawable.forum_advert_page);
            // The pointer takes its height from the track, not from its own drawable, so both
            // strips share the same top and bottom.
            selectedBackground.setBounds(getPointerBounds(bindView, normalBackground, indicator));
            selectedBackground.draw(canvas);
        }

        private Rect getBackgroundBounds(View bindView, Drawable normalBackground) {
            return new Rect(bindView.getScrollX(), bindView.getMeasuredHeight() - normalBackground.getIntrinsicHeight(),
                    bindView.getScrollX() + bindView.getMeasuredWidth(), bindView.getMeasuredHeight());
        }

        private Rect getPointerBounds(View bindView, Drawable normalBackground, Indicator indicator) {
            int indicatorPosition = indicator.getIndicatorPosition();
            int indicatorCount = indicator.getIndicatorCount();
            // Segment width is measured width divided by count using integer division. For
            // example, width 1080 and count 7 give 154, so position 2 spans 308 to 462 plus
            // scrollX, and the last segment ends at 1078. A count of zero throws
            // ArithmeticException.
            return new Rect(bindView.getScrollX() + indicatorPosition * (bindView.getMeasuredWidth() / indicatorCount),
                    bindView.getMeasuredHeight() - normalBackground.getIntrinsicHeight(), bindView.getScrollX()
                            + (indicatorPosition + 1) * (bindView.getMeasuredWidth() / indicatorCount),
                    bindView.getMeasuredHeight());
        }
    },
    Spot {

        @Override
        public void draw(Indicator indicator, Canvas canvas) {
            View bindView = indicator.getBindView();
            int indicatorPosition = indicator.getIndicatorPosition();
            int indicatorCount = indicator.getIndicatorCount();
            int hrizontalSpace = indicator.getHrizontalSpace();
            Drawable normal = bindView.getResources().getDrawable(R.drawable.page_indicator_normal);
            Drawable selected = bindView.getResources().getDrawable(R.drawable.page_indicator_selected);
            int measuredWidth = calculateIndicatorBarWidth(normal, hrizontalSpace, indicatorCount);
            // Centres the row: a view 100 wide holding dots 10 wide with spacing 6 and count 3
            // gives a row 42 wide, and left = scrollX + (58 >> 1) = scrollX + 29.
            int left = bindView.getScrollX() + ((bindView.getMeasuredWidth() - measuredWidth) >> 1);
            // Lifts every dot 8 pixels above the bottom edge of the view.
            int offset = 8;
            for (int index = 0; index < indicatorCount; index++) {
                Drawable indicatorDrawable = index == indicatorPosition ? selected : normal;
                // Each dot steps right by its own intrinsic width plus the spacing, so with the
                // numbers above the dots start at 29, 45 and 61.
                int dl = left + (indicatorDrawable.getIntrinsicWidth() + indicator.getHrizontalSpace()) * index;
                int dt = bindView.getMeasuredHeight() - indicatorDrawable.getIntrinsicHeight();
                int dr = dl + indicatorDrawable.getIntrinsicWidth();
                int db = bindView.getMeasuredHeight();
                indicatorDrawable.setBounds(dl, dt - offset, dr, db - offset);
                indicatorDrawable.draw(canvas);
            }
        }

        private int calculateIndicatorBarWidth(Drawable normal, int hrizontalSpace, int indicatorCount) {
            int width = normal.getIntrinsicWidth();
            // Count 0 gives a width of minus the spacing, but the draw loop then runs no times, so
            // nothing is drawn.
            int measuredWidth = width * indicatorCount + (indicatorCount - 1) * hrizontalSpace;
            return measuredWidth;
        }
    },
    Spot2 {

        @Override
        public void draw(Indicator indicator, Canvas canvas) {
            View bindView = indicator.getBindView();
            int indicatorPosition = indicator.getIndicatorPosition();
            int indicatorCount = indicator.getIndicatorCount();
            int hrizontalSpace = indicator.getHrizontalSpace();
            Drawable normal = bindView.getResources().getDrawable(R.drawable.home_advertise_circle_normal);
            Drawable selected = bindView.getResources().getDrawable(R.drawable.home_advertise_circle_highlight);
            // Uses the same layout as the previous style; only the two drawables differ.
            int measuredWidth = calculateIndicatorBarWidth(normal, hrizontalSpace, indicatorCount);
            int left = bindView.getScrollX() + ((bindView.getMeasuredWidth() - measuredWidth) >> 1);
            int offset = 8;
            for (int index = 0; index < indicatorCount; index++) {
                Drawable indicatorDrawable = index == indicatorPosition ? selected : normal;
                int dl = left + (indicatorDrawable.getIntrinsicWidth() + indicator.getHrizontalSpace()) * index;
                int dt = bindView.getMeasuredHeight() - indicatorDrawable.getIntrinsicHeight();
                int dr = dl + indicatorDrawable.getIntrinsicWidth();
                int db = bindView.getMeasuredHeight();
                indicatorDrawable.setBounds(dl, dt - offset, dr, db - offset);
                indicatorDrawable.draw(canvas);
            }
        }

        private int calculateIndicatorBarWidth(Drawable normal, int hrizontalSpace, int indicatorCount) {
            int width = normal.getIntrinsicWidth();
            int measuredWidth = width * indicatorCount + (indicatorCount - 1) * hrizontalSpace;
            return measuredWidth;
        }
    },
    Spot3 {

        @Override
        public void draw(Indicator indicator, Canvas canvas) {
            View bindView = indicator.getBindView();
            int indicatorPosition = indicator.getIndicatorPosition();
            int indicatorCount = indicator.getIndicatorCount();
            int hrizontalSpace = indicator.getHrizontalSpace();
            Drawable normal = bindView.getResources().getDrawable(R.drawable.page_indicator_normal);
            Drawable selected = bindView.getResources().getDrawable(R.drawable.page_indicator_selected);
            int measuredWidth = calculateIndicatorBarWidth(normal, hrizontalSpace, indicatorCount);
            int left = bindView.getScrollX() + ((bindView.getMeasuredWidth() - measuredWidth) >> 1);
            int offset = 8;
            // Extra shift taken from Misc.dip2px(15.0F), applied on top of the 8-pixel offset.
            int more = Misc.dip2px(15.0F);
            for (int index = 0; index < indicatorCount; index++) {
                Drawable indicatorDrawable = index == indicatorPosition ? selected : normal;
                // Each dot moves left by more, and its top and bottom move up by the same amount,
                // so the row ends up off-centre toward the lower-left.
                int dl = left + (indicatorDrawable.getIntrinsicWidth() + indicator.getHrizontalSpace()) * index - more;
                int dt = bindView.getMeasuredHeight() - indicatorDrawable.getIntrinsicHeight() - more;
                int dr = dl + indicatorDrawable.getIntrinsicWidth();
                int db = bindView.getMeasuredHeight() - more;
                indicatorDrawable.setBounds(dl, dt - offset, dr, db - offset);
                indicatorDrawable.draw(canvas);
            }
        }

        private int calculateIndicatorBarWidth(Drawable normal, int hrizontalSpace, int indicatorCount) {
            int width = normal.getIntrinsicWidth();
            int measuredWidth = width * indicatorCount + (indicatorCount - 1) * hrizontalSpace;
            return measuredWidth;
        }
    };

    /**
     * Called with an Indicator that supplies the bound view, the position, the count and the
     * spacing, and with the canvas to paint on.
     */
    public abstract void draw(Indicator indicator, Canvas mCanvas);
}
