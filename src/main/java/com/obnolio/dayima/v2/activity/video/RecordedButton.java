/*
 * Draws a round record button and turns touches into click or press gestures for a listener. A
 * down event schedules pressStart after the tap timeout on the main-thread handler. An up before
 * it fires cancels it and reports onClick, and an up after it reports onPressEnd. A cancel reports
 * onCancel only if the press had started. Progress, max and the split list drive onDraw, which
 * draws the progress ring from the top with a short tick at each split.
 */
package com.obnolio.dayima.v2.activity.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆形录制按钮：按住录制，松开结束，外圈显示已录时长，分段处画分隔线
 */
public class RecordedButton extends View {

	public interface OnGestureListener {
		void onPressStart();

		void onClick();

		void onPressEnd();

		void onCancel();
	}

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint splitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private final List<Float> splits = new ArrayList<Float>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGestureListener listener;
	private float max = 1;
	private float progress;
	private boolean pressing;

	private final Runnable pressStart = new Runnable() {
		@Override
		public void run() {
			pressing = true;
			if (listener != null) {
				listener.onPressStart();
			}
		}
	};

	public RecordedButton(Context context) {
		this(context, null);
	}

	public RecordedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(0xffffffff);
		progressPaint.setColor(0xff3cd3db);
		progressPaint.setStyle(Paint.Style.STROKE);
		splitPaint.setColor(0xffffffff);
		splitPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	public void setMax(int max) {
		// Zero or negative becomes 1, so the divisions by max in onDraw stay defined; setMax(0)
		// acts as setMax(1).
		this.max = max > 0 ? max : 1;
	}

	public void setProgress(float progress) {
		this.progress = Math.min(progress, max);
		invalidate();
	}

	/** 在当前进度处开始新的一段 */
	public void setSplit() {
		splits.add(progress);
		invalidate();
	}

	/** 去掉最后一段的分隔 */
	public void undoSplit() {
		if (!splits.isEmpty()) {
			splits.remove(splits.size() - 1);
		}
		invalidate();
	}

	public void reset() {
		// Removing the pending callback stops a press begun before reset from firing onPressStart
		// afterwards.
		handler.removeCallbacks(pressStart);
		pressing = false;
		splits.clear();
		progress = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handler.postDelayed(pressStart, ViewConfiguration.getTapTimeout());
				// Returning true on down is what makes this view receive the later up or cancel
				// event.
				return true;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(pressStart);
				if (listener != null) {
					if (pressing) {
						listener.onPressEnd();
					} else {
						listener.onClick();
					}
				}
				pressing = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(pressStart);
				if (pressing && listener != null) {
					listener.onCancel();
				}
				pressing = false;
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// Example: a 160 px square view gives stroke 10, so the filled circle has radius 50 at
		// rest and 60 while pressing.
		float stroke = size / 16;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, size / 2 - stroke * (pressing ? 2 : 3), circlePaint);
		progressPaint.setStrokeWidth(stroke);
		splitPaint.setStrokeWidth(stroke);
		// Inset by half a stroke so the ring's outer edge meets the view's edge instead of being
		// clipped.
		arcRect.set(cx - size / 2 + stroke / 2, cy - size / 2 + stroke / 2, cx + size / 2 - stroke / 2, cy + size / 2 - stroke / 2);
		// Angle -90 is the top; progress 30 of max 60 sweeps 180 degrees clockwise.
		canvas.drawArc(arcRect, -90, 360 * progress / max, false, progressPaint);
		for (float split : splits) {
			if (split > 0) {
				// A 2-degree tick centred on the split's angle; splits at 0 are skipped since they
				// would sit on the ring's start.
				canvas.drawArc(arcRect, -90 + 360 * split / max - 1, 2, false, splitPaint);
			}
		}
	}
}
