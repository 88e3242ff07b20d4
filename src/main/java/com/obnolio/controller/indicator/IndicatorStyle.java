/*
 * Renders page indicators for an Indicator onto a canvas, one style per enum constant. Each draw
 * reads the bound view's measured size and horizontal scroll, plus the current position and page
 * count from the indicator. It then sets drawable bounds in view coordinates near the bottom edge
 * and draws them. Linear fills a strip along the bottom and highlights one equal-width slice. The
 * three spot styles centre a row of dots and draw the selected dot with a separate drawable; Spot3
 * is shifted left and up.
 */
package com.obnolio.controller.indicator;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obnolio.controller.R;
import com.obnolio.libcore.libui.indicatorbar.Indicator;
import com.obnolio.libcore.util.MiscUtils;

/**
 * Each constant draws a page indicator for a Indicator onto its bound view's canvas.
 * Drawables are fetched again on every draw.
 */
public enum IndicatorStyle {
	
	/**
	 * 线条状
	 */
	Linear{
		
		// The background strip is drawn first so the highlighted slice paints over it.
		@Override
		public void draw(Indicator indicator, Canvas canvas) {
			View view = indicator.getBindView();
			Resources resources = view.getResources();
			
			Drawable bg = resources.getDrawable(R.drawable.forum_advert_page_bg);
			bg.setBounds(buildBackgroundBounds(view, bg));
			bg.draw(canvas);
			
			Drawable indicatorDrawable = resources.getDrawable(R.drawable.forum_advert_page);
			
			indicatorDrawable.setBounds(buildIndicatorBounds(view, bg, indicator));
			
			indicatorDrawable.draw(canvas);
		}
		
		private Rect buildBackgroundBounds(View view, Drawable bgDrawable){
			// Adding scrollX keeps the strip at the visible area while the view scrolls. Its
			// height is the background drawable's intrinsic height, flush with the bottom edge.
			int left = view.getScrollX();
			int top = view.getMeasuredHeight() + (-bgDrawable.getIntrinsicHeight());
			int right = view.getScrollX() + view.getMeasuredWidth();
			int bottom = view.getMeasuredHeight();
			return new Rect(left, top ,right , bottom);
		}
		
		private Rect buildIndicatorBounds(View view, Drawable bgDrawable, Indicator indicator){
			int position = indicator.getIndicatorPosition();
			int count = indicator.getIndicatorCount();
			
			int baseLeft = view.getScrollX();
			int top = view.getMeasuredHeight() + (-bgDrawable.getIntrinsicHeight());
			int bottom = view.getMeasuredHeight();
			
			// Requires count above zero, since integer division by zero throws
			// ArithmeticException. Example: width 720, count 3, position 1 gives left 240 and
			// right 480. With width 100, each slice is 33 px, so the last slice ends at 99.
			int left = view.getMeasuredWidth() / count * position;
			
			int right = view.getMeasuredWidth() / count * (position + 1);
			
			return new Rect(baseLeft + left, top, baseLeft + right, bottom);
		}
		
	},
	
	
	/**
	 * 点状
	 */
	Spot{
		
		@Override
		public void draw(Indicator indicator, Canvas canvas) {
			View view = indicator.getBindView();
			int position = indicator.getIndicatorPosition();
			int count = indicator.getIndicatorCount();
			int hspace = indicator.getHrizontalSpace();
			
			Resources resources = view.getResources();
			Drawable normalDrawable = resources.getDrawable(R.drawable.page_indicator_normal);
			Drawable selectedDrawable = resources.getDrawable(R.drawable.page_indicator_selected);
			
			// Total row width uses the normal drawable: 20 px dots, hspace 10 and count 4 give 80
			// + 30 = 110.
			int allspotsWidth = measureSpotsWidth(normalDrawable, hspace, count);
			
			// off同时也起到向后位移的作用
			int off = (view.getMeasuredWidth() - allspotsWidth) >> 1;
			
			// off is half the leftover width, e.g. (720 - 110) >> 1 = 305. Adding scrollX moves
			// the row with the visible area. A row wider than the view gives a negative off, so it
			// starts left of the edge.
			off = view.getScrollX() + off;
			
			Drawable current;
			
			// With a count of 0 the loop draws nothing.
			for (int i = 0; i < count; i++) {
				if (i == position) {
					current = selectedDrawable;
				} else {
					current = normalDrawable;
				}
				
				// The step is the current drawable's width plus the spacing, so dot i starts at
				// off + i × step: 305, 335, 365 and 395 for the numbers above.
				int left = current.getIntrinsicWidth() + indicator.getHrizontalSpace();
				
				// Every dot sits 8 px above the view's bottom edge; this 8 is raw pixels, not
				// scaled by density.
				current.setBounds(off + i * left, view.getMeasuredHeight() - current.getIntrinsicHeight() - 8, current.getIntrinsicWidth() + off + i * left,
						view.getMeasuredHeight() - 8);
				
				current.draw(canvas);
			}
		}
		
		private int measureSpotsWidth(Drawable spot, int hspace, int count) {
			// count dots have count - 1 gaps between them.
			return spot.getIntrinsicWidth() * count + (count - 1) * hspace;
		}
	},
	
