/*
 * Loading indicator that plays a frame animation rather than rotating an image. The drawable
 * passed to onLoadingDrawableSet is kept only if it is an AnimationDrawable. refreshingImpl starts
 * that animation and resetImpl stops it, so it runs from entering the refreshing phase until the
 * next reset.
 */
package com.obnolio.controller.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.obnolio.controller.R;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;

public class UbabyLoadingLayout extends LoadingLayout {

	static final int ROTATION_ANIMATION_DURATION = 1200;

	private final boolean mRotateDrawableWhilePulling;
	private AnimationDrawable frameAnim;


	public UbabyLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// Read from the ptrRotateDrawableWhilePulling attribute, defaulting to true when the
		// attribute is absent.
		mRotateDrawableWhilePulling = attrs.getBoolean(R.styleable.lib_core_ui_PullToRefresh_lib_core_ui_ptrRotateDrawableWhilePulling, true);

	}

	@Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
		// Other drawable types leave frameAnim unchanged, so an animation captured earlier stays
		// in use.
		if (imageDrawable instanceof AnimationDrawable) {
			frameAnim = (AnimationDrawable) imageDrawable;
		}
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		if (mRotateDrawableWhilePulling) {
		} else {
			Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}

	}

	@Override
	protected void refreshingImpl() {
		// Both guards make this a no-op when no animation drawable was supplied or it is already
		// running, so repeated refresh callbacks do not restart it.
		if (null != frameAnim && !frameAnim.isRunning()) {
			frameAnim.start();
		}
	}

	@Override
	protected void resetImpl() {
		if (null != frameAnim && frameAnim.isRunning()) {
			frameAnim.stop();
		}

		resetImageRotation();
	}

	private void resetImageRotation() {
	}

	@Override
	protected void releaseToRefreshImpl() {

	}

	@Override
	protected void pullToRefreshImpl() {

	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.lib_core_ui_comm_refresh_anim;
	}


}
