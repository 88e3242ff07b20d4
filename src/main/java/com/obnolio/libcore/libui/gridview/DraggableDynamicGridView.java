/*
 * A vertically scrolling grid that holds child views only for the positions near the visible area,
 * taking them from a DraggableDynamicGridViewAdapter that also supplies the column count and
 * spacing. Nothing is shown until setAdapter supplies the item count. Each scrollTo, from a drag
 * or from Scroller fling frames in computeScroll, clamps the offset and calls dynamicLayoutViews.
 * That method removes views leaving the range, reuses them for newly visible positions and places
 * them from position-based geometry. The view consumes every touch itself and turns short taps
 * into clicks on the cell under the finger; cells are squares derived from the measured width.
 */
package com.obnolio.libcore.libui.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 可以拖拽的动态Grid
 * 
 * 
 */
public class DraggableDynamicGridView extends ViewGroup {
	/** 适配器 */
	private DraggableDynamicGridViewAdapter mAdapter;

	/**
	 * Obtained lazily on the first event of a gesture and recycled at its end.
	 */
	VelocityTracker mVelocityTracker;
	Handler mHandler = new Handler();
	// 开始触摸的x坐标
	private float mStartMotionX = 0;
	// 开始触摸的y坐标
	private float mStartMotionY = 0;

	private AdapterView.OnItemClickListener mOnItemClickListener;

	private float mLastMotionX = 0;
	private float mLastMotionY = 0;

	private Scroller mScroller;

	/**
	 * Start of the last computed visible range; -1 before the first layout.
	 */
	private int mFirstVisiblePosition = -1;

	private int mLastVisiblePosition = -1;

	// GridView 项的尺寸
	private int mItemSize = 0;

	private int mItemCount = 0;

	private int mColumnCount = 3;

	private int mRowSpace = 0;

	private int mColumnSpace = 0;

	private int mViewRealHeight = 0;

	/**
	 * Distance in pixels a gesture may travel from its start and still count as a tap.
	 */
	private int mTouchSlop = 0;
	

	/**
	 * 保存面板上下的view
	 */
	SparseArrayCompat<View> mItemViews = new SparseArrayCompat<View>();

	/**
	 * Views removed during one layout pass, held for reuse by newly visible positions and emptied
	 * before the pass ends.
	 */
	final ArrayList<View> mInvalidItems = new ArrayList<View>();

	/**
	 * @param context
	 */
	public DraggableDynamicGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mScroller = new Scroller(context);

		setChildrenDrawingCacheEnabled(true);

		ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
		// Scaled to display density, so the tap threshold is the same physical distance on any
		// screen.
		mTouchSlop = viewConfiguration.getScaledTouchSlop();
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public DraggableDynamicGridView(Context context) {
		this(context, null, 0);
	}

	public DraggableDynamicGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float currentMotionX = ev.getX();
		float currentMotionY = ev.getY();

		final int action = ev.getAction();
		// Every event feeds the tracker. Since super is never called and true is returned,
		// children never receive touches, and clicks are delivered by hand on ACTION_UP.
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN: 
			mLastMotionX = currentMotionX;
			mStartMotionX = currentMotionX;
			mLastMotionY = currentMotionY;
			mStartMotionY = currentMotionY;
			break;
			
		case MotionEvent.ACTION_MOVE:
	
			float deltaY = currentMotionY - mLastMotionY;

			// A finger moving up gives a negative deltaY and so a positive scroll, and scrollTo
			// clamps it. Forcing the scroller to finish stops any fling once the finger drags.
			scrollBy(0, (int) -deltaY);
			mScroller.forceFinished(true);
			// Remember the last motion position
			mLastMotionX = currentMotionX;
			mLastMotionY = currentMotionY;
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			// CANCEL and OUTSIDE follow the same path as UP. Tap versus fling is judged by total
			// travel from ACTION_DOWN, not by speed: with a slop of 16, a 10-pixel wobble counts
			// as a tap.
			float deltaMoveX = currentMotionX - mStartMotionX;
			float deltaMoveY = currentMotionY - mStartMotionY;
			if (Math.abs(deltaMoveX) > mTouchSlop
					|| Math.abs(deltaMoveY) > mTouchSlop) {
			
					// Velocity is in pixels per second and is negated like the drag. Fling bounds
					// run from 0 to the full content height, and scrollTo applies the tighter
					// limit.
					mVelocityTracker.computeCurrentVelocity(1000);
					mScroller.fling(getScrollX(), getScrollY(), 0,
							(int) -mVelocityTracker.getYVelocity(), 0, getMeasuredWidth() , 0, computeRealHeight());
				
			} else {
				// Touch coordinates are view-relative; adding the scroll offset gives content
				// coordinates.
				int position = getPositionFormCoordinate(
						(int) currentMotionX + getScrollX(), (int) currentMotionY
								+ getScrollY());

				if (position >= 0 && position <= (mItemCount - 1)) {

					View childAt = mItemViews.get(position);
					// With no listener the child's own click handler runs. Otherwise the listener
					// gets a null parent view and the child's id.
					if (mOnItemClickListener == null) {
						if (childAt != null)
							childAt.performClick();
					} else if (childAt != null)
						mOnItemClickListener.onItemClick(null, childAt,
								position, childAt.getId());
				}

				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
			}