	/**
	 * 点状
	 */
	Spot2{
		
		// Same layout as Spot, using a different pair of normal and highlighted drawables.
		@Override
		public void draw(Indicator indicator, Canvas canvas) {
			View view = indicator.getBindView();
			int position = indicator.getIndicatorPosition();
			int count = indicator.getIndicatorCount();
			int hspace = indicator.getHrizontalSpace();
			
			Resources resources = view.getResources();
			Drawable normalDrawable = resources.getDrawable(R.drawable.home_advertise_circle_normal);
			Drawable selectedDrawable = resources.getDrawable(R.drawable.home_advertise_circle_highlight);
			
			int allspotsWidth = measureSpotsWidth(normalDrawable, hspace, count);
			
			// off同时也起到向后位移的作用
			int off = (view.getMeasuredWidth() - allspotsWidth) >> 1;
			
			off = view.getScrollX() + off;
			
			Drawable current;
			
			for (int i = 0; i < count; i++) {
				if (i == position) {
					current = selectedDrawable;
				} else {
					current = normalDrawable;
				}
				
				int left = current.getIntrinsicWidth() + indicator.getHrizontalSpace();
				
				current.setBounds(off + i * left, view.getMeasuredHeight() - current.getIntrinsicHeight() - 8, current.getIntrinsicWidth() + off + i * left,
						view.getMeasuredHeight() - 8);
				
				current.draw(canvas);
			}
		}
		
		private int measureSpotsWidth(Drawable spot, int hspace, int count) {
			return spot.getIntrinsicWidth() * count + (count - 1) * hspace;
		}
	},
	
	/**
	 * 点状，整体向左、向上偏移15dp
	 */
	Spot3{
		
		@Override
		public void draw(Indicator indicator, Canvas canvas) {
			View view = indicator.getBindView();
			int position = indicator.getIndicatorPosition();
			int count = indicator.getIndicatorCount();
			int hspace = indicator.getHrizontalSpace();
			
			Resources resources = view.getResources();
			Drawable normalDrawable = resources.getDrawable(R.drawable.page_indicator_normal);
			Drawable selectedDrawable = resources.getDrawable(R.drawable.page_indicator_selected);
			
			int allspotsWidth = measureSpotsWidth(normalDrawable, hspace, count);
			
			// off同时也起到向后位移的作用
			int off = (view.getMeasuredWidth() - allspotsWidth) >> 1;
			// This 15 dp value is subtracted from both x and y below, moving the whole row left
			// and up by the same amount, on top of the 8 px bottom margin.
			int bottomoff = MiscUtils.dpToPx(15.0F);
			
			off = view.getScrollX() + off;
			
			Drawable current;
			
			for (int i = 0; i < count; i++) {
				if (i == position) {
					current = selectedDrawable;
				} else {
					current = normalDrawable;
				}
				
				int left = current.getIntrinsicWidth() + indicator.getHrizontalSpace();
				
				current.setBounds(off + i * left - bottomoff, view.getMeasuredHeight() - current.getIntrinsicHeight() - bottomoff - 8, current.getIntrinsicWidth() + off
						+ i * left - bottomoff, view.getMeasuredHeight() - bottomoff - 8);
				
				current.draw(canvas);
			}
		}
		
		private int measureSpotsWidth(Drawable spot, int hspace, int count) {
			return spot.getIntrinsicWidth() * count + (count - 1) * hspace;
		}
	},
	;
	
	/**
	 * Each constant supplies its own drawing, reading all inputs from the indicator and its bound
	 * view.
	 */
	public abstract void draw(Indicator indicator, Canvas canvas);
	
	
}
