/*
 * Zoomable image view: baseMatrix fits the drawable centred into the padded view, suppMatrix holds
 * the user's zoom and pan, and drawMatrix, their product, is what gets drawn. Both are reset when
 * the drawable or the frame changes. TouchGestureDetector delivers drags and pinches through the
 * GestureCallback methods, and each change goes through applyMatrix, which shifts suppMatrix so
 * the image neither leaves gaps nor drifts off centre. Zoom stays between 1 and MAX_SCALE.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：图片先居中适应控件，双指缩放（1到3倍），放大后可拖动。
 */
public class PhotoView extends ImageView implements GestureCallback {
	private static final float MAX_SCALE = 3.0f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	private TouchGestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The matrices only take effect with ScaleType.MATRIX.
		super.setScaleType(ScaleType.MATRIX);
		gestureDetector = new TouchGestureDetector(context, this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			// The view's size is only known after layout, so the fit is recomputed whenever the
			// frame changes.
			resetMatrix();
		}
		return changed;
	}

	private void resetMatrix() {
		Drawable d = getDrawable();
		suppMatrix.reset();
		baseMatrix.reset();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable, no size yet or no intrinsic size, baseMatrix stays identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// baseMatrix is left out, so 1 means the fitted size; suppMatrix only ever gets equal X
		// and Y scales, so X stands for both.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Keeps the image inside the view: a side smaller than the view is centred, a larger one may
	 * not leave a gap at its edges.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			// The correction goes into suppMatrix itself so it carries into later gestures;
			// drawMatrix is then rebuilt to include it.
			suppMatrix.postTranslate(fix(rect.left, rect.right, vw), fix(rect.top, rect.bottom, vh));
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		setImageMatrix(drawMatrix);
	}

	private float fix(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			// Example: an image 600 wide in a 1000-wide view with left at 100 moves by
			// (1000-600)/2-100 = 100, to left 200.
			return (size - length) / 2 - start;
		} else if (start > 0) {
			// Wider than the view: a gap on the start side is closed, e.g. start 50 gives -50.
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// Lets a pager take the swipe while the photo is not zoomed in.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1.0f || gestureDetector.isScaling());
		}
		return handled;
	}

	@Override
	public void onDrag(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float target = getScale() * scaleFactor;
		if (target < 1.0f) {
			// Example: at scale 2 a factor 0.4 would reach 0.8, so it becomes 1/2 and lands on
			// exactly 1; a target above 3 lands on 3 the same way.
			scaleFactor = 1.0f / getScale();
		} else if (target > MAX_SCALE) {
			scaleFactor = MAX_SCALE / getScale();
		}
		// Scaling about the focus point keeps the spot between the fingers in place before
		// applyMatrix corrects the edges.
		suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
		applyMatrix();
	}
}
