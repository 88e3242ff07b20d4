/*
 * Static helpers that animate an activity's content view in and out, set status bar flags, animate
 * single views and show or hide the soft keyboard. Enter and exit work on android.R.id.content.
 * Entering starts hidden and animates to normal; exiting animates away and then finishes the
 * activity without a system transition. Many public names just forward their arguments to
 * applyLayout or openFromPoint. Durations come from the passed LayoutConfig or from
 * LayoutConfig.getDefault().
 */
package com.obnolio.libcore.libui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;

/**
 * 页面进出动画：exit为false时页面内容滑入（进入），为true时滑出后关闭页面。
 * 各组同名方法只是不同页面沿用的叫法。
 */
public class ActivityLayoutHelper {

	public static void applyLayout(final Activity activity, boolean exit, LayoutConfig config) {
		final View content = activity.findViewById(android.R.id.content);
		// With no content view there is nothing to animate: an exit still finishes the activity at
		// once, and an enter does nothing.
		if (content == null) {
			if (exit) {
				activity.finish();
			}
			return;
		}
		// The slide distance is the full screen height, so the content starts or ends just below
		// the screen. With slide false, only alpha changes.
		float distance = activity.getResources().getDisplayMetrics().heightPixels;
		if (!exit) {
			content.setAlpha(0f);
			content.setTranslationY(config.slide ? distance : 0f);
			// setListener(null) clears a finish listener that an earlier exit may have left on
			// this view's animator.
			content.animate().alpha(1f).translationY(0f).setDuration(config.duration).setListener(null).start();
		} else {
			content.animate().alpha(0f).translationY(config.slide ? distance : 0f).setDuration(config.duration)
					.setListener(finishOnEnd(activity)).start();
		}
	}

	/**
	 * 以(x, y)为中心缩放进入或退出
	 */
	public static void openFromPoint(final Activity activity, boolean exit, LayoutConfig config, float x, float y) {
		final View content = activity.findViewById(android.R.id.content);
		if (content == null) {
			if (exit) {
				activity.finish();
			}
			return;
		}
		// The pivot is in the content view's own coordinates, so x and y must be relative to it.
		content.setPivotX(x);
		content.setPivotY(y);
		if (!exit) {
			content.setScaleX(0f);
			content.setScaleY(0f);
			// The listener is cleared here for the same reason as in applyLayout.
			content.animate().scaleX(1f).scaleY(1f).setDuration(config.duration).setListener(null).start();
		} else {
			content.animate().scaleX(0f).scaleY(0f).setDuration(config.duration).setListener(finishOnEnd(activity)).start();
		}
	}

	public static void closeToPoint(Activity activity, boolean exit, LayoutConfig config, float x, float y) {
		// Same as openFromPoint. Only exit decides the direction.
		openFromPoint(activity, exit, config, x, y);
	}

	private static AnimatorListenerAdapter finishOnEnd(final Activity activity) {
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				activity.finish();
				// No system transition after finish, so only this animation is visible.
				activity.overridePendingTransition(0, 0);
			}
		};
	}

	public static void apply(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void restore(Activity activity, boolean exit, LayoutConfig config) {
		// This and the other alias names below ignore their own meaning and follow exit. For
		// example, restore with exit true still finishes the activity.
		applyLayout(activity, exit, config);
	}

	public static void applyEnter(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void applyExit(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void attach(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void finish(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void finishActivity(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void show(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void hide(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void setupLayout(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void releaseLayout(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void resetLayout(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void enter(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void exit(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void enterActivity(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void exitActivity(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void open(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void close(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	public static void playExit(Activity activity, boolean exit, LayoutConfig config) {
		applyLayout(activity, exit, config);
	}

	/**
	 * 状态栏透明，内容铺到状态栏下
	 */
	public static void prepareLayout(Activity activity) {
		// Needs API 21; older devices are left unchanged. LAYOUT_FULLSCREEN lets content draw
		// under the status bar, and LAYOUT_STABLE keeps the insets steady. Existing flags are kept
		// by OR.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}

	/**
	 * 浅色状态栏（深色图标）
	 */
	public static void applyLightStatusBar(Activity activity, boolean exit, LayoutConfig config) {
		// exit and config are ignored here and in applyDarkStatusBar; only the light flag is used.
		setLightStatusBar(activity, true);
	}

	public static void applyDarkStatusBar(Activity activity, boolean exit, LayoutConfig config) {
		setLightStatusBar(activity, false);
	}

	private static void setLightStatusBar(Activity activity, boolean light) {
		// The light status bar flag needs API 23; below that, nothing happens. Only this flag is
		// set or cleared, and the other bits are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * 视图自下而上淡入
	 */
	public static void playEnter(View view, LayoutConfig config) {
		view.setAlpha(0f);
		// The start offset is 40 dp converted by density, for example 120 px at density 3.
		view.setTranslationY(view.getResources().getDisplayMetrics().density * 40);
		view.animate().alpha(1f).translationY(0f).setDuration(config.duration).start();
	}

	public static void fadeIn(View view) {
		view.setAlpha(0f);
		view.animate().alpha(1f).setDuration(LayoutConfig.getDefault().duration).start();
	}

	/**
	 * 视图从右侧滑入
	 */
	public static void animateIn(View view) {
		// Starts one screen width to the right, so the view enters from off screen.
		view.setTranslationX(view.getResources().getDisplayMetrics().widthPixels);
		view.animate().translationX(0f).setDuration(LayoutConfig.getDefault().duration).start();
	}

	/**
	 * 视图滑出，toRight为false时向左
	 */
	public static void animateOut(final View view, boolean toRight) {
		float width = view.getResources().getDisplayMetrics().widthPixels;
		// The distance is negated when toRight is false, so the view leaves to the left.
		ViewPropertyAnimator animator = view.animate().translationX(toRight ? width : -width).setDuration(LayoutConfig.getDefault().duration);
		animator.withEndAction(new Runnable() {
			@Override
			public void run() {
				// At the end the translation is reset to 0, so the view returns to its layout
				// position.
				view.setTranslationX(0f);
			}
		}).start();
	}

	public static void animateView(View view) {
		animateIn(view);
	}

	public static void animateView(View view, boolean toRight) {
		animateOut(view, toRight);
	}

	public static void setSoftInputVisible(View view, boolean visible) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			// Focus is requested first because the input method opens for the focused view. Hiding
			// uses the window token, so the view must be attached.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
