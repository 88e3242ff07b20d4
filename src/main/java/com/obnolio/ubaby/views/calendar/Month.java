/*
 * Lays out one calendar month as a 42-cell grid (6 rows of 7) holding the trailing days of the
 * previous month, every day of this month and the leading days of the next, and handles selection
 * and long presses on it. getView builds the per-cell arrays in FieldInfos once, in order head,
 * month, tail; setEventIcons later queues doSetEventIcons, which reads the cached CalendarDays and
 * rewrites icons and colors per cell. The cursor methods move the highlight and keep the previous
 * cell's text color in oldColor. A Timer started by stayPressOnField opens the day editor after
 * LONG_PRESS_TIME ms.
 */
package com.obnolio.ubaby.views.calendar;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.Mix;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.myservices.MyServices;
import com.obnolio.ubaby.logic.myservices.MyTodoDaemon;
import com.obnolio.ubaby.utils.extend.Callback;
import com.obnolio.ubaby.utils.extend.ExCalendar;
import com.obnolio.ubaby.widget.calendar.SimpleFiled;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Month {
	/**
	 * Cached day records for the whole visible grid; null until getCalendarDays runs and again
	 * after update().
	 */
	CalendarLogic20.CalendarDays calendarDays;
	MonthView vg = null;
	FieldInfos fieldInfos = null;
	private ExCalendar month = null;
	TabCalendarView calendarView = null;
	private boolean flag = false;
	long lastDateline = -1;
	/**
	 * Time of the latest setEventIcons request; queued items created before it are skipped by
	 * runCondition.
	 */
	long lastRequestSetEventsTime = -1;
	/**
	 * Text color the selected cell had before it was grayed, restored when the cursor leaves it.
	 */
	private int oldColor = 0;
	Long cursor = null;
	int LONG_PRESS_TIME = 800;
	SimpleFiled oldPressedField = null;
	TimerTask onLongClick = null;
	boolean clickable = true;
	SimpleFiled curSimpleFiled = null;
	boolean FLAG_UPDATE = false;
	/**
	 * Cached (first, last) day numbers of the previous month shown at the top; mvTail is the same
	 * for the next month.
	 */
	Pair<Integer, Integer> mvHead = null;
	Pair<Integer, Integer> mvTail = null;
	Timer longPressTimer = null;

	/**
	 * Icons drawn in cells; doSetEventIcons stores their ordinal() in the icon string, so
	 * reordering the constants changes what stored strings mean.
	 */
	public enum UBABY_ICON{
		DANGER_EGG(2, 2, R.drawable.calendar_icon_egg), RECORD_NOR_COMM(
				2, 0, R.drawable.home_icon_chose);
		SoftReference<Bitmap> bitmapReference = null;
        SoftReference<Bitmap> bitmapReference2 = null;
		int drawableId = 0;
		int x = 0, y = 0;
		Float scale=null;
		Matrix matrix=null;
		
		private UBABY_ICON(int x, int y, int draeableId) {
			this.x = x;
			this.y = y;
			this.drawableId = draeableId;
		}
		
		int getDrawableId() {
			return this.drawableId;
		}

		Drawable getDrawable() {
			return Base.getInstance().getResources().getDrawable(getDrawableId());
		}

		/**
		 * 用于显示的大小的资源
		 */
		Bitmap getBitmapForDisplay(float size) {
			if (bitmapReference == null || bitmapReference.get() == null) {
				Bitmap bitmap = null;
				Bitmap origin = getBitmapOrigin();
				if (origin.getWidth() > 0 && origin.getHeight() > 0) {
					bitmap = Bitmap.createBitmap(origin, 0, 0,
							origin.getWidth(), origin.getHeight());
				}
				bitmapReference = new SoftReference<Bitmap>(bitmap);
			}
			return bitmapReference.get();
		}
		
		public Bitmap getBitmapForDisplay2(float size) {
			if (this.bitmapReference2 == null || this.bitmapReference2.get() == null) {
				Bitmap p = null;
				Bitmap origin = getBitmapOrigin();
				if (origin.getWidth() > 0 && origin.getHeight() > 0) {
					// Icon width is 61% of the cell size, capped at 41 px; e.g. size 50 gives
					// 30.5, and with an intrinsic width of 61 the scale is 0.5.
					float iconWidth = Math.min(size * 0.61f, 41);
					// Writing scale and matrix here also fixes what getScale and
					// getMatrixForDisplay return later, since both only compute when these are
					// still null.
					scale = iconWidth / getDrawable().getIntrinsicWidth();
					matrix = new Matrix();
					matrix.postScale(scale, scale);
					p = Bitmap.createBitmap(origin, 0, 0,
							origin.getWidth(), origin.getHeight(),
							matrix, true);
				}
				this.bitmapReference2 = new SoftReference<Bitmap>(p);
			}
			return bitmapReference2.get();
		}

		Bitmap getBitmapOrigin() {
			// Throws ClassCastException if the resource is not a bitmap drawable.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
			return bitmapDrawable.getBitmap();
		}

		int getX() {
			return this.x;
		}

		int getY() {
			return this.y;
		}

		/**
		 * Computed once from the first size seen (a third of it, capped at 30 px); later sizes are
		 * ignored. E.g. size 60 and intrinsic width 40 give 20/40 = 0.5.
		 */
		Float getScale(float size) {
			if (scale == null) {
				float iconWidth = Math.min(size / 3f, 30);
				Float scale_y = iconWidth / getDrawable().getIntrinsicWidth();
				scale = scale_y;
			}
			return scale;
		}

		Matrix getMatrixForDisplay(float size) {
			if (matrix == null) {
				Float scale_y = getScale(size);
				Matrix scale_matrix = new Matrix();
				scale_matrix.postScale(scale_y, scale_y);
				matrix = scale_matrix;
			}
			return matrix;
		}
		
		public Rect getRectForDisplay(float size) {
			return new Rect(0,0, (int)(size/3f), (int)(size/3f));
		}
	}

	/**
	 * Parallel per-cell arrays indexed 0..41 in row-major order; size counts cells filled so far,
	 * and isBold/isSelected hold a cell index or -1.
	 */
	public class FieldInfos {
		int[] days = new int[42];
		int[] textColors = new int[42];
		int[] baseColors = new int[42];
		int isBold = -1;
		String[] icons = new String[42];
		int[] backgroundColors = new int[42];
		int isSelected = -1;
		long[] datelines = new long[42];
		int size = 0;
		boolean[] flag = new boolean[42];

	}

	public Month(TabCalendarView cv, ExCalendar month,boolean flag) {
		this.month = month;
		calendarView = cv;
		this.flag = flag;
	}

	public ExCalendar getMonth() {
		ExCalendar newCal = this.month.cloneInstance();
		return newCal;
	}

	/**
	 * The head holds getFirstWeekDayofMonth() - 1 days ending on the previous month's last day;
	 * e.g. a 30-day previous month and a value of 3 give (29, 30). A value of 1 gives st = end +
	 * 1, an empty range.
	 */
	public Pair<Integer, Integer> getMvHead() {
		if (mvHead == null) {
			int end = month.cloneInstance().gotoLastMonth().getDaysOfMonth();
			int st = end - (month.cloneInstance().getFirstWeekDayofMonth() - 2);
			mvHead = new Pair<Integer, Integer>(st, end);
		}
		return mvHead;
	}

	public Pair<Integer, Integer> getMvTail() {
		if (mvTail == null) {
			int st = 1;
			int end = 0;
			Pair<Integer, Integer> head = getMvHead();
			// Whatever the head and this month leave of the 42 cells goes to the tail; e.g. 2 head
			// days and 31 month days give (1, 9).
			end = 42 - (head.second - head.first + 1);
			end -= getDays();
			mvTail = new Pair<Integer, Integer>(st, end);
		}
		return mvTail;
	}

	public int getDays() {
		return month.cloneInstance().getDaysOfMonth();
	}

	/**
	 * 获取需要的数据
	 * */
	public synchronized CalendarLogic20.CalendarDays getCalendarDays() {
		// synchronized so the fetch and filtering below run once even if the icon daemon and the
		// UI thread ask together.
		if (calendarDays != null) {
			return calendarDays;
		}
		long st = month.cloneInstance().gotoLastMonth()
				.exSet(Calendar.DAY_OF_MONTH, getMvHead().first).getDateline();
		st = CalendarLogic20.getNewDateline(st);
		// Fetched from the first visible day; entries past the last tail day are dropped below so
		// the map covers only the grid.
		calendarDays = CalendarLogic20.getRange(st, true);
		long end = month.cloneInstance().gotoNextMonth()
				.exSet(Calendar.DAY_OF_MONTH, getMvTail().second)
				.getDateline();
		end = CalendarLogic20.getNewDateline(end);
		Iterator<String> it = calendarDays.keySet().iterator();
		while (it.hasNext()) {
			long clearline = Misc.parseLong(it.next(), 0L);
			if (clearline < st || clearline > end) {
				it.remove();
			}
		}
		return calendarDays;
	}

	public void clearCalendarDays() {
		calendarDays = null;
	}

	public CalendarLogic20.CalendarDay getCalendarDay(long dateline) {
		ExCalendar newCal = new ExCalendar(dateline);
		// Looked up by the formatted date, unlike doSetEventIcons, which keys by the normalized
		// dateline.
		String key = newCal.format();
		return this.getCalendarDays().get(key);
	}

	public MonthView getView() {
		if (vg == null) {
			this.fieldInfos = new FieldInfos();
			vg = new MonthView(Base.getInstance(), this.fieldInfos);
			// Needs the fresh FieldInfos above, because appendToCalendar writes from its size
			// counter.
			this.initCalendarBody(month);

			vg.setTag(this);
		}
		return vg;
	}

	public void initCalendarBody(ExCalendar month) {
		Pair<Integer, Integer> head = getMvHead();
		Pair<Integer, Integer> tail = getMvTail();
		this.appendToCalendar(month.cloneInstance().gotoLastMonth(),
				head.first, head.second, R.color.gray, flag);
		this.appendToCalendar(month.cloneInstance(), 1, getDays(), 0, true);
		this.appendToCalendar(month.cloneInstance().gotoNextMonth(),
				tail.first, tail.second, R.color.gray, flag);
	}

	public void setEventIcons(final MonthView monthView,
			final Callback onDone, final boolean clearOldState) {
		lastRequestSetEventsTime = ExCalendar.getNewInstance()
				.getTimeInMillis();
		MyServices.getMyTodoDaemon2().add(new MyTodoDaemon.TodoItem() {

			// The pager position and creation time are captured when queued, so runCondition can
			// skip items whose month is no longer shown or which a newer request replaced.
			int curPos = calendarView.calendarWidget.currentPosition;
			long itemTime = ExCalendar.getNewInstance().getTimeInMillis();

			@Override
			public boolean runCondition(List<MyTodoDaemon.TodoItem> todos) {
				boolean hasSameRun = false;
				if (calendarView.calendarWidget.currentPosition == curPos) {
					// Bumping the stored time by one lets only one of several items created in the
					// same millisecond pass.
					if (itemTime >= lastRequestSetEventsTime) {
						lastRequestSetEventsTime++;
						hasSameRun = true;
					}
				}
				return hasSameRun;
			}

			@Override
			public boolean removeCondition() {
				return true;
			}

			@Override
			public void run(List<MyTodoDaemon.TodoItem> todos) {
				doSetEventIcons(monthView, onDone, clearOldState);
			}

		});
	}

	void doSetEventIcons(final MonthView table, final Callback onDone,
			final boolean clearOldState) {
		FieldInfos fieldInfos = this.fieldInfos;
		CalendarLogic20.CalendarDays list = this.getCalendarDays();
		if (list == null) {
			return;
		}
		// One pass per cell: build a comma-separated icon list and pick background and text colors
		// from the day's record; with no record the cell is SAFE with its base color.
		for (int i = 0; i < 42; i++) {
			StringBuilder icon_ids = new StringBuilder("");
			int tColor = 0;
			Mix.CALENDAR_COLOR bColor = null;
			String key = CalendarLogic20.getNewDateline(fieldInfos.datelines[i]) + "";
			if (list.containsKey(key)) {
				CalendarLogic20.CalendarDay record = list.get(key);
				// hasRecord: 首位已占用, hasFuture: 末位已占用
				boolean hasRecord = false;
				boolean hasFuture = false;
				boolean hasEgg = false;
				// addFuture asks for the common record icon after a real (not predicted) period
				// start or end.
				boolean addFuture = false;
				// 处理孕期
				if (record.isPregant) {
					if (fieldInfos.baseColors[i] == 0) {

					} else {
						tColor = fieldInfos.baseColors[i];
					}
					if (record.iconPregentStart && record.isPregnantSt
							&& !record.isPregnantEnd) {
						hasRecord = true;
					}
					if (record.iconPregentEnd && record.isPregnantEnd
							&& !record.isPregnantSt) {
						hasFuture = true;
					}
					if ((record.iconPregentEnd || record.iconPregentStart)
							&& record.isPregnantEnd && record.isPregnantSt) {
						hasRecord = true;
						hasFuture = true;
					}
				}

				// 处理生理期
				if (record.isPeriod) {
					if (!hasRecord && record.iconPeriodStart && record.isPeriodSt
							&& !record.isPredict && !record.isPeriodEnd) {
						hasRecord = true;
						addFuture = true;
					}
					if (!hasFuture && record.iconPeriodEnd && record.isPeriodEnd
							&& !record.isPredict && !record.isPeriodSt) {
						hasFuture = true;
						addFuture = true;
					}
					if (!hasRecord && !hasFuture
							&& (record.iconPeriodStart || record.iconPeriodEnd)
							&& record.isPeriodEnd && record.isPeriodSt
							&& !record.isPredict) {
						hasRecord = true;
						hasFuture = true;
						addFuture = true;
					}
				}
				// 处理排卵日
				if (record.isEgg) {
					hasRecord = true;
					hasEgg = true;
					bColor = Mix.CALENDAR_COLOR.DANGEROFEGG;
				}

				// A leading empty slot keeps the first position free when the day has an egg icon
				// but nothing has taken that slot.
				if (!hasRecord && !record.iconPregentStart
						&& !record.iconPeriodStart && record.iconEgg) {
					icon_ids.append(",");
				}

				if (record.isPeriod) {
					tColor = R.color.white;
					if (record.isPredict) {
						bColor = Mix.CALENDAR_COLOR.FUTURE_PERIOD;
					} else {
						bColor = Mix.CALENDAR_COLOR.PERIOD;
					}
				} else if (record.isDanger) {
					tColor = R.color.white;
					if (!hasEgg) {
						bColor = Mix.CALENDAR_COLOR.DANGER;
					}
				} else {
					bColor = Mix.CALENDAR_COLOR.SAFE;
					tColor = fieldInfos.baseColors[i] == 0 ? R.color.black
							: fieldInfos.baseColors[i];
				}
				// Pregnancy overrides the period and danger colors above.
				if (record.isPregant) {
					bColor = Mix.CALENDAR_COLOR.SAFE;
					tColor = fieldInfos.baseColors[i] == 0 ? R.color.black
							: fieldInfos.baseColors[i];
				}

				if (record.calinfo != null) {
					CalendarLogic20.Calinfo info = record.calinfo;
					if (info.iconWeight || info.iconSex || info.iconDrug
							|| info.iconSym || info.iconSleep
							|| info.iconTemperature || info.isFetal
							|| info.isOvulationTest || info.isTaboo
							|| info.isFolate) {
						icon_ids.append(UBABY_ICON.RECORD_NOR_COMM.ordinal());
						icon_ids.append(",");
						// The calinfo icon already added RECORD_NOR_COMM, so the period request is
						// dropped to avoid listing it twice.
						addFuture = false;
					}
				}
				if (addFuture) {
					icon_ids.append(UBABY_ICON.RECORD_NOR_COMM.ordinal());
					icon_ids.append(",");
				}

			} else {
				bColor = Mix.CALENDAR_COLOR.SAFE;
				tColor = fieldInfos.baseColors[i] == 0 ? R.color.black
						: fieldInfos.baseColors[i];
			}

			// Drops the trailing comma; e.g. "1," becomes "1" and a lone "," becomes "".
			if (icon_ids.length() > 0) {
				icon_ids = new StringBuilder(icon_ids.substring(0,
						icon_ids.length() - 1));
			}
			fieldInfos.icons[i] = icon_ids.length() > 0 ? icon_ids.toString()
					: "";
			fieldInfos.backgroundColors[i] = bColor.getColor();
			// textColors now holds this pass's output; the cell's base color stays in
			// baseColors. The selected cell keeps gray_1 unless it is white, and oldColor takes
			// the color it gets back when the cursor moves on.
			if (i == fieldInfos.isSelected) {
				oldColor = tColor;
				if (tColor != R.color.white) {
					tColor = R.color.gray_1;
				}
			}
			fieldInfos.textColors[i] = tColor;
		}

		vg.postInvalidate();
		if (onDone != null) {
			onDone.trigger();
		}
	}

	private void appendToCalendar(ExCalendar ca, int st, int end, int colorid,
			boolean flag) {
		FieldInfos fieldInfos = this.fieldInfos;
		int backColor = Mix.CALENDAR_COLOR.NORMAL.getColor();
		for (int i = st; i <= end; i++) {
			int index = fieldInfos.size;
			// flag marks a cell as drawn with the NORMAL background; the month's own days are
			// always marked.
			if (flag) {
				fieldInfos.flag[index] = true;
				fieldInfos.backgroundColors[index] = backColor;
			} else {
				fieldInfos.flag[index] = false;
			}
			fieldInfos.days[index] = i;
			ExCalendar calendar = ca.cloneInstance().exSet(
					Calendar.DAY_OF_MONTH, i);
			fieldInfos.datelines[index] = calendar.getDateline();
			fieldInfos.textColors[index] = colorid;
			// baseColors keeps the color given here (0 for this month, gray outside it), which
			// doSetEventIcons turns to black when 0.
			fieldInfos.baseColors[index] = colorid;
			if (calendar.isToday()) {
				fieldInfos.isBold = index;
			}
			fieldInfos.icons[index] = "";

			fieldInfos.size++;
		}
	}

	/**
	 * 获取游标日期
	 */
	public long getCursor() {
		// Defaults to the month's own dateline when no cell has been chosen.
		if (cursor == null) {
			cursor = month.getDateline();
		}
		return cursor;
	}

	/**
	 * 设置游标位置
	 * 
	 * @param dateline
	 */
	public void setCursor(long dateline) {
		lastDateline = this.getCursor();
		this.cursor = dateline;
		// 旧的日期恢复原来的颜色 然后移动到新的日期上
		int oldField_index = findField(lastDateline);
		int newField_index = findField(cursor);
		if ((newField_index >= 42 || newField_index < 0)
				|| (oldField_index >= 42 || oldField_index < 0)) {
			Misc.log("null field");
			return;
		}
		FieldInfos fieldInfos = this.fieldInfos;
		fieldInfos.isSelected = newField_index;
		// Restoring before saving keeps colors right even when the old and new cells are the same.
		fieldInfos.textColors[oldField_index] = oldColor;
		oldColor = fieldInfos.textColors[newField_index];
		fieldInfos.textColors[newField_index] = R.color.gray_1;
		calendarView.updateTitle(dateline);
		calendarView.updateTodayNavVisibility(dateline);
		calendarView.loadEventIcons(dateline);
		// Future days hide the button without keeping its space; other days show it.
		if (dateline > ExCalendar.getTodayDateline()) {
			calendarView.findViewById(R.id.addEvent).setVisibility(View.GONE);
		} else {
			calendarView.findViewById(R.id.addEvent).setVisibility(
					View.VISIBLE);
		}
		// Stored as column, row; e.g. cell 17 becomes (3, 2).
		getCurSimpleFiled().set(newField_index % 7, newField_index / 7);
		vg.postInvalidate();
	}

	TimerTask getLongPressTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// Read once and locked on, then rechecked, so a cancelPress that clears
				// oldPressedField meanwhile stops the editor from opening.
				final SimpleFiled pressed = oldPressedField;
				if (pressed != null) {
					synchronized (pressed) {
						if (oldPressedField != null) {
							int field_index = findField(pressed.getX(), pressed.getY());
							if (field_index >= 42 || field_index < 0) {
								Misc.log("null field");
								return;
							}
							// Keeps the setCursor(x, y) that follows the release from opening the
							// editor a second time.
							clickable = false;
							turnToAddevent(field_index);
						}
					}
				}
			}
		};
	}

	/**
	 * A first press, or moving onto another cell, restarts the timer; staying on the same cell
	 * leaves it running.
	 */
	public void stayPressOnField(int x, int y, MotionEvent event) {
		if (oldPressedField == null) {
			oldPressedField = new SimpleFiled(x, y);
			doCancelSchedule();
			doSchedule();
		} else {
			SimpleFiled tField = new SimpleFiled(x, y);
			if (!tField.equals(oldPressedField)) {
				doCancelSchedule();
				doSchedule();
				oldPressedField = tField;
			}
		}
	}

	/**
	 * A cancelled Timer cannot be reused and a scheduled TimerTask cannot be scheduled again, so
	 * both are dropped and recreated by doSchedule.
	 */
	void doCancelSchedule() {
		if (longPressTimer != null) {
			longPressTimer.cancel();
			longPressTimer.purge();
			longPressTimer = null;
			onLongClick = null;
		}
	}

	void doSchedule() {
		if (onLongClick == null) {
			onLongClick = getLongPressTask();
		}

		if (longPressTimer == null) {
			longPressTimer = new Timer();
		}
		longPressTimer.schedule(onLongClick, LONG_PRESS_TIME);
		// Each new press makes a tap able to open the editor again until the long-press task
		// fires.
		clickable = true;
	}

	public void cancelPress() {
		oldPressedField = null;
		doCancelSchedule();
	}

	public SimpleFiled getCurSimpleFiled() {
		if (curSimpleFiled == null) {
			curSimpleFiled = new SimpleFiled(0, 0);
		}

		return curSimpleFiled;
	}

	public void setCursor(int x, int y) {
		FieldInfos fieldInfos = this.fieldInfos;
		int newField_index = findField(x, y);
		if (newField_index >= 0 && newField_index < 42) {
			long dateline = fieldInfos.datelines[newField_index];

			lastDateline = this.getCursor();
			this.cursor = dateline;
			// 旧的日期恢复原来的颜色 然后移动到新的日期上
			int oldField_index = findField(lastDateline);
			if (oldField_index >= 0 && oldField_index < 42) {
				fieldInfos.isSelected = newField_index;
				fieldInfos.textColors[oldField_index] = oldColor;
				oldColor = fieldInfos.textColors[newField_index];
				fieldInfos.textColors[newField_index] = R.color.gray_1;
				calendarView.updateTitle(dateline);
				calendarView.updateTodayNavVisibility(dateline);
				calendarView.loadEventIcons(dateline);
				if (dateline > ExCalendar.getTodayDateline()) {
					calendarView.findViewById(R.id.addEvent).setVisibility(
							View.GONE);
				} else {
					calendarView.findViewById(R.id.addEvent).setVisibility(
							View.VISIBLE);
				}
				getCurSimpleFiled().set(x, y);
				// When the other months' cells are not marked, tapping one of them pages the
				// calendar: head cells go to the previous month, and with a tail of (1, 9) cells
				// 33..41 go to the next.
				if (!flag) {
					int field_index = findField(x, y);
					Pair<Integer, Integer> head = getMvHead();
					Pair<Integer, Integer> tail = getMvTail();
					if (field_index >= 0
							&& field_index <= head.second - head.first) {
						calendarView.calendarWidget.animateToLast();
					} else if (field_index <= 42 - tail.first
							&& field_index >= 42 - tail.second) {
						calendarView.calendarWidget.animateToNext();
					}
				}
				vg.postInvalidate();
			}
		}

		// Runs even when the tap was outside the grid; clickable is false only after a long press
		// has already opened the editor.
		if (clickable) {
			turnToAddevent(newField_index);
		}
	}

	/**
	 * 点击某个日期之后是否加载栏
	 * 
	 * @param field_index
	 * @return
	 */
	private boolean turnToAddevent(int field_index) {
		FieldInfos fieldInfos = this.fieldInfos;
		CalendarLogic20.CalendarDay record = this.getCalendarDay(fieldInfos.datelines[field_index]);
		if (record != null) {
			int type = -1;
			if (record.isPregant) {
				type = 1;
			} else if (record.isPeriod) {
				type = 0;
			}
			long dateline = fieldInfos.datelines[field_index];
			TabCalendarView.openEditorForDate(dateline, type);
			return true;
		}
		return false;
	}

	public int findField(int x, int y) {
		// Row-major: column x plus 7 per row; (3, 2) gives 17.
		return y * 7 + x;
	}

	/**
	 * 根据日期找到所在格子的位置
	 * 
	 * @param dateline
	 * @return
	 */
	public int findField(long dateline) {
		ExCalendar selectDay = new ExCalendar(dateline);
		int x = 0, y = 0;
		if (ExCalendar.isSameMonth(selectDay, month)) {
			int temp_x = 0, temp_y = 0;
			// With sundayFirst a week-day value of 7 goes to column 0 and the others keep their
			// value; otherwise the value minus 1 is the column.
			if (TabCalendarView.sundayFirst) {
				temp_x = selectDay.getChineseWeekDay();
				temp_x = temp_x == 7 ? 0 : temp_x;
			} else {
				temp_x = selectDay.getChineseWeekDay() - 1;
			}

			temp_y = selectDay.getChineseWeekofMonth();
			x = temp_x;
			y = temp_y;
		} else {
			ExCalendar startDay = month.cloneInstance().gotoFirstDayofMonth();
			if (TabCalendarView.sundayFirst) {
				x = selectDay.getChineseWeekDay();
				x = x == 7 ? 0 : x;
			} else {
				x = selectDay.getChineseWeekDay() - 1;
			}

			int field_first = startDay.getChineseWeekDay();
			int days = ExCalendar.getDays(startDay, selectDay);
			if (days < 0) {
				y = 0;
			} else {
				// For days outside this month the row comes from the distance to the 1st; e.g. a
				// first-day value of 3 and 35 days later give (3 + 35 - 2) / 7 = 5. Days before
				// the month go to row 0.
				y = (field_first + days - 1 - 1) / 7;
			}
		}
		// Clamping keeps any result inside 0..41.
		x = Math.max(0, Math.min(x, 6));
		y = Math.max(0, Math.min(y, 5));
		return findField(x, y);
	}

	public void update() {
		FLAG_UPDATE = true;
		// Dropping the cached days makes the next getCalendarDays fetch fresh records.
		clearCalendarDays();
	}
}
