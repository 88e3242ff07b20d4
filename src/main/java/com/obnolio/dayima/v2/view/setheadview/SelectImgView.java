/*
 * Shows a crop frame over an image. It shades everything outside the frame, draws a 2px white
 * border and four edge handles, and lets touch gestures resize or move the frame. The frame lives
 * in the public static cropX, cropY, cropWidth and cropHeight, so all instances share one frame.
 * setValues seeds it from SetHeadActivity's start values, and onScroll rewrites it. On touch-down,
 * onDown picks the region under the finger and checks whether the touch is near the frame;
 * onScroll then applies each finger movement to that region, bounded by SetHeadActivity's limit
 * rectangle, and calls invalidate so onDraw repaints.
 */
package com.obnolio.dayima.v2.view.setheadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;

// 绘制裁剪框、阴影和拖动手柄
public class SelectImgView extends View {
	/**
	 * Static, so any code can read the current frame without a reference to the view; a resize in
	 * onScroll always sets cropWidth equal to cropHeight.
	 */
	public static int cropWidth = 0;// 裁剪框矩形宽度
	public static int cropHeight = 0;// 裁剪框矩形高度
	public static int cropX = 0;// 裁剪框左上角的横坐标
	public static int cropY = 0;// 裁剪框左上角的纵坐标，均为px为单位

	private Paint paint;
	/**
	 * Smallest width a resize may produce; setValues sets it to 100, and onScroll drops any resize
	 * step that would go below it.
	 */
	private int minCropSize = 0;
	/**
	 * Set by resolveDragRegion on touch-down and read by onScroll: 0 top, 1 bottom, 2 left, 3
	 * right, -1 move the whole frame.
	 */
	private int dragRegion = 0;
	/**
	 * True only when the touch-down fell within 20px of the frame; onScroll ignores all movement
	 * otherwise.
	 */
	private boolean isDragging = false;
	private Bitmap handleHorizontal = null;
	private Bitmap handleVertical = null;
	// 拖动手势移动或缩放裁剪框
	GestureDetector gestureDetector = new GestureDetector(new CropGestureListener()); 

	public SelectImgView(Context context) {
		super(context);
		setValues();
	}

	/**
	 * Must run before the first draw. It creates the paint and the handle bitmaps that onDraw
	 * uses, and it overwrites the shared static frame with SetHeadActivity's start values.
	 */
	public void setValues() {
		paint = new Paint();// 实例化画笔
		cropWidth = SetHeadActivity.startWidth;
		cropHeight = SetHeadActivity.startHeight;
		cropX = SetHeadActivity.startX;
		cropY = SetHeadActivity.startY;

		minCropSize = 100;
		// Every event goes to the gesture detector, and the listener returns true so the view
		// keeps receiving the rest of the gesture after ACTION_DOWN.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				gestureDetector.onTouchEvent(arg1);

				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					invalidate();// 告诉VIEW重新绘制
				}

