/*
 * Vertical LinearLayout that inflates one child per item up front, then tells a listener which
 * children enter or leave the visible window as scrolling is reported. setOnViewChangedListener
 * builds every child and, in a posted runnable, finds the visible range and calls onViewLoad for
 * each child in it. NotifyScrollChanged recomputes the range with a binary search plus two outward
 * scans and reports the difference through onViewLoad and onViewDestroy. The stored first and last
 * visible indices link these methods to dispatchDraw, which paints dividers only under visible
 * children. Measuring and layout leave a divider gap between shown children and optional gaps at
 * the top and bottom.
 */
package com.obnolio.libcore.libui.listview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 异步特性的ListView  
 * 
 */ 
public class AsyncListView extends LinearLayout {
	/**
	 * Assigned only inside the runnable posted by setOnViewChangedListener, so scroll
	 * notifications before that runs update the range without callbacks.
	 */
	private OnViewChangedListener mOnViewChangedListener;
	private Drawable mDivider;
	private int mDividerHeight;
	private boolean mHeadDividerEnable;
	private boolean mFootDividerEnable;
	/**
	 * Indices of the children last reported visible, both 0 at first; the diff helpers read them
	 * as the old range, and dispatchDraw uses them as its drawing bounds.
	 */
	private int mFirstVisiblePosition;
	private int mLastVisiblePosition;

	public AsyncListView(Context context) {
		this(context, null);
	}

	public AsyncListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
	
	/**
	 * Nothing in this class calls this method; the owner must call it after the visible area
	 * changes.
	 */
	public void NotifyScrollChanged() {
		if (getChildCount() > 0) {
			Rect visibleRect = new Rect();
			// The rect is in this view's own coordinates, which are the same coordinates child hit
			// rects use, so the two can be compared directly.
			getLocalVisibleRect(visibleRect);
			int middlePosition = binarySearchPositionInVisibleRegion(visibleRect);
			int firstVisiblePosition = findFirstVisiblePosition(visibleRect,middlePosition);
			int lastVisiblePosition = findLastVisiblePosition(visibleRect,middlePosition);
			// The callbacks run before the fields are overwritten, because both diff helpers
			// compute their steps from the old values.
			if (mFirstVisiblePosition != firstVisiblePosition || mLastVisiblePosition != lastVisiblePosition) {
				if (mOnViewChangedListener != null) {
					notifyChangedByFirstPosition(firstVisiblePosition);
					notifyChangedByLastPosition(lastVisiblePosition);
				}
				mFirstVisiblePosition = firstVisiblePosition;
				mLastVisiblePosition = lastVisiblePosition;
			}
			// Redraws so dispatchDraw paints dividers for the new range.
			invalidate();
		}
	}

	private void notifyChangedByLastPosition(int lastVisiblePosition) {
		// A positive step means the bottom edge moved up. With old last 10 and new last 7, indices
		// 10, 9 and 8 get onViewDestroy. With old 7 and new 10, indices 10, 9 and 8 get
		// onViewLoad.
		int lastStep = mLastVisiblePosition - lastVisiblePosition;
		if (lastStep > 0) {
			int count = Math.abs(lastStep);
			for (int i = 0; i < count; i++) {
				int position = mLastVisiblePosition - i;
				View tempChild = getChildAt(position);
				mOnViewChangedListener.onViewDestroy(tempChild, position);
			}
		} else if (lastStep < 0) {
			int count = Math.abs(lastStep);
			for (int i = 0; i < count; i++) {
				int position = lastVisiblePosition - i;
				View tempChild = getChildAt(position);
				mOnViewChangedListener.onViewLoad(tempChild, position);
			}
		}
	}

	@TargetApi(1)
	private void notifyChangedByFirstPosition(int firstVisiblePosition) {
		// A positive step means the top edge moved up. With old first 5 and new first 2, indices
		// 2, 3 and 4 get onViewLoad. With old 2 and new 5, indices 2, 3 and 4 get onViewDestroy.
		int firstStep = mFirstVisiblePosition - firstVisiblePosition;
		if (firstStep > 0) {
			int count = Math.abs(firstStep);
			for (int i = 0; i < count; i++) {
				int position = firstVisiblePosition + i;

				View tempChild = getChildAt(position);
				mOnViewChangedListener.onViewLoad(tempChild, position);
			}
		} else if (firstStep < 0) {
			int count = Math.abs(firstStep);
			for (int i = 0; i < count; i++) {
				int position = mFirstVisiblePosition + i;
				View tempChild = getChildAt(position);
				mOnViewChangedListener.onViewDestroy(tempChild, position);
			}
		}
	}

