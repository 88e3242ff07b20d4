/*
 * Shows its drawable fitted and centered through a matrix, then lets a pinch zoom up to 4x and a
 * one-finger drag move it. Every change goes through the shared matrix and scale. fixTranslation
 * clamps the matrix after each change and updates atLeftEdge and atRightEdge, which outer paging
 * code can read. A new drawable or a size change resets the view to the fitted state.
 */
package com.obnolio.libcore.libui.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片；初始时图片居中完整显示
 */
public class TouchImageView extends ImageView {

	/**
	 * The limit is relative to the fitted size, not to the image's own pixels.
	 */
	private static final float MAX_SCALE = 4f;

	/**
	 * 图片左/右边缘已经到达视图边缘（此时横向拖动交给外层翻页）
	 */
	public boolean atLeftEdge = true;
	public boolean atRightEdge = true;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float baseScale = 1f;
	/**
	 * Relative to baseScale, where 1 means fitted, so the matrix scale equals baseScale * scale.
	 */
	private float scale = 1f;
	/**
	 * The previous touch point, used to turn move events into drag distances.
	 */
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The product is clamped to [1, 4], and only the ratio needed to reach it is
				// applied. Example: scale 3.5 with factor 1.5 aims for 5.25, which clamps to 4, so
				// postScale gets 4/3.5 ≈ 1.14 around the pinch focus.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = target / scale;
				scale = target;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public boolean isInitialScale() {
		return scale <= 1f;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 按视图大小居中完整显示
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// Skipped until both the view and the drawable have positive sizes. onSizeChanged calls
		// this again once layout gives the view a size.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit. Example: a 1000x500 image in a 500x500 view
		// gives 0.5, so it is drawn 500x250 and moved down 125 to be centered.
		baseScale = Math.min(getWidth() / dw, getHeight() / dh);
		scale = 1f;
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
		setImageMatrix(matrix);
		atLeftEdge = true;
		atRightEdge = true;
	}

	/**
	 * 不让图片拖出视图，并记录是否到达左右边缘
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		matrix.getValues(values);
		float width = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
		float height = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
		float x = values[Matrix.MTRANS_X];
		float y = values[Matrix.MTRANS_Y];
		float dx = 0;
		float dy = 0;
		// If the scaled image is narrower than the view, it is centered. Otherwise it is pulled
		// back so no gap shows at the left or right. Height is handled the same way below.
		if (width <= getWidth()) {
			dx = (getWidth() - width) / 2 - x;
		} else if (x > 0) {
			dx = -x;
		} else if (x + width < getWidth()) {
			dx = getWidth() - (x + width);
		}
		if (height <= getHeight()) {
			dy = (getHeight() - height) / 2 - y;
		} else if (y > 0) {
			dy = -y;
		} else if (y + height < getHeight()) {
			dy = getHeight() - (y + height);
		}
		matrix.postTranslate(dx, dy);
		x += dx;
		// The edge flags allow one pixel of float rounding. Only x is updated, because the flags
		// are horizontal.
		atLeftEdge = x >= -1;
		atRightEdge = x + width <= getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag moves the image only when it is zoomed in and no pinch is in progress. last
			// is still updated, so the next drag starts from the current finger position.
			if (!scaleDetector.isInProgress() && !isInitialScale()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, tracking continues from the remaining pointer so the image does
			// not jump. If pointer 0 lifted, pointer 1 is used; otherwise pointer 0.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(keep), event.getY(keep));
			break;
		default:
			break;
		}
		// Every event is consumed, so the scale detector receives whole gestures.
		return true;
	}
}
