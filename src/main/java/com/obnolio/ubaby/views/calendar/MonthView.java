/*
 * Renders one month as a 6×7 grid of 42 cells from a CalendarMonthPresenter.CellBuffer. For each
 * cell, draw paints an optional selection circle, an event circle, the day number and marker
 * bitmaps, then draws horizontal row borders. Cell width is the screen width divided by 7, the
 * leftover pixels are split as left padding, and row height is cell width plus rowGap. These sizes
 * are cached in static fields shared by every instance.
 */
package com.obnolio.ubaby.views.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.logic.PeriodInfo;

/**
 * 单月
 */
public class MonthView extends View {
	/**
	 * Pixel sizes computed once when the class loads, from the density current at that time.
	 */
	static int todayTextSize = MiscUtils.dpToPx(16);
	static int dayTextSize = MiscUtils.dpToPx(14);
	static int smallPadding = MiscUtils.dpToPx(2);// 2dp
	static int iconGap = MiscUtils.dpToPx(0.5d);// 0.5dp
	static int borderWidth=MiscUtils.dpToPx(0.7d);
	static int rowGap=MiscUtils.dpToPx(20);
	/**
	 * Resolved once; draw compares paint colours against this value to decide whether to draw the
	 * selection circle.
	 */
	static int cursorColor = PeriodInfo.CalendarColor.CURSOR.resolveColor();

	/**
	 * Zero means not yet computed; once set, a value is reused by every MonthView for the life of
	 * the process.
	 */
	static int screenWidthCache = 0;
	static int tdWidthCache=0;
	static int viewPaddingLeftCache=0;

	/**
	 * Every array in the buffer is indexed by cell 0..41, row-major, seven cells per row.
	 */
	CalendarMonthPresenter.CellBuffer model = null;
	Byte[] lock = new Byte[0];
    private RectF bgRect=null;
	public MonthView(Context context, CalendarMonthPresenter.CellBuffer model) {
		super(context);
		this.model = model;
		int tdWith = getTdWidth();
		int screenW = getScreenWidth();
		// Height is six rows of cell width plus rowGap; with a 154 px cell and a 60 px gap that is
		// (154+60)*6 = 1284 px.
		int viewH=(tdWith+rowGap)*6;
		setMeasuredDimension(screenW, viewH);
	}
	
	public RectF getBgRectF(){
		if(bgRect==null){
			// Lazily built square of screen width by screen width, created once per view.
			bgRect=new RectF(0, 0, getScreenWidth(),getScreenWidth());
		}
		return  bgRect;
		
	}

