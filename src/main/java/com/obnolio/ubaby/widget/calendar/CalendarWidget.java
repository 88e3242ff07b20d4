/*
 * Hosts a horizontally paged month calendar. Month views made by the page factory are kept as
 * children at x offsets of position times width, and the current, previous and next months are
 * measured, laid out and kept attached around currentPosition. monthPositions maps each month
 * position to its child index, so it must change in step with addView and removeViewAt. While a
 * drag is active, draw paints three cached bitmaps filled by renderPages, shifted by
 * canvasOffsetX; otherwise only the current child is drawn. Month changes scroll to the new
 * position, call refreshAsync with the event-icon flag raised, reselect a clamped day and queue a
 * bitmap preload.
 */
package com.obnolio.ubaby.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.logic.background.TaskQueue.Task;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.utils.CallCounter;
import com.obnolio.ubaby.utils.extend.Callback2;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.calendar.CalendarMonthPresenter;
import com.obnolio.ubaby.views.calendar.CalendarPageFactory;
import com.obnolio.ubaby.views.calendar.MonthView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CalendarWidget extends ViewGroup {
	
	/**
	 * Created lazily by getOnTouchHandle. It stays null until an adapter has been set, so callers
	 * must allow for null before setAdapter.
	 */
	CalendarTouchListener touchHandle = null;
	
	/**
	 * Returns null until setAdapter has run; after that the same listener is returned on every
	 * call.
	 */
	public CalendarTouchListener getOnTouchHandle() {
		if (touchHandle == null && adapter != null) {
			touchHandle = new CalendarTouchListener(this); 
		}
		return touchHandle;
	}

	/**
	 * Null until setAdapter; onMeasure, onLayout and draw fall back to plain ViewGroup behaviour
	 * while it is null.
	 */
	CalendarPageFactory adapter = null; 
		
	/**
	 * Month position of each child, in child order: the entry at index i is the position of
	 * getChildAt(i), which is how indexOfPosition turns a position into a child index.
	 */
	ArrayList<Integer> monthPositions = new ArrayList<Integer>();
	
	int cacheSize = 10;
	
	MessageQueue.IdleHandler idleHandler;
	
	public CalendarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Returning true keeps this handler registered while the widget is attached. Whenever the
		// queue goes idle with no drag and no icon refresh pending, the animation lock is released.
		idleHandler = new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				CalendarTouchListener h = getOnTouchHandle();
				if ((h == null || !h.dragging) && !inDoingEventIcon) {
					animating = false;
				} 
				return true;
			}
		};
		// Registered on the queue of the thread that builds the view; onAttachedToWindow registers
		// it again after a detach has removed it.
		Looper.myQueue().addIdleHandler(idleHandler);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps the handler from being registered twice, since the constructor
		// already added it.
		Looper.myQueue().removeIdleHandler(idleHandler);
		Looper.myQueue().addIdleHandler(idleHandler);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		Looper.myQueue().removeIdleHandler(idleHandler);
		super.onDetachedFromWindow();
	}
		
	/**
	 * Month position shown now; the current child is laid out from currentPosition * width, and
	 * scroll targets use the same product.
	 */
	public int currentPosition = 0;

	BitmapHolder imageHolder;
	
	/**
	 * The first call fixes the bitmap size from the measured size at that moment; if it runs
	 * before measuring, both are zero and createBitmap returns null for every page.
	 */
	public synchronized BitmapHolder getImageHolder() {
		if (imageHolder == null) {
			imageHolder = new BitmapHolder(getMeasuredWidth(), getMeasuredHeight());	
		}
		return imageHolder;
	}
	
	/**
	 * Three page-sized ARGB_8888 bitmaps for the previous, current and next month, used as the
	 * drag-time snapshot; each is created on first request and may be null.
	 */
	class BitmapHolder {
		Bitmap currentBitmap;
		
		Bitmap nextBitmap;
		
		Bitmap lastBitmap;
		
		int bitmapWidth;
		
		int bitmapHeight;
		
		public BitmapHolder(int w, int h) {
			bitmapWidth = w;
			bitmapHeight = h;
		}
		
		/**
		 * Frees all three bitmaps and nulls them, so the next getter call allocates a fresh one.
		 */
		public void recycle() {
			if (currentBitmap != null && !currentBitmap.isRecycled()) {
				currentBitmap.recycle();
			}
			if (nextBitmap != null && !nextBitmap.isRecycled()) {
				nextBitmap.recycle();
			}
			if (lastBitmap != null && !lastBitmap.isRecycled()) {
				lastBitmap.recycle();
			}
			currentBitmap = null;
			nextBitmap = null;
			lastBitmap = null;
		}
		
		public Bitmap getCurrentBitmap() {
			if (currentBitmap == null) {
				currentBitmap = createBitmap();
			}
			return currentBitmap;
		}
		
		public Bitmap getNextBitmap() {
			if (nextBitmap == null) {
				nextBitmap = createBitmap();
			}
			return nextBitmap;
		}
		
		public Bitmap getLastBitmap() {
			if (lastBitmap == null) {
				lastBitmap = createBitmap();
			}
			return lastBitmap;
		}
		
		/**
		 * Returns null when either dimension is zero or negative, or when allocation runs out of
		 * memory; callers then skip that page. At 1080 by 1500 pixels and 4 bytes per pixel, each
		 * bitmap takes about 6.5 MB.
		 */
		Bitmap createBitmap() {
			Bitmap result = null;
			if (bitmapWidth > 0 && bitmapHeight > 0) {
				try {
					result = Bitmap.createBitmap(
							bitmapWidth, 
							bitmapHeight, 
							Bitmap.Config.ARGB_8888
						);
				} catch (OutOfMemoryError e) {
					//内存不够时，不做处理
				}
			}
			return result;
		}
	}

	/**
	 * Child index of the current month, or -1 when no child has been registered for it.
	 */
	public int getIndex() {
		return indexOfPosition(currentPosition);
	}

	/**
	 * Installs the factory and, with it, the touch listener, which getOnTouchHandle only creates
	 * once an adapter exists; the callback runs at the end of every onLayout.
	 */
	public void setAdapter(Activity activity, CalendarPageFactory calendarPageFactory, Callback2 initHandler) {
		this.adapter = calendarPageFactory;
		this.setOnTouchListener(this.getOnTouchHandle());
		this.setLongClickable(true);
		this.activity = activity;
		this.layoutCallback = initHandler;
		
		this.requestLayout();
	}

	Activity activity = null;
	
	/**
	 * Falls back to Base.getCurrentActivity when setAdapter has not supplied one, and caches the
	 * result.
	 */
	public Activity getActivity() {
		if (activity == null) {
			activity = Base.getCurrentActivity();
		}
		return activity;
	}

	Callback2 layoutCallback = null;

	/**
	 * Set by animateToNext and animateToLast to refuse a second animation; only the idle handler
	 * clears it.
	 */
	boolean animating = false;

	/**
	 * True while a presenter refresh started here is outstanding; it also keeps the idle handler
	 * from clearing animating.
	 */
	boolean inDoingEventIcon = false;

	View spareView = null;
	
	/**
	 * 使用UI线程去更新UI界面
	 */
	public void scrollToUi(final int x, final int y) {
		// Posting lets background callers move the scroll position; on the UI thread runOnUiThread
		// runs it at once.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scrollTo(x, y);
			}
		});
	}
	
	public void scrollByUi(final int x, final int y) {
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scrollBy(x, y);
			}
		});
	}
	
	/**
	 * Draws the current month and its two neighbours into the holder's bitmaps; getMonthView
	 * creates and adds any neighbour that is missing. Bitmaps that could not be allocated are
	 * skipped.
	 */
	private void renderPages() {
		BitmapHolder holder = getImageHolder();
		int _index = currentPosition;
		Bitmap current = holder.getCurrentBitmap();
		if (current != null) {
			drawPageTo(current, _index);
		}
		Bitmap _c = holder.getLastBitmap();
		if (_c != null) {
			drawPageTo(_c, _index - 1);
		}
		Bitmap _n = holder.getNextBitmap();
		if (_n != null) {
			drawPageTo(_n, _index + 1);
		}
	}

	/**
	 * 在后台队列中重新绘制当前月、上一个月和下一个月的缓存页面
	 */
	public void preload() {
		Task task = new Task() {
			// Captures the position at enqueue time, for shouldCancel to compare against
			// currentPosition.
			final int position = currentPosition;
			
			@Override
			public boolean isFinished() {
				return true;
			}
			
			@Override
			public boolean shouldCancel(List<Task> taskQueue) {
				return position == currentPosition;
			}
			
			@Override
			public void execute(List<Task> taskQueue) {
				// The drawing is posted back to the UI thread, since it draws views and may add
				// children.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						renderPages();
					}
				});
			}
		};
		ThreadManager.getSecondaryQueue().enqueue(task);
	}

	public void recycleBitmaps() {
		getImageHolder().recycle();
	}
	
	/**
	 * 显示下一个月
	 */
	public void showNextMonth() {
		// Read before currentPosition changes, so the day of month comes from the month being
		// left.
		long selectedTime = getCurMonth().getSelectedTime();
		// Fetched, and created if needed, while currentPosition still points at the old month.
		final CalendarMonthPresenter presenter = (CalendarMonthPresenter) this.getNextView().getTag();
		this.currentPosition++;
		
		// Scrolls one page right relative to the present scroll position, not to an absolute
		// offset.
		this.scrollByUi(this.getWidth(), 0);
		// The flag stays raised until refreshAsync calls back, which keeps the idle handler from
		// clearing animating.
		this.setInDoingEventIcon(true);
		presenter.refreshAsync(this.getCurView(), new Callback2() {
			@Override
			public void call(Object... objs) {
				setInDoingEventIcon(false);
			}
		}, false);
		DateCalendar c = new DateCalendar(selectedTime);
		int targetDay = c.get(Calendar.DAY_OF_MONTH);
		int lastDay = presenter.getCurrentMonth().getLastDayOfMonth();
		// Math.min clamps the old day to the last day of the new month, so the 31st moving into a
		// 30-day month selects the 30th.
		presenter.selectDate(presenter.getCurrentMonth().setField(Calendar.DAY_OF_MONTH, Math.min(targetDay, lastDay)).getDayStartTime());
		// Re-renders the neighbour bitmaps around the new position for the next drag.
		preload();
	}

	/**
	 * 显示上一个月
	 */
	public void showLastMonth() {
		long selectedTime = getCurMonth().getSelectedTime();
		final CalendarMonthPresenter presenter = (CalendarMonthPresenter) getLastView().getTag();
		this.currentPosition--;
		// Unlike showNextMonth, the drag offset is reset and the scroll goes to the absolute
		// offset for the new position.
		this.setCanvasOffset(0, 0);
		this.scrollToUi(this.currentPosition * this.getWidth(), 0);
		
		this.setInDoingEventIcon(true);
		presenter.refreshAsync(this.getCurView(), new Callback2() {
			@Override
			public void call(Object... objs) {
				setInDoingEventIcon(false);
			}
		}, false);
		DateCalendar c = new DateCalendar(selectedTime);
		int targetDay = c.get(Calendar.DAY_OF_MONTH);
		int lastDay = presenter.getCurrentMonth().getLastDayOfMonth();
		presenter.selectDate(presenter.getCurrentMonth().setField(Calendar.DAY_OF_MONTH, Math.min(targetDay, lastDay)).getDayStartTime());
		preload();
	}

	/**
	 * 回到当前月所在位置，并重新选中已选日期
	 */
	public void snapToCurrent() {
		CalendarMonthPresenter presenter = (CalendarMonthPresenter) getCurView().getTag();
		// Clears the drag offset and scrolls back to the absolute offset of currentPosition.
		this.setCanvasOffset(0, 0);
		this.scrollToUi(this.currentPosition * this.getWidth(), 0);
		// preload runs only when loadOnce.tryPass() returns true; refreshData resets the counter.
		if (loadOnce.tryPass()) {
			this.preload();
		}
		presenter.selectDate(presenter.getSelectedTime());
	}

	/**
	 * With a null selectedTime, the current selection is moved by the difference in positions:
	 * going from position 0 to 3 with the 10th selected selects the 10th three months later, at
	 * day start.
	 */
	public void goToMonth(final int position, final Long selectedTime) {
		final long _selectedTime;
		if (selectedTime == null) {
			int _p = position - this.currentPosition;
			int offsetMonth;
			offsetMonth =  _p;
			
			// Read before currentPosition changes, so the base is the month being left.
			long curSelectedTime = getCurMonth().getSelectedTime();
			DateCalendar c = new DateCalendar(curSelectedTime);
			_selectedTime = c.addField(Calendar.MONTH, offsetMonth).getDayStartTime();
		} else {
			_selectedTime = selectedTime;
		}
		
		this.currentPosition = position;
		// getMonthView creates and adds the target month if it is not a child yet.
		final CalendarMonthPresenter presenter = (CalendarMonthPresenter) getMonthView(position).getTag();
		
		this.setCanvasOffset(0, 0);
		this.scrollToUi(getWidth() * position, 0);
		this.setInDoingEventIcon(true);
		presenter.refreshAsync(this.getCurView(), new Callback2() {
			@Override
			public void call(Object... objs) {
				setInDoingEventIcon(false);
			}
		}, false);
		if (loadOnce.tryPass()) {
			this.preload();
		}
		presenter.selectDate(_selectedTime);
	}

	/**
	 * 将月编号转换为偏移量
	 * @param position
	 * @return
	 */
	int indexOfPosition(int position) {
		return this.monthPositions.indexOf(Integer.valueOf(position));
	}

	/**
	 * Returns the month before currentPosition, creating it through the adapter and registering it
	 * when absent; getNextView and getCurView do the same for their positions.
	 */
	MonthView getLastView() {
		int position = this.currentPosition - 1;
		View lastView = this.getChildForPosition(position);
		if (lastView == null) {
			lastView = this.createMonthView(position);
			this.addMonthView(lastView, position);
		}
		return (MonthView) lastView;
	}

	MonthView getNextView() {
		int position = this.currentPosition + 1;
		View nextView = this.getChildForPosition(position);
		if (nextView == null) {
			nextView = this.createMonthView(position);
			this.addMonthView(nextView, position);
		}
		return (MonthView) nextView;
	}

	public MonthView getCurView() {
		int position = this.currentPosition;
		View curView = this.getChildForPosition(position);
		if (curView == null) {
			curView = this.createMonthView(position);
			this.addMonthView(curView, position);
		}
		return (MonthView) curView;
	}

	/**
	 * Same lookup for any position; goToMonth and drawPageTo use it to create months away from the
	 * current one.
	 */
	public MonthView getMonthView(int position) {
		View curView = this.getChildForPosition(position);
		if (curView == null) {
			curView = this.createMonthView(position);
			this.addMonthView(curView, position);
		}
		return (MonthView) curView;
	}

	/**
	 * Every cast of a tag in this class relies on each month view carrying its
	 * CalendarMonthPresenter as its tag.
	 */
	public CalendarMonthPresenter getCurMonth() {
		return (CalendarMonthPresenter) getCurView().getTag();
	}

	/**
	 * 增加一个月
	 * @param view
	 * @param position
	 */
	public void addMonthView(final View view, int position) {
		// Both this list and addView append at the end, so list order and child order stay aligned
		// even though addView runs later on the UI thread.
		this.monthPositions.add(Integer.valueOf(position));
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addView(view);
				// Pruning right after each add keeps only children close to the current month.
				removeDistantViews();
			}
		});
		
	}
	
	/**
	 * 视窗缓存清除
	 */
	private void removeDistantViews() {
		int pos = currentPosition;
		ArrayList<Integer> toRemove = new ArrayList<Integer>();
		ArrayList<Integer> indexPos = monthPositions;
		int len = this.getChildCount();
		if (len > 3) {
			for (Integer i : indexPos) {
				int distance = Math.abs(i - pos);
				if (distance > 1 && i != 0) {
					toRemove.add(i);
				}
			}
			for (Integer i : toRemove) {
				// The child index is looked up again for each removal because removing a child
				// shifts the indices after it; remove(i) takes an Integer, so the list entry goes
				// by value, not by index.
				int index = indexOfPosition(i);
				if (this.getChildAt(index) != null) {
					this.removeViewAt(index);
					indexPos.remove(i);
				}
			}
		}
	}

	/**
	 * 创建一个月
	 * @param offset
	 * @return
	 */
	public MonthView createMonthView(int offset) {
		return this.adapter.createMonthView(offset);
	}

	public MonthView getChildForPosition(int position) {
		int index = this.indexOfPosition(position);
		return (MonthView) this.getChildAt(index);
	}
	
	public interface OnEventIconListener {
		void onEventIconChanged(boolean oldVal, boolean newVal);
	}
	
	OnEventIconListener eventIconListener;
	
	public void setInDoingEventIcon(boolean b) {
		// Listeners get the previous and new value, and are told even when the value does not
		// change.
		this.notifyEventIcon(this.inDoingEventIcon, b);
		this.inDoingEventIcon = b;
	}
	
	public void setOnEventIconListener(OnEventIconListener listener) {
		this.eventIconListener = listener;
	}
	
	void notifyEventIcon(boolean oldVal, boolean newVal) {
		if (this.eventIconListener != null) {
			this.eventIconListener.onEventIconChanged(oldVal, newVal);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (this.adapter != null && this.getOnTouchHandle().dragging) {
			this.drawPages(canvas);
		} else {
			super.draw(canvas);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		this.drawPage(canvas, this.currentPosition);
	}
	
	/**
	 * 将东西画到画布上（Bitmap）
	 * @param bitmap
	 * @param page
	 */
	void drawPageTo(Bitmap bitmap, int page) {
		Canvas canvas = new Canvas(bitmap);
		View curView = this.getMonthView(page);
		if (curView != null) {
			canvas.drawColor(Color.WHITE);
			if (curView.getMeasuredHeight() == 0 || curView.getMeasuredWidth() == 0) {
				this.measureView(curView);
				curView.layout(0, 0, this.getWidth(), this.getHeight());
			}
			curView.draw(canvas);
		}
	}
	
	/**
	 * 测量组件
	 * @param view
	 */
	void measureView(View view) {
		// Height is left unspecified so the month view takes its natural height; width is capped
		// at the widget's width.
		int h = MeasureSpec.makeMeasureSpec(this.getHeight(), MeasureSpec.UNSPECIFIED);
		int w = MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.AT_MOST);
		view.measure(w, h);
	}
	
	protected void drawPage(Canvas canvas, int page) {
		View curView = this.getChildForPosition(page);
		if (curView != null) {
			// drawChild applies the child's layout position, so what shows depends on the scroll
			// offset matching currentPosition * width.
			super.drawChild(canvas, curView, this.getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (this.adapter != null) {
			int width = r-l;
			int preIndex = this.currentPosition;
			curView.layout(preIndex*width, 0, (preIndex+1)*width, curView.getMeasuredHeight());
			lastView.layout((preIndex-1)*width, 0, (preIndex)*width, curView.getMeasuredHeight());
			nextView.layout((preIndex+1)*width, 0, (preIndex+2) * width, curView.getMeasuredHeight());
		}
		if (this.layoutCallback != null) {
			this.layoutCallback.call();
		}
	}
	
	/**
	 * Set by onMeasure for onLayout; null until the first measure with an adapter.
	 */
	View curView;
	View nextView; 
	View lastView;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.adapter != null) {
			this.curView = this.getCurView();
			this.nextView = this.getNextView(); 
			this.lastView = this.getLastView();
			
			int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			
		    this.measureChild(nextView, width, height);
		    this.measureChild(curView, width, height);
		    this.measureChild(lastView, width, height);
		    
		    width = Math.max(width, curView.getMeasuredWidth());
		    height = curView.getMeasuredHeight();
		    
		    this.setMeasuredDimension(width, height);
		} else {
			this.setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}
	}
	
	@Override
	public void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		//宽度未变时跳过测量
		if (child.getMeasuredWidth() == parentWidthMeasureSpec) {
			return;
		}
        int childWidthMeasureSpec;
        int childHeightMeasureSpec;
        
        // Width is forced exactly and height left unspecified, so each month view picks its own
        // height.
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidthMeasureSpec, MeasureSpec.EXACTLY);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeightMeasureSpec, MeasureSpec.UNSPECIFIED);
        
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	/**
	 * Horizontal drag offset added to the page translation in drawPages; setCanvasOffset and
	 * setCanvasOffset2 add getLeft(), setCanvasOffset3 stores it as given.
	 */
	float canvasOffsetX;
	float canvasOffsetY;
	
	float lastInvalidateTime;
	
	public void setCanvasOffset(float x, float y) {
		// The offset is stored on every call, while invalidation is throttled against
		// lastInvalidateTime in nanoseconds.
		float invalidateTime = System.nanoTime();
		canvasOffsetX = getLeft() + x;
		if ((x > 1 || x < 1) && invalidateTime - lastInvalidateTime > 30000) {
			// Thread id 1 is taken as the UI thread, where invalidate is used; other threads use
			// postInvalidate.
			if (Thread.currentThread().getId() == 1) {
				this.invalidate();
				this.lastInvalidateTime = invalidateTime; 
			} else {
				this.postInvalidate();
				this.lastInvalidateTime = invalidateTime; 
			}
		}
	}
	
	public void setCanvasOffset2(float x, float y) {
		canvasOffsetX = getLeft() + x;
		this.invalidate();
	}
	
	public void setCanvasOffset3(float x, float y) {
		canvasOffsetX = x;
		this.invalidate();
	}
	
	/**
	 * 画页面
	 * @param canvas
	 */
	private void drawPages(Canvas canvas) {
		Paint paint = new Paint();
		int width = this.getWidth();
		BitmapHolder holder = getImageHolder();
		canvas.translate(this.currentPosition * width + canvasOffsetX, canvasOffsetY);
		Bitmap _c = holder.getLastBitmap();
		if (_c != null ) {
			canvas.drawBitmap(_c, -width, 0, paint);
		}
		Bitmap current = holder.getCurrentBitmap();
		if (current != null) {
			canvas.drawBitmap(current, 0, 0, paint);
		}
		Bitmap _n = holder.getNextBitmap();
		if (_n != null) {
			canvas.drawBitmap(_n, width, 0, paint);
		}
	}
	
	public void onPageChanged() {
	}
	
	/**
	 * Gate for preloading in snapToCurrent and goToMonth; refreshData resets it.
	 */
	CallCounter loadOnce = new CallCounter();

	/**
	 * 动画效果的显示下一月日历 
	 */
	public void animateToNext() {
		if (!animating) {
			animating = true;
			Message msg = new Message();
			final double v0 = this.getWidth();
			getAnimaHandler().sendMessage(msg);

			final double amplitude = ScrollPhysics.amplitude * 2.0;
			final double rate = ScrollPhysics.decayRate;
			final double t = amplitude / rate;
			
			TimerTask tt = new TimerTask() {
				final double time = t; 
				
				final double distance = v0;
				int index = 0;
				int intervals = (int) this.time;
				
				@Override
				public void run() {
					if (this.index < this.intervals) {
						Message msg = new Message();
						msg.what = 1;
						// The eased time index*rate runs from 0 to 380 against a span of 400, so
						// offsets grow from 0 toward the full width; the sign moves the pages
						// left.
						msg.arg1 = -(int) ScrollPhysics.cubicEase(this.index * rate, this.distance, amplitude);
						getAnimaHandler().sendMessage(msg);
					} else if (this.index == this.intervals) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = (int) (-this.distance);
						getAnimaHandler().sendMessage(msg);
					} else {
						Base.getCurrentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showNextMonth();
							}
						});
						this.cancel();
						// Clearing the drag state returns draw to the live views.
						getOnTouchHandle().updateDragState(false, 0f);
					}
					this.index ++;
				}
			};
			// Puts the touch listener in drag mode before the first tick, so draw paints the
			// cached bitmaps during the animation.
			this.getOnTouchHandle().updateDragState(true, -1f);
			java.util.Timer tm = new java.util.Timer();
			// Ticks start at once and repeat every rate milliseconds on a Timer thread, which is
			// why offsets travel through the Handler.
			tm.schedule(tt, 0, (long) rate);
		}	
	}

	/**
	 * 动画效果的显示上一月日历 
	 */
	public void animateToLast() {
		if (!animating) {
			animating = true;
			Message msg = new Message();
			final double v0 = this.getWidth();
			getAnimaHandler().sendMessage(msg);

			final double amplitude = ScrollPhysics.amplitude * 2.0;
			final double rate = ScrollPhysics.decayRate;
			final double t = amplitude / rate;
			
			TimerTask tt = new TimerTask() {
				final double time = t; 
				
				final double distance = v0;
				int index = 0;
				int intervals = (int) this.time;
				
				@Override
				public void run() {
					if (this.index < this.intervals) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = (int) ScrollPhysics.cubicEase(this.index * rate, this.distance, amplitude);
						getAnimaHandler().sendMessage(msg);
					} else if (this.index == this.intervals) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = (int) this.distance;
						getAnimaHandler().sendMessage(msg);
					} else {
						Base.getCurrentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLastMonth();
							}
						});
						this.cancel();
						getOnTouchHandle().updateDragState(false, 0f);
					}
					this.index ++;
				}
			};
			this.getOnTouchHandle().updateDragState(true, 1f);
			java.util.Timer tm = new java.util.Timer();
			tm.schedule(tt, 0, (long) rate);
		}	
	}
	
	Handler handler = null;
	
	/**
	 * Built on first use with the no-argument Handler constructor, so it binds to the Looper of
	 * the first calling thread; a what of 1 carries an x offset in arg1, applied through
	 * setCanvasOffset2.
	 */
	public Handler getAnimaHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						int x = msg.arg1;
						setCanvasOffset2(x, 0);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		return handler;
	}
	
	final int fieldPadding = MiscUtils.dpToPx(20.0F);
	
	/**
	 * Cached from the first call; before layout the width is 0 and the cache then stays 0. At
	 * width 1080 each of the seven columns is 154 px.
	 */
	public int getFieldWidth() {
		if (fieldWidthCache == -1) {
			fieldWidthCache = this.getWidth() / 7;
		}
		return fieldWidthCache;
	}
	
	int fieldWidthCache = -1;
	
	int fieldHeightCache = -1;
	
	/**
	 * Column width plus fieldPadding, cached the same way; with fieldPadding at 60 px and width
	 * 1080 it is 154 + 60 = 214.
	 */
	public int getFieldHeight() {
		if (fieldHeightCache == -1) {
			fieldHeightCache = this.getWidth() / 7 + fieldPadding;
		}
		return fieldHeightCache;
	}

	/**
	 * Clears the current month's data, refreshes it with the flag raised, reselects the same date
	 * and re-renders the bitmaps, then queues a task that releases the presenter of every other
	 * child on the UI thread.
	 */
	public void refreshData() {
		MiscUtils.logVerbose(new Object[]{"调用了日历更新接口，更新数据"});
		// Reset so the next snapToCurrent or goToMonth preloads again.
		this.loadOnce.reset();
		final CalendarMonthPresenter presenter = this.getCurMonth();
		presenter.clearMonthData();
		this.setInDoingEventIcon(true);
		presenter.refreshAsync(this.getCurView(), new Callback2() {
			@Override
			public void call(Object... objs) {
				setInDoingEventIcon(false);
			}
		}, true);
		presenter.selectDate(presenter.getSelectedTime());
		this.preload();
		Task task = new Task() {
			final int position = currentPosition;
			@Override
			public boolean isFinished() {
				return false;
			}
			@Override
			public boolean shouldCancel(List<Task> taskQueue) {
				return true;
			}
			@Override
			public void execute(List<Task> taskQueue) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// index walks in step with monthPositions, relying on the list matching
						// child order.
						int index = 0;
						for (Integer i : monthPositions) {
							if (!i.equals(position)) {
								View child = getChildAt(index);
								if (child != null) {
									((CalendarMonthPresenter) child.getTag()).release();
								}
							}
							index++;
						}
					}
				});
			}
		};
		ThreadManager.getSecondaryQueue().enqueue(task);
	}
	
	/**
	 * Subtracts the month view's left padding and divides by the column width: x 500 with padding
	 * 20 and width 154 gives column 3.
	 */
	public int columnAt(float x) {
		int _index = (int) ((x - MonthView.getViewPaddingLeft()) / this.getFieldWidth());
		if (_index < 0) {
			_index = 0;
		} else if (_index > 6) {
			_index = 7;
		}
		return _index;
	}
	
	public int rowAt(float y) {
		int _index = (int) ((y - MonthView.getViewPaddingLeft()) / this.getFieldHeight());
		if (_index < 0) {
			_index = 0;
		} else if (_index > 5) {
			_index = 6;
		}
		return _index;
	}

}
