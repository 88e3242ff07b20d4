/*
 * Draws the wheel by rebuilding a private vertical LinearLayout of adapter rows on every measure
 * and draw, then painting that layout onto the canvas shifted by scrollingOffset. Finger moves and
 * Scroller fling frames both go through doScroll. doScroll turns whole rows of offset into a new
 * currentItem and notifies the listeners. A slow release, or the end of a fling, calls justify to
 * settle on a row. itemHeight is shared state: invalidateWheel zeroes it and layoutItems measures
 * it again from the tallest row, so a change to the adapter, the row count or the cyclic flag
 * re-measures the wheel.
 */
package com.obnolio.controller.rollingwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obnolio.libcore.libui.rollingwheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: shows visibleItems rows of its adapter around the current item, which
 * sits in the middle between two lines. Dragging or flinging turns it; it comes to rest on a row
 * and tells the changing listeners when the current item changes.
 */
public class RollingWheelView extends View {

	public interface OnChangingListener {
		void onChanged(RollingWheelView wheel, int oldValue, int newValue);
	}

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic = false;
	/**
	 * 0 means not yet known; layoutItems fills it from the tallest row, or uses 36dp when every
	 * row measures 0 high.
	 */
	private int itemHeight = 0;
	/** Scrolled distance in px from the current item; positive when dragged down. */
	private int scrollingOffset = 0;
	/**
	 * Never added to a view hierarchy; it only measures the row views and draws them onto this
	 * view's canvas.
	 */
	private final LinearLayout itemsLayout;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	/**
	 * Scroller Y at the last fling frame; it is reset to 0 as each fling starts at 0, so the first
	 * frame's delta is the distance from the start.
	 */
	private int lastScrollerY;
	private final Paint linePaint = new Paint();
	private final List<OnChangingListener> changingListeners = new ArrayList<>();

	/**
	 * Any data change reported by the adapter re-measures and redraws the wheel.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public RollingWheelView(Context context) {
		this(context, null);
	}

	public RollingWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RollingWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFDDDDDD);
		// At least 1 px thick; at density 3 the lines are 3 px.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Detaches from the old adapter, so its later changes no longer redraw this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Clamps the selection to the new adapter without telling listeners: currentItem 7 with 3
		// items becomes 2, and with no adapter or no items it becomes 0.
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		invalidateWheel();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateWheel();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidateWheel();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects an item; out of range indexes wrap round on a cyclic wheel and are ignored otherwise.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps negatives too: with 5 items, -1 gives 4 and 7 gives 2.
			index = ((index % count) + count) % count;
		}
		// Stops a running fling and drops any partial drag, so the chosen row sits exactly
		// centred.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		// Listeners run only when the index actually changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnChangingListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidateWheel();
	}

	/**
	 * Replaces the changing listeners with this one (null removes them all).
	 */
	public void setOnChangingListener(OnChangingListener listener) {
		changingListeners.clear();
		if (listener != null) {
			changingListeners.add(listener);
		}
	}

