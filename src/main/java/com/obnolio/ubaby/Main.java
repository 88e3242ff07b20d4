/*
 * Base for the app's screens: onCreate passes a null view through a chain of overridable hooks
 * that ends in inflateContentView, which puts the screen's layout into contentFrame. It then
 * watches mainFrame resizes to track the soft keyboard, and registers with EventBus when any of
 * five feature hooks returns true. onDestroy undoes that registration and cancels a showing
 * loading dialog. Most public methods are aliases that forward unchanged to a title-bar, button,
 * night-mode or startActivityForResult call. The loading dialog is created lazily on the UI thread
 * and reused, so showLoading and hideLoading can be called from any thread.
 */
package com.obnolio.ubaby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Trace;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.smartmvp.presenters.SmartPresenter;
import com.obnolio.ubaby.utils.extend.ResizeLayout;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Base activity of the app's screens: puts the screen's layout (named after its class) into
 * contentFrame, keeps the title bar, loading dialog and soft keyboard state.
 */
public class Main<P extends SmartPresenter> extends Base<P> {
	/**
	 * Read once at class load; testMode starts equal to it but, being a public static field, can
	 * be changed on its own afterwards.
	 */
	public static boolean isTestEnv = ApiClient.isTestEnv();
	public static boolean testMode = isTestEnv;

	/**
	 * keyboardVisible and softInputShown are both written together in the mainFrame resize
	 * listener below.
	 */
	public boolean keyboardVisible = false;
	public boolean softInputShown = false;
	public boolean fromPush = false;

