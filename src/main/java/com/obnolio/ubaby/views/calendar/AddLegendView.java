/*
 * Draws a one-row legend of four coloured dots, each with a text label, for the calendar colours.
 * onDraw prepares one gray text Paint and draws the four labels. It then sets each slot's colour
 * on the same Paint and calls drawLegendIcon, which reads that colour back. A slot number from 1
 * to 4 sets the horizontal position as (slot-1)*itemWidth dp, and slots above 2 get an extra 10 dp
 * shift.
 */
package com.obnolio.ubaby.views.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.PeriodInfo;

public class AddLegendView extends View {

	private Paint paint = null;
	/**
	 * Slot spacing in dp, not pixels; every x offset is (i-1)*itemWidth plus a margin before
	 * dpToPx converts it.
	 */
	private int itemWidth = 73;//宽度
	
	public AddLegendView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The Paint is shared across draws, and drawLegendIcon changes its style and colour, so
		// each pass starts from reset.
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getContext().getResources().getColor(R.color.gray_3));
		paint.setTextSize(MiscUtils.dpToPx(10));
		paint.setAntiAlias(true);
		//draw legend text
		drawLegendLabel(canvas, MiscUtils.getStringResource(R.string.other_22), 1, paint);
		drawLegendLabel(canvas, MiscUtils.getStringResource(R.string.text_concat_7), 4, paint);
		drawLegendLabel(canvas, MiscUtils.getStringResource(R.string.knows_30), 2, paint);
		drawLegendLabel(canvas, MiscUtils.getStringResource(R.string.pregnant_60), 3, paint);
		
		//draw icon
		paint.setColor(PeriodInfo.CalendarColor.PERIOD.resolveColor());
		drawLegendIcon(canvas, 1, paint);
		paint.setColor(PeriodInfo.CalendarColor.FUTURE_PERIOD.resolveColor());
		drawLegendIcon(canvas, 4, paint);
		paint.setColor(PeriodInfo.CalendarColor.DANGER.resolveColor());
		drawLegendIcon(canvas, 2, paint);
		paint.setColor(PeriodInfo.CalendarColor.DANGEROFEGG.resolveColor());
		drawLegendIcon(canvas, 3, paint);
		
		
	}

	/**
	 * Label x is (i-1)*73+30 dp for slots 1–2 and +40 dp for slots 3–4; slot 3 gives 186 dp. The
	 * baseline is 22 dp for every label.
	 */
	private void drawLegendLabel(Canvas canvas, String s, int i, Paint paint2) {
		if(i > 2){
			canvas.drawText(s, MiscUtils.dpToPx((i -1 ) * itemWidth +40), MiscUtils.dpToPx(22), paint2);
			return ;
		}
		canvas.drawText(s, MiscUtils.dpToPx((i -1 ) * itemWidth + 30), MiscUtils.dpToPx(22), paint2);
		
	}

	
	private void drawLegendIcon(Canvas canvas, int i, Paint paint2) {
		// Only this branch saves the incoming colour, switches the paint to white stroke and then
		// back to fill, and restores the colour before drawing. Both branches end with the same
		// filled circle.
		if(paint2.getColor() >= -1000){
			int color = paint2.getColor();
			Rect mTodayIndentRect = null;
			float left = 0;
			float top = 0;
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setColor(Base.getAppContext().getResources().getColor(R.color.white));
			if(i > 2){
				mTodayIndentRect = new Rect(MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10), MiscUtils.dpToPx(13), MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 20), MiscUtils.dpToPx(23));
				// For slots 3–4 the dot box starts at (i-1)*73+26 dp. Slot 3 gives 172 dp, which
				// puts the circle centre at 178 dp, 8 dp left of its label at 186 dp.
				left = MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10);
				top = MiscUtils.dpToPx(13);
			}else{
				mTodayIndentRect = new Rect(MiscUtils.dpToPx((i -1 ) * itemWidth + 16), MiscUtils.dpToPx(13), MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10), MiscUtils.dpToPx(23));
				// For slots 1–2 the box starts at (i-1)*73+16 dp. Slot 1 gives 16 dp, a centre at
				// 22 dp, and a label at 30 dp.
				left = MiscUtils.dpToPx((i -1 ) * itemWidth + 16);
				top = MiscUtils.dpToPx(13);
			}
			paint2.setStyle(Paint.Style.FILL);
			if(i > 2){
				mTodayIndentRect = new Rect(MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10), MiscUtils.dpToPx(13), MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 20), MiscUtils.dpToPx(23));
				left = MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10);
				top = MiscUtils.dpToPx(13);
			}else{
				mTodayIndentRect = new Rect(MiscUtils.dpToPx((i -1 ) * itemWidth + 16), MiscUtils.dpToPx(13), MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10), MiscUtils.dpToPx(23));
				left = MiscUtils.dpToPx((i -1 ) * itemWidth + 16);
				top = MiscUtils.dpToPx(13);
			}
			paint2.setColor(color);
			// Centre is 6 dp right of and below the box corner (y about 19 dp) with a 4 dp radius.
			// The dot therefore spans about 15–23 dp, around the 22 dp text baseline.
			canvas.drawCircle(left + MiscUtils.dpToPx(6), top + MiscUtils.dpToPx(6),  MiscUtils.dpToPx(4), paint2);
		}else{
			Rect mTodayIndentRect = null;
			float left = 0;
			float top = 0;
			if(i > 2){
				mTodayIndentRect = new Rect(MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10), MiscUtils.dpToPx(13), MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 20), MiscUtils.dpToPx(23));
				left = MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10);
				top = MiscUtils.dpToPx(13);
			}else{
				mTodayIndentRect = new Rect(MiscUtils.dpToPx((i -1 ) * itemWidth + 16), MiscUtils.dpToPx(13), MiscUtils.dpToPx((i -1 ) * itemWidth + 16+ 10), MiscUtils.dpToPx(23));
				left = MiscUtils.dpToPx((i -1 ) * itemWidth + 16);
				top = MiscUtils.dpToPx(13);
			}
			canvas.drawCircle(left + MiscUtils.dpToPx(6), top + MiscUtils.dpToPx(6),  MiscUtils.dpToPx(4), paint2);
		}
	}
}