			// Released at every gesture end, so the next event starts with a fresh tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;

			mLastMotionX = currentMotionX;
			mLastMotionY = currentMotionY;
			break;
		}

		return true;
	}

	/**
	 * 根据坐标获取位置索引
	 * 
	 * @param clickX
	 * @param clickY
	 * @return
	 */
	public int getPositionFormCoordinate(int clickX, int clickY) {
		int tapRow = getRowFromCoordinate(clickY);
		int tapColumn = getColumnFromCoordinate(clickX);
		if (tapColumn < 0) {
			return -1;
		}
		// E.g. row 2, column 1 with 3 columns gives 7. A row of -1 with a valid column gives a
		// negative result, which the caller's range check rejects.
		int tapPos = mColumnCount * tapRow + tapColumn;
		return tapPos;
	}

	public void setAdapter(DraggableDynamicGridViewAdapter adapter) {
		// A null adapter is ignored and the previous one stays. The column count must be positive,
		// since several methods divide by it.
		if (adapter != null) {
			this.mAdapter = adapter;
			this.mColumnCount = adapter.getColumnCount();
			this.mColumnSpace = adapter.getColumnSpace();
			this.mRowSpace = adapter.getRowSpace();
			this.mItemCount = adapter.getCount();
			this.mViewRealHeight = computeRealHeight();
		}
	}

	/**
	 * 计算真实高度
	 * 
	 * @return
	 */
	private int computeRealHeight() {
		int height = getPaddingBottom() + getPaddingTop();
		// Rounds the row count up: 10 items in 3 columns make 4 rows, giving padding + 4 item
		// sizes + 3 row spaces. It uses the cached mItemSize, which is 0 until getItemSize has
		// run.
		int rowCount = mItemCount / this.mColumnCount;
		if (mItemCount % this.mColumnCount != 0) {
			rowCount++;
		}
		int clientHeight = mItemSize * rowCount;
		clientHeight += (rowCount - 1) * mRowSpace;
		height += clientHeight;
		return height;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed only here and on scroll, from computed bounds, ignoring the layout
		// arguments.
		dynamicLayoutViews();
	}

	/**
	 * 动态布局
	 */
	@SuppressWarnings("deprecation")
	private void dynamicLayoutViews() {
		int i;
		// The old values must be read first, because the two getters below overwrite
		// mFirstVisiblePosition and mLastVisiblePosition.
		int oldFirstVisiblePosition = mFirstVisiblePosition;
		int oldLastVisiblePosition = mLastVisiblePosition;
		int firstVisiblePosition = getFirstVisiblePosition(getScrollY());
		int lastVisiblePosition = getLastVisiblePosition(getScrollY()
				+ getMeasuredHeight());
		// Nothing is done while the same positions stay visible; the children simply move with the
		// scroll offset.
		if (oldFirstVisiblePosition != firstVisiblePosition
				|| oldLastVisiblePosition != lastVisiblePosition) {

			int index = 0;

			// On the first pass both old values are -1, so this loop is empty and the next loop
			// creates every visible position.
			for (i = Math.max(0, oldFirstVisiblePosition); i <= oldLastVisiblePosition; i++) {
				if (i < firstVisiblePosition || i > lastVisiblePosition) {
					View view = mItemViews.get(i);
					mInvalidItems.add(view);
					mItemViews.delete(i);
					removeView(view);
				}
			}

			for (i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				if (i > oldLastVisiblePosition || i < oldFirstVisiblePosition) {
					// Fresh views are measured exactly to the cell size. Recycled views are only
					// laid out again, relying on their earlier measurement.
					if (mInvalidItems.isEmpty()) {
						View view = mAdapter.getView(i, null, this);
						this.addView(view);
						// 为子View设置大小
						Rect model = getBoundsFromPosition(i);
						view.measure(MeasureSpec.makeMeasureSpec(model.right
								- model.left, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(model.bottom
										- model.top, MeasureSpec.EXACTLY));
						view.layout(model.left, model.top, model.right,
								model.bottom);
						view.invalidate();
						mItemViews.append(i, view);
					} else {
						// index stays 0, so each reuse takes the first remaining removed view.
						View view = mInvalidItems.remove(index);
						view = mAdapter.getView(i, view, this);
						this.addView(view);
						view.invalidate();
						mItemViews.append(i, view);

						Rect model = getBoundsFromPosition(i);
						view.layout(model.left, model.top, model.right,
								model.bottom);
					}
				}
			}

			// 清理不可见项
			if (!mInvalidItems.isEmpty()) {
				int invalidItemSize = mInvalidItems.size();
				for (i = 0; i < invalidItemSize; i++) {
					View view = mInvalidItems.get(i);
					destroyBitmap(view);
				}
			}
			mInvalidItems.clear();
		}
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to the scroller's position and invalidates to
		// request another frame.
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			scrollTo(x, y);
			invalidate();
		}
		super.computeScroll();
	}

	@Override
	public void scrollTo(int x, int y) {

		// Clamps to 0..contentHeight−viewHeight: 1200 pixels of content in a 500-pixel view gives
		// a limit of 700, and shorter content pins the offset at 0.
		int realScrollY = Math.max(0, Math.min(y, computeRealHeight()
				- getMeasuredHeight()));

		super.scrollTo(x, realScrollY);
		dynamicLayoutViews();
	}

	public int getFirstVisiblePosition(int scrollY) {
		// Counts whole rows above scrollY, times the columns: scrollY 250, row height 110 and 3
		// columns give row 2, position 6.
		mFirstVisiblePosition = Math.max(((scrollY - getPaddingTop())
				/ getItemHeight() * mColumnCount), 0);
		return mFirstVisiblePosition;
	}

	public int getLastVisiblePosition(int bottomY) {
		// Adds 2*columns−1 to the first position of the row at bottomY, reaching the end of the
		// following row. bottomY 750 with the same numbers gives 18+5 = 23, then clamped to the
		// last item.
		int lastVisiblePosition = ((bottomY - getPaddingTop())
				/ getItemHeight() * mColumnCount)
				+ ((mColumnCount << 1) - 1);
		mLastVisiblePosition = Math.min(lastVisiblePosition, mItemCount - 1);
		return mLastVisiblePosition;
	}

	/**
	 * 根据x坐标获取列号
	 * 
	 * @param coordinateX
	 *            坐标x
	 * @return
	 */
	public int getColumnFromCoordinate(int coordinateX) {
		int inputX = coordinateX;
		inputX -= getPaddingLeft();
		int col = 0;
		// Steps one item plus column space at a time, so a point in a column gap or at the padding
		// edge gives -1. With item 100 and space 15, x=250 gives column 2 and x=105 gives -1.
		while (inputX > 0) {

			if (inputX < getItemSize()) {
				return col;
			}

			inputX -= (getItemWidth());
			col++;
		}

		return -1;
	}

	/**
	 * 根据y坐标获取行号
	 * 
	 * @param coordinateY
	 *            坐标y
	 * @return
	 */
	public int getRowFromCoordinate(int coordinateY) {
		int row = 0;
		int inputY = coordinateY;
		inputY -= getPaddingTop();
		// Same stepping as for columns, using item plus row space per row, so taps in row gaps
		// give -1.
		while (inputY > 0) {
			if (inputY < getItemSize()) {
				return row;
			}
			inputY -= this.getItemHeight();
			row++;
		}
		return -1;
	}

	/**
	 * 获取子项的高度
	 * 
	 * @return
	 */
	public int getItemHeight() {
		return getItemSize() + mRowSpace;
	}

	/**
	 * 获取子项宽度
	 * 
	 * @return
	 */
	public int getItemWidth() {
		return getItemSize() + mColumnSpace;
	}

	/**
	 * 根据位置索引确定x，y坐标
	 * 
	 * @param position
	 * @return
	 */
	protected Point getCoordinateFromPosition(int position) {
		// Top-left corner of the cell, matching the left and top of getBoundsFromPosition.
		int column = position % mColumnCount;
		int row = position / mColumnCount;
		return new Point(getPaddingLeft() + column
				* (getItemSize() + mColumnSpace), getPaddingTop() + row
				* (getItemSize() + mRowSpace));
	}

	/**
	 * 根据校准index确定x,y坐标，生成 Rect
	 * 
	 * @param position
	 * @return
	 */
	public Rect getBoundsFromPosition(int position) {

		// Position 4 with 3 columns is column 1, row 1. The rectangle is a square with sides of
		// getItemSize.
		int column = position % mColumnCount;
		int row = position / mColumnCount;

		int left = getPaddingLeft() + column
				* (getItemSize() + mColumnSpace);
		int top = getPaddingTop() + row * (getItemSize() + mRowSpace);
		return new Rect(left, top, left + getItemSize(), top + getItemSize());
	}

	/**
	 * 获取view项尺寸
	 * 
	 * @return
	 */
	public int getItemSize() {
		// Recomputed from the measured width on every call and cached in mItemSize: width 330, 3
		// columns and space 15 give (330−30)/3 = 100.
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int itemWide = width - (mColumnCount - 1) * mColumnSpace;
		mItemSize = itemWide / mColumnCount;
		return mItemSize;
	}

	public void destroyBitmap(View view) {
		if (null != view) {
			if (view instanceof View) {
				if (view.getBackground() != null
						&& view.getBackground() instanceof BitmapDrawable) {

					BitmapDrawable b = (BitmapDrawable) view
							.getBackground();
					// Detaches the bitmap background and clears the drawable's callback, so the
					// drawable no longer references the removed view.
					view.setBackgroundDrawable(null);
					b.setCallback(null);
					Bitmap bmp = b.getBitmap();
					if (bmp != null && bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			} else if (view instanceof android.view.ViewGroup) {
				int count = ((ViewGroup) view).getChildCount();
				for (int i = 0; i < count; i++) {
					destroyBitmap(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