	@Override
	public void draw(Canvas canvas) {
		synchronized (lock) {
			int tdWith = getTdWidth();
			// Markers sit on a 3×3 sub-grid of the cell: kind picks the column and flag picks the
			// row, each unitW wide.
			int unitW = tdWith / 3;
			int viewPaddingLeft = getViewPaddingLeft();
			int tdHeight=tdWith+rowGap;
			Paint paint = new Paint();

			Bitmap mark = null;
			CalendarMonthPresenter.CellBuffer model = this.model;
			
				canvas.save();
				for (int i = 0; i < 42; i++) {					
					// Column is i%7 and row is i/7; cell 9 is column 2, row 1, at x =
					// 2*tdWidth+padding and y = tdHeight.
					int currentX = tdWith * (i % 7) + viewPaddingLeft;
					int currentY=(tdHeight)*(i/7);
					int nextX = tdWith * (i % 7 + 1) + viewPaddingLeft;

					paint.reset();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					// A cell that is not visible gets white unless it is the selected one, so its
					// circles do not show.
					if (!model.visible[i]) {
						paint.setColor( model.selectedIndex == i ? cursorColor:Color.WHITE);
					} else {
						paint.setColor(model.selectedIndex == i ? cursorColor
								: model.textColors[i]);
					}
					//画选中圈
					if(paint.getColor()==cursorColor){
						canvas.drawCircle(currentX+tdWith/2, currentY+tdWith-tdWith/2+rowGap/2, tdWith/2-MiscUtils.dpToPx(6),paint);
						paint.setColor(model.textColors[i]);				
					}
					//画有事件的区域
					if(model.textColors[i]!=PeriodInfo.CalendarColor.SAFE.resolveColor())
						canvas.drawCircle(currentX+tdWith/2,currentY+tdWith-tdWith/2+rowGap/2, tdWith/2-MiscUtils.dpToPx(12),
							paint);

					paint.reset();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					// marks[i] is a comma-separated list of DayMarkerType ordinals, such as "0,3"
					// for two markers; empty pieces are skipped below.
					String markSet[] = model.marks[i].split(",");

					paint.reset();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					int colorId = model.colors[i];
					// colors[i] is a colour resource id; zero or negative falls back to black.
					if (colorId > 0) {
						paint.setColor(getContext().getResources()
								.getColor(colorId));
					} else {
						paint.setColor(Color.BLACK);
					}

					if (model.todayIndex == i) {
						paint.setTypeface(Typeface.create((String) null,
								Typeface.BOLD));
						paint.setTextSize(todayTextSize);
					} else {
						paint.setTextSize(dayTextSize);
					}

					paint.setTextAlign(Paint.Align.CENTER);

					Paint.FontMetrics fontMetrics = paint.getFontMetrics();
					/**
					 * Top is negative, and represents the maximum height above
					 * the baseline Bottom is positive, and represents the
					 * maximum height below the baseline
					 */
					float fontHeight = fontMetrics.descent - fontMetrics.ascent;
					float half = (tdWith - fontHeight) / 2.0F;
					
					// Baseline centres the font height in the cell, raises it by 1.5 smallPadding
					// and lowers it by half the row gap. With a 154 px cell, 50 px font, 6 px
					// padding and 60 px gap: 154-52-9+30 = 123.
					float textTop =   tdWith - half- MonthView.smallPadding *3 /2+ rowGap/2 ;
					float textLeft =   tdWith / 2 ;

					if (model.visible[i]) {		
						canvas.drawText(model.days[i] + "", currentX + textLeft, currentY + textTop, paint);	
						for (String string : markSet) {
							if (string.length() > 0) {
								CalendarMonthPresenter.DayMarkerType dayMarkerType = CalendarMonthPresenter.DayMarkerType
										.values()[Integer.parseInt(string)];						
								mark = dayMarkerType.getCachedBitmap(tdWith);
							
								
								if (mark != null) {
									int flag = dayMarkerType.getFlag();
									int kind = dayMarkerType.getKind();

									float offsetY = 0;
									float offsetX = 0;
									
									// Flag 0 with kind 2 is anchored to the cell's right edge at
									// two thirds of its height. Every other marker is centred in
									// its sub-grid square.
									if(flag==0&&kind==2){
										offsetX=nextX-mark.getWidth()-tdWith/3+iconGap*7;
										offsetY =  currentY+ tdWith * 2 / 3   + rowGap/2- smallPadding;
									}else{
										offsetX=currentX+dayMarkerType.getKind()
												* unitW
												+ (unitW - mark.getWidth()) / 2 ;
										offsetY = currentY+dayMarkerType.getFlag()
												* unitW
												+ (unitW - mark.getHeight())
												/ 2;
									}
									
									canvas.drawBitmap(mark, offsetX, offsetY,paint);
								}
							}

						}

					} else {
						canvas.drawText("",currentX+tdWith/2-iconGap, currentY+textTop, paint);
					}

				}
			
			// 画分隔线
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(PeriodInfo.CalendarColor.BORDER.resolveColor());
			paint.setStrokeWidth(borderWidth);

			// One line at the top of each of the six rows, at y = i*tdHeight.
			for (int i = 0; i < 6; i++) {
				canvas.drawLine(viewPaddingLeft, i*(tdWith+rowGap),tdHeight* 7
								+ viewPaddingLeft, i*(tdWith+rowGap), paint);
			}
			//画最后一条线
			canvas.drawLine(viewPaddingLeft, 6*(tdWith+rowGap)-1,tdHeight* 7
					+ viewPaddingLeft, 6*(tdWith+rowGap)-1, paint);

			canvas.restore();
			if (mark != null && mark.isRecycled()) {
				mark.recycle();
			}
		}

	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	static int getScreenWidth() {
		// Read from the current activity's display on first use only, so later size changes are
		// not picked up.
		if (screenWidthCache == 0) {
			screenWidthCache = Base.getCurrentActivity()
					.getWindowManager().getDefaultDisplay().getWidth();
		}
		return screenWidthCache;
	}

	/**
	 * 获取每个单元格的宽度
	 * 
	 * @return
	 */
	static int getTdWidth() {
		if (tdWidthCache == 0) {
			// Integer division keeps cells whole pixels; 1080/7 = 154, leaving 2 px over.
			tdWidthCache = getScreenWidth()/ 7 ;// 单元格宽度:工整化，保持整数
		}
		return tdWidthCache;
	}

	/**
	 * 获取view自身的左侧padding
	 * 
	 * @return
	 */
	public static int getViewPaddingLeft() {
		if (viewPaddingLeftCache == 0) {
			// Half the leftover by shift: 1080-1078 = 2 gives 1 px. A leftover of 0 or 1 gives 0,
			// which leaves the cache unset, so the value is recomputed on every call.
			viewPaddingLeftCache = (getScreenWidth() - getTdWidth() * 7 )>> 1;
		}
		return viewPaddingLeftCache;
	}
}