				return true;
			}
		});

		handleHorizontal = BitmapFactory.decodeResource(Base.getAppContext().getResources(),
				R.drawable.mv_horizontal);
		handleVertical = BitmapFactory.decodeResource(Base.getAppContext().getResources(),
				R.drawable.mv_vertical);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw shadow region to cropped parts of image
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.slectimg));

		// Four bands cover the view outside the frame: a full-width band above, left and right
		// bands at the frame's height, and a full-width band below down to SetHeadActivity.height.
		canvas.drawRect(0, 0, SetHeadActivity.width, cropY, paint);
		canvas.drawRect(0, cropY, cropX, cropY + cropHeight, paint);
		int rightShadeWidth = SetHeadActivity.width - cropWidth - cropX;
		canvas.drawRect(cropX + cropWidth, cropY, SetHeadActivity.width , cropY + cropHeight, paint);
		canvas.drawRect(0, cropY + cropHeight, SetHeadActivity.width ,SetHeadActivity.height, paint);

		// draw boundary lines
		paint.setColor(getResources().getColor(R.color.white));
		// The border is 2px thick and sits just inside the frame's edges; the handle positions
		// below also use this value.
		final int lineDistance = 2;
		canvas.drawRect(cropX, cropY, 
				cropX + lineDistance, cropY + cropHeight, paint);// left
		canvas.drawRect(cropX, cropY, 
				cropX + cropWidth, cropY + lineDistance, paint);// top

		canvas.drawRect(cropX + cropWidth - lineDistance, 
				cropY, cropX + cropWidth, cropY + cropHeight, paint);// right

		canvas.drawRect(cropX, 
				cropY + cropHeight - lineDistance, cropX + cropWidth, cropY + cropHeight, paint);// bottom

		// draw handles for dragging crop region
		canvas.drawBitmap(handleHorizontal, cropX
				- (handleHorizontal.getHeight() / 2)
				+ lineDistance / 2, cropY + cropHeight / 2
				- (handleHorizontal.getWidth() / 2), paint);// middle-left

		// Each handle is offset by half its bitmap size so it sits over the midpoint of its edge,
		// and lineDistance / 2 nudges it onto the border line.
		canvas.drawBitmap(handleHorizontal, cropX + cropWidth
				- (handleHorizontal.getHeight() / 2) - lineDistance / 2, cropY
				+ cropHeight / 2 - (handleHorizontal.getWidth() / 2), paint);// middle-right

		canvas.drawBitmap(handleVertical, cropX
				- (handleVertical.getHeight() / 2) + cropWidth / 2, cropY
				- (handleVertical.getWidth() / 2) + lineDistance / 2, paint);// center-top

		canvas.drawBitmap(handleVertical, cropX
				- (handleVertical.getHeight() / 2) + cropWidth / 2, cropY
				+ cropHeight - (handleVertical.getWidth() / 2) - lineDistance
				/ 2, paint);// center-bottom
	}

	/**
	 * The bounds are strict. With cropX 100 and cropWidth 200, x from 81 to 319 counts, but 80 and
	 * 320 do not.
	 */
	private boolean isInsideCrop(int x, int y) {
		// allow +/- 20px tolerance for touch events
		if ((x > (cropX - 20) && x < (cropX + cropWidth + 20))
				&& (y > (cropY - 20) && y < (cropY + cropHeight + 20))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bands are tested in the order top, bottom, left, right, and the first match wins. Each band
	 * spans the 2px border plus 20px on either side; for cropY 100, the top band covers y 80 to
	 * 122 for x inside the frame. A touch in the body or outside every band yields -1, and the
	 * result is also stored in dragRegion.
	 */
	private int resolveDragRegion(int x, int y) {
		// allow +/- 20px tolerance for touch events
		if ((x >= cropX) 
				&& (x <= (cropX + cropWidth)) 
				&& (y >= (cropY - 20)) 
				&& (y <= (cropY + 2 + 20))) {// top
			dragRegion = 0;
		} else if ((x >= cropX) 
				&& (x <= (cropX + cropWidth)) 
				&& (y <= (cropY + cropHeight + 20)) 
				&& (y >= (cropY + cropHeight - 2 - 20))) {// bottom
			dragRegion = 1;
		} else if ((x >= cropX - 20) 
				&& (x <= (cropX + 2 + 20)) 
				&& (y >= cropY) 
				&& (y <= (cropY + cropHeight))) {// left
			dragRegion = 2;
		} else if ((x >= (cropX - 20 + cropWidth - 2)) 
				&& (x <= (cropX + cropWidth + 20)) 
				&& (y >= cropY) 
				&& (y <= (cropY + cropHeight))) {// right
			dragRegion = 3;
		} else {
			dragRegion = -1;
		}

		return dragRegion;
	}

	class CropGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent me) {
			// isDragging is reset first so a new gesture never inherits the last one. dragRegion
			// is stored before isDragging is decided.
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				isDragging = false;
				resolveDragRegion((int) me.getX(), (int) me.getY());
				isDragging = isInsideCrop((int) me.getX(), (int) me.getY());
			}
			return super.onDown(me);
		}

		/**
		 * distanceX and distanceY are the previous position minus the current one, so they are
		 * negative when the finger moves right or down. The resize branches build a candidate
		 * frame and commit it only if it passes the final bounds test.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			boolean needsInvalidate = false;

			if (!isDragging) {
				// touch started outside the crop region
				return needsInvalidate;
			}

			// dragging handles to resize cropped region
			if (dragRegion == 0 || dragRegion == 1) {
				// top or bottom handle dragged
				int modHeight = 0;
				int modWidth = 0;
				int modX = 0;
				int modY = 0;

				// With cropX 100, cropY 100 and size 200, a downward move of 10 gives distanceY
				// -10: height 220, modX 90 and modY 90, which keeps the centre at (200,200). The
				// top handle gives the same result for an upward move because its signs are
				// flipped.
				if (dragRegion == 1) {
					// bottom handle dragged
					modHeight = cropHeight - ((int) distanceY * 2);
					modWidth = (int) (modHeight / 1.0);
					modX = cropX + (int) distanceY / 1;
					modY = cropY + (int) distanceY;
				} else {
					// top handle dragged
					modHeight = cropHeight + ((int) distanceY * 2);
					modWidth = (int) (modHeight / 1.0);
					modX = cropX - (int) distanceY / 1;
					modY = cropY - (int) distanceY;
				}

				// conditions are validated before actually modifying and
				// invalidating the view
				if (modX <= SetHeadActivity.limitX) {
					modX = SetHeadActivity.limitX;
				}
				if (modY <= SetHeadActivity.limitY) {
					modY = SetHeadActivity.limitY;
				}
				modWidth = (int) (modHeight / 1.0);
				// If the grown square would reach the bottom or right limit, the branch falls back
				// to one-sided growth. For the bottom handle, modX shifts further left and is
				// pulled back so the right edge fits. For the top handle, the height grows by
				// distanceY once instead of twice.
				if ((modY + modHeight) >= SetHeadActivity.limitY + SetHeadActivity.limitH
						|| (modX + modWidth) >= SetHeadActivity.limitW + SetHeadActivity.limitX) {

					if (dragRegion == 1) {
						modHeight = cropHeight - ((int) distanceY * 2);
						modX = modX + (int) distanceY / 1;
						if (modX + (int) (modHeight / 1.0) >= SetHeadActivity.limitW + SetHeadActivity.limitX) {
							modX = SetHeadActivity.limitW + SetHeadActivity.limitX
									- (int) (modHeight / 1.0);
						}
						if (modX <= SetHeadActivity.limitX) {
							modX = SetHeadActivity.limitX;
						}
					} else {
						if ((modX + modWidth) < (SetHeadActivity.limitW + SetHeadActivity.limitX)
								&& modX > SetHeadActivity.limitX) {
							modX = cropX - (int) (distanceY / 2 / 1.0);
						}
						modHeight = cropHeight + (int) distanceY;
					}
					modWidth = (int) (modHeight / 1.0);
				}

				// Commits the candidate only if it lies fully within the limit rectangle, is at
				// least minCropSize wide and is no larger than limitW by limitH; otherwise this
				// scroll step has no effect.
				if (modX >= SetHeadActivity.limitX
						&& modY >= SetHeadActivity.limitY
						&& (modX + modWidth) <= (SetHeadActivity.limitW + SetHeadActivity.limitX)
						&& (modY + modHeight) <= (SetHeadActivity.limitY + SetHeadActivity.limitH)
						&& modWidth >= minCropSize && modWidth <= SetHeadActivity.limitW
						&& modHeight <= SetHeadActivity.limitH) {
					cropHeight = modHeight;
					cropWidth = modWidth;
					cropX = modX;
					cropY = modY;
					needsInvalidate = true;
				}
			} else if (dragRegion == 2 || dragRegion == 3) {
				// left or right handle dragged
				int modHeight = 0;
				int modWidth = 0;
				int modX = 0;
				int modY = 0;

				// A leftward move of 10 gives distanceX 10: modX and modY drop by 10 and the width
				// grows by 20, which keeps the square centred. The right handle mirrors this when
				// the finger moves right, because distanceX is then negative.
				if (dragRegion == 2) {
					// left handle dragged
					modX = cropX - (int) distanceX;
					modY = cropY - (int) (1.0 * distanceX);
					modWidth = cropWidth + (int) (2 * distanceX);
				} else {
					// right handle dragged
					modX = cropX + (int) distanceX;
					modY = cropY + (int) (1.0 * distanceX);
					modWidth = cropWidth - (int) (2 * distanceX);
				}

				modHeight = (int) (modWidth * 1.0);

				if (modX <= SetHeadActivity.limitX) {
					modX = SetHeadActivity.limitX;
				}
				if (modY <= SetHeadActivity.limitY) {
					modY = SetHeadActivity.limitY;
				}
				// At the bottom or right limit, the cases below recompute the width, mostly from
				// distanceX once instead of twice. The height then follows the width, and modY is
				// pulled up so the bottom edge fits and is kept no lower than limitY.
				if (modY + modHeight >= SetHeadActivity.limitY + SetHeadActivity.limitH
						|| modX + modWidth >= SetHeadActivity.limitW + SetHeadActivity.limitX) {
					if (dragRegion == 2) {
						modWidth = cropWidth + (int) (distanceX);
						if (modY + modHeight >= SetHeadActivity.limitY + SetHeadActivity.limitH) {
							if (modX + modWidth >= SetHeadActivity.limitX + SetHeadActivity.limitW) {
								modX = SetHeadActivity.limitX + SetHeadActivity.limitW
										- modWidth;
								modY = cropY - (int) (1.0 * distanceX);
							} else {
								modY = cropY - (int) (1.0 * distanceX);
								modWidth = cropWidth + ((int) (distanceX)) * 2;
							}
						}
					} else {
						modWidth = cropWidth - (int) (distanceX);
						if (modY + modHeight >= SetHeadActivity.limitY + SetHeadActivity.limitH) {
							if (modX == SetHeadActivity.limitX) {
								modY = cropY + (int) (1.0 * distanceX);
							} else {
								modY = cropY + (int) (1.0 * distanceX);
								modWidth = cropWidth - ((int) (distanceX)) * 2;
							}
						}
					}

					modHeight = (int) (modWidth * 1.0);
					if (modY + modHeight >= SetHeadActivity.limitY + SetHeadActivity.limitH) {
						modY = SetHeadActivity.limitY + SetHeadActivity.limitH
								- modHeight;
					}
					if (modY <= SetHeadActivity.limitY) {
						modY = SetHeadActivity.limitY;
					}
				}

				// Uses the same acceptance test as the top/bottom branch, so a rejected step
				// leaves the frame as it was.
				if (modY >= SetHeadActivity.limitY
						&& modX >= SetHeadActivity.limitX
						&& (modX + modWidth) <= (SetHeadActivity.limitW + SetHeadActivity.limitX)
						&& (modY + modHeight) <= (SetHeadActivity.limitY + SetHeadActivity.limitH)
						&& modWidth >= minCropSize && modWidth <= SetHeadActivity.limitW
						&& modHeight <= SetHeadActivity.limitH) {
					cropHeight = modHeight;
					cropWidth = modWidth;
					cropX = modX;
					cropY = modY;
					needsInvalidate = true;
				}
			} else {
				// drag whole cropped region
				if (cropX - (int) distanceX > SetHeadActivity.limitX
						&& cropY - (int) distanceY > SetHeadActivity.limitY
						&& cropX - (int) distanceX + cropWidth < SetHeadActivity.limitW
								+ SetHeadActivity.limitX
						&& cropY - (int) distanceY + cropHeight < SetHeadActivity.limitH
								+ SetHeadActivity.limitY) {
					cropX = cropX - (int) distanceX;
					cropY = cropY - (int) distanceY;
					needsInvalidate = true;
				} else {
					// Otherwise each axis moves only if its far edge stays within the limit, and a
					// position at or before limitX or limitY is clamped to that limit, so the
					// frame slides along a border. Example: with limitX 0, cropX 5 and a leftward
					// move of 10, modX is -5 and cropX ends at 0.
					int modX = cropX - (int) distanceX;
					int modY = cropY - (int) distanceY;
					if (modY <= SetHeadActivity.limitY + SetHeadActivity.limitH - cropHeight) {
						cropY = modY;
					}
					if (modX <= SetHeadActivity.limitX + SetHeadActivity.limitW - cropWidth) {
						cropX = modX;
					}
					if (modX <= SetHeadActivity.limitX) {
						cropX = SetHeadActivity.limitX;
					}
					if (modY <= SetHeadActivity.limitY) {
						cropY = SetHeadActivity.limitY;
					}
					needsInvalidate = true;
				}
			}

			if (needsInvalidate) {
				invalidate();// 让VIEW重新绘制
			}

			// Returns false even when the frame changed; the redraw comes from the invalidate call
			// above, not from this value.
			return false;
		}

		/**
		 * A fling does nothing beyond what the last onScroll step already applied.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}

}
