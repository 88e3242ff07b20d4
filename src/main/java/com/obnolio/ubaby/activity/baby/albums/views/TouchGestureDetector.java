/*
 * Turns raw touch events into drag, fling and pinch-scale calls on a GestureCallback. onTouchEvent
 * first feeds each event to a platform ScaleGestureDetector, which reports finite, non-negative
 * scale factors with their focus point. It then tracks one active pointer itself: a drag starts
 * once movement reaches the touch slop, and lifting after a drag reports a fling if velocity
 * reaches the system minimum. The active pointer id and index, the last position and the velocity
 * tracker persist between events, so a gesture's events must arrive in order, starting with a
 * down.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TouchGestureDetector {
	private final ScaleGestureDetector scaleDetector;
	private GestureCallback listener;
	/**
	 * Tracked pointer id, -1 when no gesture is active. activePointerIndex is recomputed from it
	 * after every event.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private int activePointerIndex = 0;
	private final float touchSlop;
	private final float minFlingVelocity;
	private float lastX;
	private float lastY;
	private boolean isDragging;
	private VelocityTracker velocityTracker;
	TouchGestureDetector(Context context, GestureCallback listener) {
		ViewConfiguration config = ViewConfiguration.get(context);
		this.minFlingVelocity = (float) config.getScaledMinimumFlingVelocity();
		this.touchSlop = (float) config.getScaledTouchSlop();
		this.listener = listener;
		final ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				// NaN or infinite factors return false. A negative finite factor produces no
				// callback but still returns true.
				if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
					if (scaleFactor >= 0) {
						TouchGestureDetector.this.listener.onScale(scaleFactor, detector
								.getFocusX(), detector.getFocusY());
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		};
		this.scaleDetector = new ScaleGestureDetector(context, mScaleListener);
	}

	/**
	 * Reads the active pointer's x. If reading at the stored index throws, it falls back to the
	 * primary pointer's x.
	 */
	private float getPointerX(MotionEvent ert) {
		float x;
		try {
			x = ert.getX(this.activePointerIndex);
		} catch (Exception e) {
			x = ert.getX();
		}
		return x;
	}

	private float getPointerY(MotionEvent ert) {
		float y;
		try {
			y = ert.getY(this.activePointerIndex);
		} catch (Exception e) {
			y = ert.getY();
		}
		return y;
	}

	public boolean isScaling() {
		return this.scaleDetector.isInProgress();
	}

	public boolean isDragging() {
		return this.isDragging;
	}

	public boolean onTouchEvent(MotionEvent ert) {
		boolean handled = true;

		// An IllegalArgumentException from either detector is swallowed, and the event still
		// counts as handled.
		try {
			this.scaleDetector.onTouchEvent(ert);
			handled = this.handleTouch(ert);
		} catch (IllegalArgumentException ignored) {
			;
		}
		return handled;
	}

	private boolean handleTouch(MotionEvent ert) {

		// Masks off the pointer-index bits: 0 is down, 1 up, 2 move, 3 cancel, 6 secondary pointer
		// up.
		switch (ert.getAction() & 255) {
			case 0:
				this.activePointerId = ert.getPointerId(0);
				// A fresh tracker is obtained on each down, and up or cancel recycle it and clear
				// the field.
				this.velocityTracker = VelocityTracker.obtain();
				if (null != this.velocityTracker) {
					this.velocityTracker.addMovement(ert);
				}
				this.lastX = this.getPointerX(ert);
				this.lastY = this.getPointerY(ert);
				this.isDragging = false;
				break;
			case 1:
				this.activePointerId = -1;
				if (this.isDragging && null != this.velocityTracker) {
					this.lastX = this.getPointerX(ert);
					this.lastY = this.getPointerY(ert);
					this.velocityTracker.addMovement(ert);
					this.velocityTracker.computeCurrentVelocity(1000);
					float vX = this.velocityTracker.getXVelocity();
					float vY = this.velocityTracker.getYVelocity();
					// Velocity is in pixels per second. If the minimum were 150, vX of -400 and vY
					// of 100 would fling, because 400 >= 150. The callback receives the negated
					// velocities.
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= this.minFlingVelocity) {
						this.listener.onFling(this.lastX, this.lastY, -vX, -vY);
					}
				}

				if (null != this.velocityTracker) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
			case 2:
				float ex = this.getPointerX(ert);
				float ey = this.getPointerY(ert);
				float dx = ex - this.lastX;
				float dy = ey - this.lastY;
				if (!this.isDragging) {

						// The slop check uses straight-line distance from the last stored
						// position. For example, dx 3 and dy 4 give 5, which starts a drag when
						// the slop is 5 or less.
						this.isDragging = Math.sqrt((double) (dx * dx + dy * dy)) >= (double) this.touchSlop;
				}
				if (this.isDragging) {
					this.listener.onDrag(dx, dy);
					// lastX and lastY only advance while dragging, so before the slop is crossed
					// the distance keeps growing from the down point.
					this.lastX = ex;
					this.lastY = ey;
					if (this.velocityTracker != null) {
						this.velocityTracker.addMovement(ert);
					}
				}
				break;
			case 3:
				this.activePointerId = -1;
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
			case 6:
				int pointerIndex = this.getActionPointerIndex(ert.getAction());
				int pointerId = ert.getPointerId(pointerIndex);
				if (pointerId == this.activePointerId) {
					// When the tracked pointer lifts, tracking moves to the other of index 0 or 1,
					// and the last position jumps there so the next move measures from the new
					// finger.
					int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					this.activePointerId = ert.getPointerId(newPointerIndex);
					this.lastX = ert.getX(newPointerIndex);
					this.lastY = ert.getY(newPointerIndex);
				}
		}
		// After every event the index is looked up from the tracked id, or from id 0 when none is
		// tracked. findPointerIndex returns -1 if that id is absent from the event.
		this.activePointerIndex = ert.findPointerIndex(this.activePointerId != -1 ? this.activePointerId : 0);
		return true;
	}

	/**
	 * Extracts which pointer caused a pointer-up from the action's index bits.
	 */
	private  int getActionPointerIndex(int action){
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
