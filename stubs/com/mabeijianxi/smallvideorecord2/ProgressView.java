/*
 * Stand-in for small-video-record2's ProgressView (small-video-record2 is not on Maven Central): a bar showing the recorded parts
 * against the longest allowed time, with a mark at the shortest.
 */
package com.mabeijianxi.smallvideorecord2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mabeijianxi.smallvideorecord2.model.MediaObject;

/**
 * Draws a 2-pixel white mark at minTime's share of the width, then each part in turn scaled by
 * maxDuration, red if marked removed, else green, and repaints every 30 ms while the last part
 * records; for example, minTime 1500 of 10000 on a 1000-pixel view puts the mark at x=150.
 */
public class ProgressView extends View {
	private final Paint paint = new Paint();
	private MediaObject mediaObject;
	private int maxDuration = 10000;
	private int minTime;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}

	public void setData(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth(), height = getHeight();
		paint.setColor(Color.WHITE);
		float minX = width * (float) minTime / maxDuration;
		canvas.drawRect(minX, 0, minX + 2, height, paint);
		if (mediaObject == null) {
			return;
		}
		float left = 0;
		for (MediaObject.MediaPart part : mediaObject.getMedaParts()) {
			float right = Math.min(width, left + width * (float) part.getDuration() / maxDuration);
			paint.setColor(part.remove ? Color.RED : Color.GREEN);
			canvas.drawRect(left, 0, right, height, paint);
			left = right + 1;
		}
		if (mediaObject.getCurrentPart() != null && mediaObject.getCurrentPart().recording) {
			postInvalidateDelayed(30);
		}
	}
}