	/**
	 * Null until the first showLoading, then reused; hideLoading and onDestroy check for null.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Remembers whether onCreate registered with EventBus, so onDestroy unregisters only in that
	 * case.
	 */
	private boolean eventBusRegistered = false;
	/**
	 * Set in finish and read by isLeaving.
	 */
	private boolean leaving = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Runs the content-view hooks with null, so the screen's layout is inflated by class name
		// unless an override hands in a view.
		wrapContentView(null);
		((ResizeLayout) findViewById(R.id.mainFrame)).setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// A shrinking height counts as the soft keyboard showing.
				keyboardShown = h < oldh;
				// Both mirror keyboardShown; e.g. a height change from 1920 to 1100 gives true,
				// back to 1920 gives false, and a width-only change also gives false.
				keyboardVisible = keyboardShown;
				softInputShown = keyboardShown;
			}
		});
		// A registered object needs at least one @Subscribe method or EventBus throws, so a screen
		// enabling any of these features must subscribe to something.
		if (useEventBus() || isSwipeBackEnabled() || isTitleBarEnabled() || useCustomToolbar() || usesImmersiveMode()) {
			EventBus.getDefault().register(this);
			eventBusRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag makes a second pass through here do nothing.
		if (eventBusRegistered) {
			EventBus.getDefault().unregister(this);
			eventBusRegistered = false;
		}
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// cancelled first.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		leaving = true;
		super.finish();
	}

	/** Screens that subscribe to EventBus events return true. */
	protected boolean useEventBus() {
		return false;
	}

	/**
	 * These hooks default to false; returning true from any of them makes onCreate register the
	 * screen with EventBus.
	 */
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	protected boolean isTitleBarEnabled() {
		return false;
	}

	protected boolean useCustomToolbar() {
		return false;
	}

	protected boolean usesImmersiveMode() {
		return false;
	}

	// The content view passes through each of these; a screen overrides one to hand in its own
	// view, and a null view is looked up by class name in inflateContentView.
	protected View wrapContentView(View view) {
		return createContentView(view);
	}

	protected View createContentView(View view) {
		return getContentView(view);
	}

	protected View getContentView(View view) {
		return inflateContent(view);
	}

	protected View inflateContent(View view) {
		return inflateLayout(view);
	}

	protected View inflateLayout(View view) {
		return initContentView(view);
	}

	protected View initContentView(View view) {
		return onCreateContentView(view);
	}

	protected View onCreateContentView(View view) {
		return applyNightModeToView(view);
	}

	protected View applyNightModeToView(View view) {
		return inflateContentView(view);
	}

	/**
	 * Adds the view to contentFrame. With null, the layout named after the class (lower case),
	 * or after the nearest superclass that has one, is inflated.
	 */
	protected View inflateContentView(View view) {
		// May be null when the layout has no contentFrame; the view is then returned but not
		// attached.
		ViewGroup container = (ViewGroup) findViewById(R.id.contentFrame);
		if (view == null) {
			Class<?> cls = this.getClass();
			// Stops before Main, so Main's own name is never looked up; e.g. ShowImageListActivity
			// is looked up as R.layout.showimagelistactivity, and without that field its
			// superclass Main ends the loop with view still null.
			while (cls != null && cls != Main.class) {
				try {
					Field field = R.layout.class.getField(cls.getSimpleName().toLowerCase(Locale.ROOT));
					// The R field is static, so getInt takes null; attachToRoot false lets
					// contentFrame's layout params apply while addView below does the attaching.
					view = LayoutInflater.from(this).inflate(field.getInt(null), container, false);
					break;
				} catch (NoSuchFieldException e) {
					cls = cls.getSuperclass();
				} catch (IllegalAccessException e) {
					// A field that exists but cannot be read ends the search with no view.
					break;
				}
			}
		}
		if (view != null && container != null) {
			container.addView(view);
		}
		return view;
	}

	public Context getActivityContext() {
		return this;
	}

	public Context getCurrentContext() {
		return this;
	}

	public Context getDialogContext() {
		return this;
	}

	public Activity getCurrentPage() {
		return this;
	}

	public boolean isLeaving() {
		// True once finish ran here or the system reports the activity as finishing.
		return leaving || isFinishing();
	}

	public boolean isInBackground() {
		// Negation of isVisible, a field of the base class.
		return !isVisible;
	}

	// Title bar

	public void setupTitleBar(boolean en, String title) {
		// The ten two-argument title methods down to showTitleBarWithTitle each forward unchanged
		// to setTitleBar.
		setTitleBar(en, title);
	}

	public void initTitleBar(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void initTitle(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void setupTitle(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void showTitle(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void setShowTitleBar(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void setTopBarTitle(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void setPageTitle(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void showTitleBar(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void showTitleBarWithTitle(boolean en, String title) {
		setTitleBar(en, title);
	}

	public void showTitleBar(boolean en) {
		// The five one-argument methods down to setupWindow only toggle the title bar through
		// setTitleBarVisible.
		setTitleBarVisible(en);
	}

	public void enableDefaultTitleBar(boolean en) {
		setTitleBarVisible(en);
	}

	public void initPage(boolean en) {
		setTitleBarVisible(en);
	}

	public void initContent(boolean en) {
		setTitleBarVisible(en);
	}

	public void setupWindow(boolean en) {
		setTitleBarVisible(en);
	}

	/** Marks the building of a page in the system trace, under the screen's class name. */
	public void beginPageInit() {
		// Each call must be matched by endPageInit on the same thread, since trace sections nest
		// per thread.
		Trace.beginSection(getClass().getSimpleName());
	}

	public void endPageInit() {
		Trace.endSection();
	}

	/** For screens that bring their own app bar: the default title bar stays hidden. */
	public void initAppBar() {
		setTitleBarVisible(false);
	}

	/** Back to the page's resting state: no soft keyboard, no loading dialog. */
	public void resetPage() {
		View focus = getCurrentFocus();
		// Hiding the keyboard needs the window token of a focused view; with nothing focused only
		// the loading dialog is hidden.
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		hideLoading();
	}

	public void setStatusBarVisible(boolean visible) {
		// FLAG_FULLSCREEN hides the status bar, so showing it means clearing the flag.
		if (visible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setTitleBarText(String title) {
		setTitle(title);
	}

	public void setTitleBarMode(int visibility) {
		// Both pass the int straight to setLeftButtonVisibility.
		setLeftButtonVisibility(visibility);
	}

	public void setBackButtonVisibility(int visibility) {
		setLeftButtonVisibility(visibility);
	}

	public void setBackListener(View.OnClickListener l) {
		// The seven listener methods down to resetLeftBtnListener each forward to
		// setLeftButtonListener.
		setLeftButtonListener(l);
	}

	public void setBackClickListener(View.OnClickListener l) {
		setLeftButtonListener(l);
	}

	public void setBackButtonListener(View.OnClickListener l) {
		setLeftButtonListener(l);
	}

	public void setTitleBackListener(View.OnClickListener l) {
		setLeftButtonListener(l);
	}

	public void setLeftClickListener(View.OnClickListener l) {
		setLeftButtonListener(l);
	}

	public void setLeftButton(View.OnClickListener l) {
		setLeftButtonListener(l);
	}

	public void resetLeftBtnListener(View.OnClickListener l) {
		setLeftButtonListener(l);
	}

	public void setRightTitleButton(String text, int imgResId, View.OnClickListener l) {
		setRightAction(text, imgResId, l);
	}

	public void addRightButton(String text, int imgResId, View.OnClickListener l) {
		setRightAction(text, imgResId, l);
	}

	public void setRightIcon(int imgResId, View.OnClickListener l) {
		// The icon-only variants pass null text to setRightAction.
		setRightAction(null, imgResId, l);
	}

	public void setTopBarRightButton(int imgResId, View.OnClickListener l) {
		setRightAction(null, imgResId, l);
	}

	public void setTitleRightButton(int imgResId, View.OnClickListener l) {
		setRightAction(null, imgResId, l);
	}

	public void setRithtButtonBackgroundResource(int imgResId, View.OnClickListener l) {
		setRightAction(null, imgResId, l);
	}

	public void applyNightMode(int nightMode) {
		setNightMode(nightMode);
	}

	public void applyTheme(int nightMode) {
		setNightMode(nightMode);
	}

	// Starting other screens

	public void launchForResult(Intent intent, int code) {
		// The eight launch methods down to startActivityForResultSafe each call
		// startActivityForResult unchanged, so the result comes back to onActivityResult with this
		// code.
		startActivityForResult(intent, code);
	}

	public void startForResult(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	public void launchActivity(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	public void launchIntent(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	public void openShareMenu(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	public void startIntent(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	public void startShareActivity(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	public void startActivityForResultSafe(Intent intent, int code) {
		startActivityForResult(intent, code);
	}

	public void closePage() {
		// Going through finish also sets leaving.
		finish();
	}

	public void finishPage() {
		finish();
	}

	// Loading dialog, usable from any thread

	protected void showLoading() {
		// Dialogs must be shown from the UI thread; by the time this runs the activity may be
		// finishing, hence the check inside.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				// Created once, so repeated calls reshow the same dialog instead of stacking
				// several.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(Main.this);
				}
				loadingDialog.show();
			}
		});
	}

	public void hideLoading() {
		// Also posted, so a hide queued after a show from the same thread runs after it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
		});
	}

	protected void showLoadingDialog() {
		showLoading();
	}

	protected void dismissLoading() {
		hideLoading();
	}

	public void finishLoading() {
		hideLoading();
	}

	public void hideProgress() {
		hideLoading();
	}
}