	public void addChangingListener(OnChangingListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnChangingListener listener) {
		changingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void invalidateWheel() {
		// A zero itemHeight makes the next layoutItems measure the rows again.
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Builds the row views of the visible range (plus one on each side) into itemsLayout, and
	 * returns the index of the first one.
	 */
	private int buildItems() {
		itemsLayout.removeAllViews();
		// Builds one row beyond half on each side, so rows sliding in during a drag already exist:
		// visibleItems 5 gives half 3 and 7 rows, from currentItem-3 to currentItem+3.
		int half = visibleItems / 2 + 1;
		int first = currentItem - half;
		int count = getItemsCount();
		for (int i = first; i <= currentItem + half; i++) {
			View view = null;
			// Outside 0..count-1, a non-cyclic wheel shows the adapter's empty item, while a
			// cyclic one wraps: with 10 items, i = -2 shows item 8.
			if (count > 0 && (cyclic || (i >= 0 && i < count))) {
				int index = ((i % count) + count) % count;
				view = viewAdapter.getItem(index, null, itemsLayout);
			} else if (viewAdapter != null) {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			// Every slot gets a view, so the current item is always child number half of
			// itemsLayout, which onDraw's offset relies on.
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return first;
	}

	private void layoutItems(int width) {
		// Exact width and unbounded height, so the rows stack at their natural heights.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		// Recomputed only while it is 0, so it stays fixed between invalidateWheel calls even as
		// different rows are built.
		if (itemHeight == 0 && itemsLayout.getChildCount() > 0) {
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
			}
		}
		if (itemHeight == 0) {
			itemHeight = (int) (36 * getResources().getDisplayMetrics().density);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		buildItems();
		// This first pass finds the rows' natural width: at most the given width, or unbounded if
		// the parent set no limit.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		}
		// Never 0 wide, so the rows still measure when no width is known.
		layoutItems(Math.max(width, 1));
		// For example, itemHeight 40 and 5 visible items with no padding asks for 200 px.
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		// Rows are rebuilt on every draw, because doScroll may have moved currentItem since the
		// last measure.
		buildItems();
		layoutItems(getWidth());
		int center = getHeight() / 2;
		int half = visibleItems / 2 + 1;
		canvas.save();
		// The current item's row is centred, shifted by the scrolled distance.
		int top = center - itemHeight / 2 - half * itemHeight + scrollingOffset;
		// For example, height 200, itemHeight 40 and half 3 give top = 100 - 20 - 120 = -40, so
		// child 3, the current item, fills 80..120 between the two lines.
		canvas.translate(0, top);
		itemsLayout.draw(canvas);
		canvas.restore();
		// The two lines bound the centre row.
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for a disabled or empty wheel leaves the touch to other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		// One tracker per gesture: obtained on the first event and recycled on up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops a running fling.
				scroller.forceFinished(true);
				lastTouchY = event.getY();
				if (getParent() != null) {
					// Keeps a scrolling parent from taking the vertical drag away from the wheel.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				// Passes only the change since the last event, because doScroll adds it to
				// scrollingOffset.
				doScroll((int) (y - lastTouchY));
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Velocity in px per second, capped at the platform's maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				lastScrollerY = 0;
				if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					// Bounds of ±Integer.MAX_VALUE/2 leave the fling unbounded here; doScroll
					// limits a non-cyclic wheel.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				} else {
					// Too slow to fling, so the wheel settles on the nearest row at once.
					justify();
				}
				invalidate();
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each fling frame feeds the scroller's movement since the previous frame into doScroll.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			// When the fling has ended, the wheel snaps to the row under the centre.
			if (scroller.isFinished()) {
				justify();
			}
			invalidate();
		}
	}

	/**
	 * Moves the wheel by delta px, stepping the current item each time a whole row has passed.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = getItemsCount();
		// Counts whole rows passed, truncated toward zero: with itemHeight 40 and offset 90 that
		// is 2 rows, so currentItem 5 becomes 3 and 10 px remain.
		int rows = itemHeight == 0 ? 0 : scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		// A cyclic wheel wraps pos, so with 10 items pos -1 selects 9, and the offset is not
		// limited.
		if (cyclic && count > 0) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Past the first item, the wheel stops at item 0 and the offset may run at most half a
			// row beyond it. With currentItem 1, itemHeight 40 and offset 100, rows becomes 1 and
			// offset becomes min(100, 60) = 60, which leaves 20 px once the row is subtracted.
			rows = currentItem;
			pos = 0;
			scrollingOffset = Math.min(scrollingOffset, itemHeight / 2 + rows * itemHeight);
		} else if (pos >= count) {
			// Past the last item, the same rule applies in the other direction. With count 10,
			// currentItem 9 and offset -60, rows is 0 and offset becomes -20.
			rows = currentItem - count + 1;
			pos = count - 1;
			scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2 + rows * itemHeight);
		}
		// Read before the listeners run, because a listener calling setCurrentItem resets
		// scrollingOffset, and any invalidateWheel call zeroes itemHeight.
		int offset = scrollingOffset;
		int height = itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			for (OnChangingListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		// Keeps only the part of a row not yet turned into an item change.
		scrollingOffset = offset - rows * height;
		invalidate();
	}

	/**
	 * Lets the wheel come to rest on the nearest row.
	 */
	private void justify() {
		scroller.forceFinished(true);
		// If more than half a row has moved, the wheel finishes turning to the next row. Offset 25
		// with itemHeight 40 scrolls 15 more and moves the item up by one; offset 15 just falls
		// back to 0.
		if (itemHeight != 0 && Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		// Any leftover offset is dropped, so the current row sits centred.
		scrollingOffset = 0;
		invalidate();
	}
}
