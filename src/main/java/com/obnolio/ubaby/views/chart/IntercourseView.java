/*
 * Draws a row of 30 rounded bars, one per day ending today, and fills the bars of days that have a
 * matching event record. update() clears the day flags and runs getData on a pool thread, which
 * sets entries of isDraw from event records. On success it sends a message to the handler, whose
 * invalidate leads onDraw to paint the bars. The constructor sizes the bars from the screen width,
 * while onMeasure sets the view's own size from Globe.fullScreenWidth. isDraw is written on the
 * worker thread and read in onDraw.
 */
package com.obnolio.ubaby.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.im.ctrl.db.Rows;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.event.EventRecordLogic;
import com.obnolio.ubaby.logic.myservices.MyServices;
import com.obnolio.ubaby.utils.chart.Globe;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IntercourseView extends View {
	private static final int PAINT_SIZE = Misc.dip2px(1);
	private static final int ITEM_MARGIN = Misc.dip2px(2);
	private int ITEM_MARGINLEFT = Misc.dip2px(4);
	private static final int BOTTOM_MARGIN = Misc.dip2px(6);
	private int ITEM_WDITH = 0;
	private int ITEM_HEIGHT = Misc.dip2px(30);
	public static final int DAYS = 30;
	private int TOP_MARGIN = Misc.dip2px(10);
	private int mWidth;
	private int mHeight;
	private boolean isGetdata = false;
	/**
	 * One flag per day: index 0 is 29 days before today and index 29 is today; 1 marks a day with
	 * a record.
	 */
	private int[] isDraw = new int[DAYS];
	/**
	 * Index 0 outlines unmarked days and index 1 fills marked days.
	 */
	private int[] paintColor = new int[] { 0x7F9B928D, 0xFFF25A61 };

	/**
	 * Set by onDraw, so the handler can tell whether the view has been drawn at least once.
	 */
	private Canvas canvas;
	private float leftMargin = 0;
	
	public IntercourseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//计算一个区间的宽度
		ITEM_WDITH = (int)(Misc.getScreenWidth()-(Misc.dip2px(10.7))*2-ITEM_MARGINLEFT*2-ITEM_MARGIN*(DAYS-1))/DAYS;
		//计算区间的高度
		ITEM_HEIGHT = ITEM_WDITH * 4;
		//计算每个区间之间的左边距
		ITEM_MARGINLEFT = (int)(Misc.getScreenWidth() - ITEM_WDITH * DAYS - ITEM_MARGIN * (DAYS - 1)-((Misc.dip2px(10.7))*2)) / 2;

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Misc.getScreenWidth()-(Misc.dip2px(10.7))*2, TOP_MARGIN + ITEM_HEIGHT + BOTTOM_MARGIN);

		this.setLayoutParams(lp);
	}

	public IntercourseView(Context context) {
		this(context, null);
	}

	private Paint paint = null;

	private Paint getPaint() {
		if (paint == null) {
			paint = new Paint();
		}
		// One Paint is reused across draws and reset so no earlier color or style carries over.
		paint.reset();
		return paint;
	}

	private RectF rectF = null;

	private RectF getRectF() {
		if (rectF == null) {
			rectF = new RectF();
		}
		return rectF;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		if (isGetdata) {
			Paint paint = getPaint();
            paint.setStrokeWidth(PAINT_SIZE);

			int marginLeft = ITEM_MARGIN;
			// An extra 3dp offset is added to the centred margin before placing the first bar.
			int itemMarginLeft = ITEM_MARGINLEFT+Misc.dip2px(3);
			int itemWdith = ITEM_WDITH;

			int len = isDraw.length;
			int top = ITEM_HEIGHT;
			for (int i = 0; i < len; i++) {
				if (isDraw[i] == 1) {
					paint.setColor(paintColor[1]);
					RectF rectF = getRectF();
					// Bar i starts at i*(width+gap) plus the offset, and is one bar width wide and
					// ITEM_HEIGHT tall.
					rectF.set(i * itemWdith + itemMarginLeft + i *marginLeft, TOP_MARGIN, ((i + 1) * itemWdith + itemMarginLeft + i *marginLeft), TOP_MARGIN+top);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRoundRect(rectF, Misc.dip2px(2), Misc.dip2px(2), paint);
				} else {
					paint.setColor(paintColor[0]);
					RectF rectF = getRectF();
					rectF.set(i * itemWdith + itemMarginLeft + i *marginLeft, TOP_MARGIN, (i + 1) * itemWdith + itemMarginLeft + i *marginLeft, TOP_MARGIN+top);
					paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2);
					canvas.drawRoundRect(rectF, Misc.dip2px(2), Misc.dip2px(2), paint);
				}
			}
		}
	}

	private boolean getData() {
		boolean isE = false;
		try {
			Rows rows = null;
			HashMap<String, String> datas = new HashMap<String, String>();
			Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
			// 29 days back in seconds
			where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600L) + "");
			where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
			where.second.add(EventLogic.TYPE.PERIOD_SEX.getId() + "");
			rows = EventRecordLogic.get(where);
			if (rows != null) {
				int len = rows.size();
				for (int i = 0; i < len; i++) {
					String isInter = rows.get(i).get("data");
					// Only rows whose data is "1" count; keying by dateline merges duplicate
					// records for the same day.
					if (isInter.equals("1")) {
						datas.put(rows.get(i).get("dateline"), isInter);
					}
				}
				if (datas.size() > 0) {
					int days = DAYS;// 天数
					long secondDay = 86400;
					long curTime = ExCalendar.getTodayDateline();
					for (Map.Entry<String, String> entry : datas.entrySet()) {
						Long value = Long.parseLong(entry.getKey());
						// Today maps to index 29 and a record 29 days old to index 0; an index
						// outside 0..29 throws and is caught below.
						int dateDiff = (int) (days - (curTime - CalendarLogic20.getOldDateline(value)) / secondDay - 1);
						isDraw[dateDiff] = 1;
					}
				}
			}
		} catch (Exception e) {
			// On any exception isGetdata is left unchanged and no redraw message is sent.
			isE = false;
			return isE;
		}
		isE = true;
		// onDraw draws nothing until a load has succeeded once.
		isGetdata = true;
		return isE;
	}

	public void setData(HashMap<Long, String> dataMap) {
		// Requests a redraw from the flags already held.
		invalidate();
	}

	public void update() {
		// Flags are cleared on the calling thread before the background load starts.
		init();
		MyServices.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// 获取历史数据
				boolean isGet = getData();
				if (isGet) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
	}

	private void init() {
		int len = isDraw.length;
		for (int i = 0; i < len; i++) {
			isDraw[i] = 0;
		}
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				// invalidate is skipped if onDraw has not yet run.
				if (canvas != null) {
					invalidate();
				}
			}
			return false;
		}
	});

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		calculateLayout();
		// The measure specs are not consulted; the size always comes from calculateLayout.
		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * 计算布局
	 */
	private void calculateLayout() {
        mWidth = Globe.fullScreenWidth;
		float cX_marginLeft = Misc.dip2px(24);
		float cX_marginRight = Misc.dip2px(10);
		// E.g. width 1080 with 72 px and 30 px margins gives 978/29 ≈ 33.72 px; the int cast below
		// truncates it to 33 before multiplying, so the height is 165.
		float singlePieceWidth = (mWidth - cX_marginRight - cX_marginLeft) / (DAYS-1);
		mHeight = (int) singlePieceWidth * 5;
		leftMargin = (mWidth - DAYS * singlePieceWidth) / 2;
	}
}
