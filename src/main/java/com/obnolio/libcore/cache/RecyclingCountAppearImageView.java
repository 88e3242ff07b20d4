/*
 * RecyclingImageView that tracks whether it sits inside the screen band between a 50 dp top area
 * and a 60 dp bottom area. It calls onShow or onHide on its VisibilityListener when that state
 * changes. The state updates only when the handler receives a message whose obj is the view's
 * screen position as an int[] of x and y.
 */
package com.obnolio.libcore.cache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.obnolio.libcore.util.MiscUtils;

public class RecyclingCountAppearImageView extends RecyclingImageView {

	public RecyclingCountAppearImageView(Context context) {
		super(context);
	}

	public RecyclingCountAppearImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the attribute constructor makes the view focusable in touch mode and clickable.
		setFocusableInTouchMode(true);
		setClickable(true);
	}

	private VisibilityListener listener = null;

	public void setVisibilityListener(VisibilityListener listener) {
		this.listener = listener;
	}

	private Boolean inView = false;

	/**
	 * The view must be fully on screen horizontally. Vertically it counts as in view when at most
	 * half its height is hidden behind the top or bottom area. Example with topOffset 150 px and
	 * height 200: y = 80 hides 70 px, and 140 <= 200, so it is in view; y = 40 hides 110 px, and
	 * 220 > 200, so it is not.
	 */
	public Boolean updateInView(int[] location) {
		int x = location[0];
		int y = location[1];
		int screenW = MiscUtils.getScreenWidth();
		int screenH = MiscUtils.getScreenHeight();
		int h = getHeight();
		int w = getWidth();
		if (x >= 0 && x <= screenW - w && y < topOffset) {
			//刚顶上项目条
			if (-(y - topOffset) * 2 <= h) {
				//isInView在一半以上
				inView = true;
			} else
				inView = false;
		} else if (x >= 0 && x <= screenW - w && y >= screenH - h - bottomOffset) {
			//刚顶上tabbar
			if ((y - (screenH - bottomOffset - h)) * 2 <= h) {
				inView = true;
			} else
				inView = false;
		} else if (x >= 0 && x <= screenW - w && y >= topOffset && y <= screenH - h - bottomOffset) {
			inView = true;
		} else {
			inView = false;
		}
		return inView;
	}

	private Boolean drawn = false;

	@Override
	protected void onDraw(Canvas canvas) {
		this.drawn = true;
		super.onDraw(canvas);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		this.drawn = true;
		super.setImageDrawable(drawable);
	}

	@Override
	protected void onFinishInflate() {
		this.drawn = true;
		super.onFinishInflate();
	}

	/**
	 * 顶部和底部遮挡区域的高度
	 */
	private int topOffset = MiscUtils.dpToPx(50.0F);
	private int bottomOffset = MiscUtils.dpToPx(60.0F);

	/**
	 * Uses the looper of the thread that builds the view. The first block reports a show when the
	 * view enters the band; the second, with the same position, reports a hide when it leaves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!inView) {
				if (updateInView((int[]) msg.obj)) {
					//之前不再view里，现在在view里了
					if (listener != null) {
						listener.onShow();
					}
				}
			}

			if (inView) {
				if (!updateInView((int[]) msg.obj)) {
					//之前在view里，现在离开了view了
					if (listener != null) {
						listener.onHide();
					}
				}
			}
		};
	};

	public static interface VisibilityListener {
		void onShow();

		void onHide();
	}

}