	@TargetApi(1)
	private int binarySearchPositionInVisibleRegion(Rect visibleRect) {
		if (getChildCount() != 0) {
			int low = 0;
			int high = getChildCount() - 1;

			while (low <= high) {
				// + binds tighter than >>>, so this is (low + high) >>> 1; for low 4 and high 9 it
				// gives 6.
				int middle = low + high >>> 1;
				View child = getChildAt(middle);
				Rect childBounds = new Rect();
				child.getHitRect(childBounds);
				if (childBounds.top < visibleRect.top && childBounds.bottom < visibleRect.top) { // Above the visible region
					low = middle + 1;
				} else if (childBounds.bottom > visibleRect.bottom && childBounds.top > visibleRect.bottom) { // Below the visible region
					high = middle - 1;
				} else { // Intersects
					return middle;
				}
			}
		}
		return 0;
	}

	@TargetApi(1)
	private int findLastVisiblePosition(Rect visibleRect, int middlePosition) {
		for (int i = middlePosition; i <= getChildCount() - 1; i++) {
			View child = getChildAt(i + 1);
			if (child != null) {
				Rect childBounds = new Rect();
				child.getHitRect(childBounds);
				if (childBounds.top > visibleRect.bottom && childBounds.bottom > visibleRect.bottom) {
					return i;
				}
			} else {
				return i;
			}
		}
		return middlePosition;
	}

	@TargetApi(1)
	private int findFirstVisiblePosition(Rect visibleRect, int middlePosition) {
		for (int i = middlePosition; i >= 0; i--) {
			View child = getChildAt(i - 1);
			if (child != null) {
				Rect childBounds = new Rect();
				child.getHitRect(childBounds);
				if (childBounds.bottom < visibleRect.top && childBounds.top < visibleRect.top) {
					return i;
				}
			} else {
				return i;
			}
		}
		return middlePosition;
	}

	public void setOnViewChangedListener(final OnViewChangedListener onViewChangedListener) {
		// A null listener or a zero count leaves the current children and listener untouched.
		if (onViewChangedListener == null || onViewChangedListener.getCount() <= 0) {
			return;
		}
		initializeAllItems(onViewChangedListener);

		// The range is computed in a posted runnable on the UI thread, so it is based on laid-out
		// child bounds rather than the zero rects of freshly added views.
		post(new Runnable() {
			public void run() {
				Rect visibleRect = new Rect();
				getLocalVisibleRect(visibleRect);
				int middlePosition = binarySearchPositionInVisibleRegion(visibleRect);
				int firstVisiblePosition = findFirstVisiblePosition(visibleRect,middlePosition);
				int lastVisiblePosition = findLastVisiblePosition(visibleRect,middlePosition);
				// Both ends are inclusive, so every child in the initial range is loaded once.
				for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
					View child = getChildAt(i);
					onViewChangedListener.onViewLoad(child, i);
				}
				mOnViewChangedListener = onViewChangedListener;
				mFirstVisiblePosition = firstVisiblePosition;
				mLastVisiblePosition = lastVisiblePosition;
			}
		});
	}

	public void initializeAllItems(OnViewChangedListener onViewChangedListener) {
		// All previous children are discarded and one view is inflated per item. Every item
		// therefore exists as a child whether or not it is visible; nothing is recycled.
		removeAllViews();
		int childCount = onViewChangedListener.getCount();
		for (int i = 0; i < childCount; i++) {
			View child = View.inflate(getContext(), onViewChangedListener.getItemLayout(), null);
			child.setLayoutParams(generateDefaultLayoutParams());
			super.addView(child);
			onViewChangedListener.onViewInit(child, i);
		}
	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		// Each item fills the width, wraps its height and carries weight 1.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
	}

	/** Returns the drawable that will be drawn between each item in the list.
	 *
	 * @return the current drawable drawn between list elements
	 */
	public Drawable getDivider() {
		return mDivider;
	}

	/** Sets the drawable that will be drawn between each item in the list. If the drawable does not have an intrinsic
	 * height, you should also call {@link #setDividerHeight(int)}
	 *
	 * @param divider The drawable to use. */
	public void setDivider(Drawable divider) {
		if (divider != null) {
			// A drawable with no intrinsic height reports -1, which is why the setter's doc says
			// to call setDividerHeight as well.
			mDividerHeight = divider.getIntrinsicHeight();
		} else {
			mDividerHeight = 0;
		}
		mDivider = divider;
		requestLayout();
		invalidate();
	}

	/** @return Returns the height of the divider that will be drawn between each item in the list. */
	public int getDividerHeight() {
		return mDividerHeight;
	}

	/** Sets the height of the divider that will be drawn between each item in the list. Calling this will override the
	 * intrinsic height as set by {@link #setDivider(Drawable)}
	 *
	 * @param height The new height of the divider in pixels. */
	public void setDividerHeight(int height) {
		mDividerHeight = height;
		requestLayout();
		invalidate();
	}

	public boolean isHeadDividerEnable() {
		return mHeadDividerEnable;
	}

	/**
	 * Only stores the flag; it takes effect on the next measure and layout pass.
	 */
	public void setHeadDividerEnable(boolean headDividerEnable) {
		mHeadDividerEnable = headDividerEnable;
	}

	public boolean isFootDividerEnable() {
		return mFootDividerEnable;
	}

	public void setFootDividerEnable(boolean footDividerEnable) {
		mFootDividerEnable = footDividerEnable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured by LinearLayout first; the height is then recomputed from their
		// sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int heightSize;
		final int headDividerHeight = mHeadDividerEnable ? mDividerHeight : 0;
		final int footDividerHeight = mFootDividerEnable ? mDividerHeight : 0;
		// One divider sits between each pair of shown children. For 3 shown children of 40px,
		// divider height 2, head gap on, foot gap off and 8px of padding: dividers 2 + 0 + 4 = 6,
		// so the height is 120 + 6 + 8 = 134.
		final int dividersHeight = headDividerHeight + footDividerHeight + mDividerHeight * (getShownChildCount() - 1);
		final int paddingVertical = getPaddingTop() + getPaddingBottom();
		int childHeight = 0;
		final int childCount = getChildCount();
		final int actualChildrenHeight;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				childHeight += child.getMeasuredHeight();
			}
		}
		actualChildrenHeight = childHeight;
		heightSize = dividersHeight + actualChildrenHeight + paddingVertical;
		setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
	}

	private int getShownChildCount() {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The first child starts below the top padding and, if enabled, the head divider gap.
		int position = getPaddingTop() + (mHeadDividerEnable ? mDividerHeight : 0);
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() == GONE) {
				continue;
			}
			final int height = childView.getMeasuredHeight();
			childView.layout(getPaddingLeft(), position, getMeasuredWidth() - getPaddingRight(), position + height);
			// Each shown child moves the cursor down by its height plus one divider; GONE children
			// take no space and no divider.
			position += mDividerHeight + height;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mDivider != null && mDividerHeight > 0) {
			Rect bounds = new Rect();
			// The end index is clamped to the current child count. A divider is drawn just under
			// each visible child, filling the gap onLayout leaves; nothing is painted in the head
			// gap.
			int lastPosition = Math.min(mLastVisiblePosition, getChildCount() - 1);
			for (int i = mFirstVisiblePosition; i <= lastPosition; i++) {
				View child = getChildAt(i);
				bounds.left = child.getLeft();
				bounds.right = child.getRight();
				bounds.top = child.getBottom();
				bounds.bottom = child.getBottom() + mDividerHeight;
				drawDivider(canvas, bounds);
			}
		}
		// Children are drawn after the dividers, so they paint over any overlap.
		super.dispatchDraw(canvas);
	}

	/**
	 * Protected so subclasses can change how one divider is painted inside the given bounds.
	 */
	protected void drawDivider(Canvas canvas, Rect bounds) {
		if (mDivider != null) {
			mDivider.setBounds(bounds);
			mDivider.draw(canvas);
		}
	}

	/**
	 * Supplies the item count and layout resource, and receives the child view and its index at
	 * creation, and again each time it enters or leaves the visible range.
	 */
	public interface OnViewChangedListener {

		/** Gets Count of list-view item
		 */
		int getCount();

		/** Gets the layout of list-view item
		 */
		int getItemLayout();

		/** Called in {@link AsyncListView#initializeAllItems(OnViewChangedListener)}. In fact this method is only called
		 * once on initialization.
		 */
		void onViewInit(View view, int position);

		/** Called when the view becomes visible.
		 *
		 * @param view The view become visible.
		 * @param position View's position in list. */
		void onViewLoad(View view, int position);

		/** Called when the view become invisible
		 *
		 * @param view The view become invisible.
		 * @param position View's position in list. */
		void onViewDestroy(View view, int position);
	}
}
