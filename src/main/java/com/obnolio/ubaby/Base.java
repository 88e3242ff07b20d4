/*
 * Base activity for the app's screens. On creation it sets the base layout, which can be wrapped
 * in a layout inspector, and installs one shared crash handler. It also records itself as the
 * current activity and, for a signed-in user, binds push and logs into IM on an IO thread.
 * onResume re-registers the activity and drains the static ResumeTasks queue, so a queued task
 * runs on a later resume once it reports ready. Static helpers reach the current activity and
 * application context through ApplicationManager. Title-bar helpers inflate a default bar into
 * titleBarFrame and wire its back buttons and right-hand action.
 */
package com.obnolio.ubaby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import rx.Completable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jakewharton.scalpel.ScalpelFrameLayout;
import com.obnolio.controller.activity.UbabyBaseActivity;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.smartmvp.presenters.SmartPresenter;
import com.obnolio.controller.user.UserCountLogic;
import com.obnolio.controller.user.UserSession;
import com.obnolio.controller.utils.CrashReportUtil;
import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.protobuf.im.AuthProtos;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.utils.CrashHandler;
import com.obnolio.ubaby.utils.extend.ResizeLayout;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application base activity class.
 */
public class Base<P extends SmartPresenter> extends UbabyBaseActivity<P> {
	/**
	 * Read once when the class is initialised, so it reflects the environment at load time.
	 */
	public static boolean debugEnabled = ApiClient.isTestEnv();
	/**
	 * Created lazily by updateActionBarColor and shared by every instance and by the static init
	 * path.
	 */
	static CrashHandler uncaughtHandler = null;
	/**
	 * Bundle key that onSaveInstanceState always writes as true, so state restored into a
	 * recreated activity carries it.
	 */
	public static String restartExtra = "restart";
	/**
	 * Holds the intent last delivered through onNewIntent.
	 */
	private Intent lastIntent;
	/**
	 * Kept up to date by the resize listener on mainFrame set in onCreate.
	 */
	public boolean keyboardShown = false;// 软键盘是否显示
	/**
	 * Checked only inside onCreate, so a subclass must set it before Base.onCreate runs; setting
	 * it later has no effect.
	 */
	public boolean portraitOnly = false;

	/**
	 * Private and false here, so updateTitleBarHeight always gives the title bar a height of 0.
	 */
	private boolean titleBarEnabled = false;

	/**
	 * Keeps the intent in lastIntent before passing it to the superclass.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		lastIntent = intent;
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// shouldShowLayoutInspector returns false here, so only a subclass override that returns
		// true gets the Scalpel 3D layer view, with layer interaction and view IDs drawn.
		if (shouldShowLayoutInspector()) {
			View view = getLayoutInflater().inflate(R.layout.base, null);
			ScalpelFrameLayout layout = new ScalpelFrameLayout(this);
			layout.addView(view);
			layout.setLayerInteractionEnabled(true);
			layout.setDrawIds(true);
			this.setContentView(layout);
		} else {
			this.setContentView(R.layout.base);
		}
		// Installs the same lazily created CrashHandler on every onCreate, replacing any default
		// handler set elsewhere since.
		Thread.setDefaultUncaughtExceptionHandler(updateActionBarColor());
		if (portraitOnly) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Records this activity as current before the push and IM work starts.
		registerActivity(this);
		//检查软键盘是否显示
		((ResizeLayout) findViewById(R.id.mainFrame)).setOnResizeListener((w, h, oldw, oldh) -> {

            // A shrinking layout height is taken as the keyboard opening: for example, 1800 to
            // 1100 px sets true, and 1100 back to 1800 sets false.
            if(h < oldh){
                keyboardShown = true;
            }else{
                keyboardShown = false;
            }

        });
        // Push binding and IM login run on the RxJava IO scheduler only when a user ID is present,
        // keeping the network calls off the main thread.
        final String userId = UserSession.getUserId();
        if(com.obnolio.libcore.util.text.StringUtils.isNotEmpty2(userId)){
            Completable.fromAction(new Action0() {
                @Override
                public void call() {
                    registerPush(userId);
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }

	}

	/**
	 * Runs only while the inherited isActive flag is false. It binds a hashed account to push,
	 * records the login with a synchronous API call, then starts an asynchronous IM login.
	 */
	private void registerPush(String userId){
		if(!isActive) {
			try {
				CloudPushService pushService = PushServiceFactory.getCloudPushService();
				if (pushService != null) {
					// The prefix differs by environment, "p" normally and "d" in the test
					// environment, so the same user ID hashes to different push accounts in each.
					String account = MiscUtils.hashHex("p" + userId);
					if (ApiClient.isTestEnv()) {
						account = MiscUtils.hashHex("d" + userId);
					}
					Log.e("tag_push", "DeviceId = " + pushService.getDeviceId() + " var1 = " + account);
					pushService.bindAccount(account, new CommonCallback() {
						@Override
						public void onSuccess(String s) {
							Log.e("tag_push", "bindAccount = " + s);
						}

						@Override
						public void onFailed(String s, String s1) {
							Log.e("tag_push", "bindAccount onFailed  = " + s + "  s1 = " + s1);
						}
					});
					ApiClient.getInstance().requestSync("user@useraccount", "recordlogin");
				}
				// A user ID that does not parse as a long becomes 0 before it is passed to the IM
				// login.
				long id = MiscUtils.parseLongOr(userId, 0L);
				// Runs even when the push service is null, because it sits outside the pushService
				// check.
				IMEngine.getIMService(AuthService.class).login(new Callback() {
					@Override
					public void onSuccess(Object data) {
						handleLogin((AuthProtos.LoginResponse) data);
					}

					@Override
					public void onException(String message) {
						Log.e("tag_im", "AuthService_login exception = " + message);
					}

					@Override
					public void onProgress(TransferData data) {

					}

					public void handleLogin(AuthProtos.LoginResponse response) {

					}
				}, id, UserSession.getAccessToken(), "ubaby");
				// Set once the login call has been issued, not when it succeeds. Any exception
				// resets the flag, so the next onCreate tries again.
				isActive = true;
			} catch (Exception e) {
				e.printStackTrace();
				isActive = false;
			}
		}
	}

	@Override
	protected void onResume() {
		// Re-registers before super.onResume so that code reached from the resume sees this
		// activity as current.
		registerActivity(this);
		// Runs queued tasks before the superclass resume and the user count check.
		ResumeTasks.runPendingTasks();
		super.onResume();
		UserCountLogic.checkUserCount();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after finish, this overrides the exit transition with no animation.
		overridePendingTransition(0, 0);
	}

	public void updateStatusBarColor() {
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Weak references let the static holders point at the activity without keeping it from being
	 * garbage collected. Keyed by task ID, a later activity in the same task replaces the earlier
	 * entry.
	 */
	public static void registerActivity(Activity activity) {
		ApplicationManager.instanceRef = new WeakReference<Activity>(activity);
		ApplicationManager.taskStack.put(activity.getTaskId(), new WeakReference<Activity>(activity));
	}

	/**
	 * Called once by the launcher: registers it as the current activity and installs the app's
	 * crash handler as the default handler for uncaught exceptions.
	 */
	public static void init(Activity activity) {
		registerActivity(activity);
		CrashHandler handler = updateActionBarColor();
		// Compares by identity, so the handler is only set when a different one is installed.
		if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/**
	 * Creates the handler on first call from the crash directory path, then returns that same
	 * instance.
	 */
	public static CrashHandler updateActionBarColor() {
		if (uncaughtHandler == null) {
			uncaughtHandler = new CrashHandler(CrashReportUtil.getCrashDirPath(), null);
		}
		return uncaughtHandler;
	}

	public static ApplicationManager getInstance() {
		return ApplicationManager.getInstance();
	}

	public static Activity getActivity() {
		return getCurrentActivity();
	}

	/**
	 * Shows the message on the current activity's UI thread.
	 */
	public static void alertStatic(Object obj) {
		toastOnUiThread(obj);
	}

	public static CrashHandler getCrashHandler() {
		return updateActionBarColor();
	}

	public static Context getAppContext() {
		return ApplicationManager.getInstance();
	}

	public static Activity getCurrentActivity() {
		return ApplicationManager.getActivity();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putBoolean(restartExtra, true);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Call this method when user exit the app.
	 */
	public void exitApp() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, HomePageActivity.class);
		intent.putExtra("exitApp", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MiscUtils.startNewTask(intent);
	}

	/**
	 * Like exitApp but sets no flags and carries the finishApp extra instead.
	 */
	public void finishApp() {
		Intent intent = new Intent();
		intent.setClass(this, HomePageActivity.class);
		intent.putExtra("finishApp", true);
		MiscUtils.startNewTask(intent);
	}

	public static void toastOnUiThread(Object message) {
		toastOnUiThreadOf(message, getCurrentActivity());
	}

	/**
	 * Does nothing when no activity is current. Otherwise it posts to that activity's UI thread,
	 * which logs the message through MiscUtils.logObject.
	 */
	static void toastOnUiThreadOf(final Object message, Activity activity) {
		if (activity != null) {
			final Context appContext = activity.getApplicationContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (appContext != null) {
						MiscUtils.logObject(message);
					}
				}
			});
		}
	}

	/**
	 * After starting, runs MiscUtils.checkActivity on this activity unless the concrete class is
	 * named GuidePageActivity; startActivityForResultDirect skips that check.
	 */
	@Override
	public void startActivityForResult(Intent intent, int code) {
		super.startActivityForResult(intent, code);
		if (!this.getClass().getSimpleName().equals("GuidePageActivity")) {
			MiscUtils.checkActivity(this);
		}
	}

	public void startActivityForResultDirect(Intent intent, int code) {
		super.startActivityForResult(intent, code);
	}

	@Override
	public void startActivity(Intent intent) {
		if (intent != null) {
			// FLAG_ACTIVITY_NEW_TASK is added to any flags the caller set.
			// A null intent is ignored.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			super.startActivity(intent);
			if (!this.getClass().getSimpleName().equals("GuidePageActivity")) {
				MiscUtils.checkActivity(this);
			}
		}
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Converts 45dp to pixels when titleBarEnabled is set, otherwise collapses the frame to height
	 * 0.
	 */
	public void updateTitleBarHeight() {
		FrameLayout tb = (FrameLayout) Base.this.findViewById(R.id.titleBarFrame);
		ViewGroup.LayoutParams lp = tb.getLayoutParams();
		if (Base.this.titleBarEnabled) {
			lp.height = MiscUtils.dpToPx(45.0F);
		} else {
			lp.height = 0;
		}
		tb.setLayoutParams(lp);
	}

	/**
	 * With true, each call inflates another copy of the default bar into titleBarFrame. Its back
	 * button sets RESULT_OK and finishes the activity; false only hides the frame.
	 */
	public void setTitleBarVisible(boolean en) {
		if (en) {
			FrameLayout tb = (FrameLayout) Base.this.findViewById(R.id.titleBarFrame);
			tb.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = tb.getLayoutParams();
			lp.height = MiscUtils.dpToPx(45.0F);
			tb.setLayoutParams(lp);
			tb.addView(MiscUtils.inflateView(R.layout.ubaby_default_title_bar));
			View leftButton = tb.findViewById(R.id.title_left_btn);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Base.this.setResult(RESULT_OK);
					Base.this.finish();
				}
			});
		} else {
			FrameLayout tb = (FrameLayout) Base.this.findViewById(R.id.titleBarFrame);
			tb.setVisibility(View.GONE);
		}
	}

	/**
	 * Does the same as setTitleBarVisible(true), also wires the leftButton icon to finish with
	 * RESULT_OK, and writes the title through setTitle.
	 */
	public void setTitleBar(boolean en, String actionBarTitle) {
		if (en) {
			FrameLayout tb = (FrameLayout) Base.this.findViewById(R.id.titleBarFrame);
			tb.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = tb.getLayoutParams();
			lp.height = MiscUtils.dpToPx(45.0F);
			tb.setLayoutParams(lp);
			tb.addView(MiscUtils.inflateView(R.layout.ubaby_default_title_bar));
			View leftButton = tb.findViewById(R.id.title_left_btn);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Base.this.setResult(RESULT_OK);
					Base.this.finish();
				}
			});
			View leftIco = tb.findViewById(R.id.leftButton);
			leftIco.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Base.this.setResult(RESULT_OK);
					Base.this.finish();
				}
			});
			this.setTitle(actionBarTitle);
		} else {
			FrameLayout tb = (FrameLayout) Base.this.findViewById(R.id.titleBarFrame);
			tb.setVisibility(View.GONE);
		}
	}

	public void setLeftButtonVisibility(int visibility) {
		findViewById(R.id.left_btn).setVisibility(visibility);
	}

	/**
	 * Replaces the finish handlers that setTitleBar installed on both left views with the given
	 * listener.
	 */
	public void setLeftButtonListener(View.OnClickListener listener) {
		findViewById(R.id.title_left_btn).setOnClickListener(listener);
		findViewById(R.id.leftButton).setOnClickListener(listener);
	}

	/**
	 * Whatever visibility is passed, spaceIV and right_text are always hidden, so only the image
	 * button follows the argument.
	 */
	public void setRightButtonVisibility(int visibility) {
		findViewById(R.id.title_right_btn).setVisibility(visibility);
		findViewById(R.id.title_right_btn).findViewById(R.id.right_btn).setVisibility(visibility);
		findViewById(R.id.spaceIV).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_right_btn).findViewById(R.id.right_text)).setVisibility(View.GONE);
	}

	/**
	 * Image-only form: the background resource and listener go on right_btn, and the text view is
	 * hidden.
	 */
	public void setRightButton(int background, View.OnClickListener l) {
		findViewById(R.id.spaceIV).setVisibility(View.GONE);
		findViewById(R.id.title_right_btn).findViewById(R.id.right_btn).setBackgroundResource(background);
		findViewById(R.id.title_right_btn).findViewById(R.id.right_btn).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_right_btn).findViewById(R.id.right_text)).setVisibility(View.GONE);
		findViewById(R.id.title_right_btn).findViewById(R.id.right_btn).setOnClickListener(l);
	}

	/**
	 * Text (when imgResId is not positive) or image on the right of the title bar.
	 */
	public void setRightButton(String text, int imgResId, View.OnClickListener l) {
		setRightAction(text, imgResId, l);
	}

	public void setLeftBackground(int resId) {
		findViewById(R.id.left_btn).setBackgroundResource(resId);
	}

	/**
	 * Only index 0, the right image button, is handled; any other index is ignored.
	 */
	public void setRightButtonSelected(int index, boolean selected) {
		if (index == 0) {
			findViewById(R.id.title_right_btn).findViewById(R.id.right_btn).setSelected(selected);
		}
	}

	/**
	 * The frame itself is made non-clickable so that clicks reach whichever inner view carries the
	 * listener. For example, imgResId 0 shows the text view with the listener, and imgResId > 0
	 * shows the image instead.
	 */
	public void setRightAction(String text, int imgResId, View.OnClickListener l) {
		findViewById(R.id.spaceIV).setVisibility(View.GONE);
		View rightFrame = findViewById(R.id.title_right_btn);
		View imageView = rightFrame.findViewById(R.id.right_btn);
		TextView textView = (TextView) rightFrame.findViewById(R.id.right_text);
		rightFrame.setClickable(false);
		rightFrame.setVisibility(View.VISIBLE);
		if (imgResId > 0) {
			imageView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			imageView.setBackgroundResource(imgResId);
			imageView.setOnClickListener(l);
		} else {
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setOnClickListener(l);
			textView.setText(text);
		}
	}

	public void setTitle(String title) {
		// The title text is looked up inside title_root on every call.
		TextView t = (TextView) findViewById(R.id.title_root).findViewById(R.id.title_text);
		t.setText(title);
	}

	/**
	 * Hook that subclasses override to wrap the layout in the Scalpel inspector.
	 */
	public boolean shouldShowLayoutInspector() {
		return false;
	}

	/**
	 * Static queue shared by all Base activities and drained from onResume.
	 */
	public static class ResumeTasks {
		public interface PendingTask {
			public boolean isReady();

			public void execute();
		}

		/**
		 * CopyOnWriteArrayList lets tasks be added while runPendingTasks iterates over a snapshot,
		 * without a ConcurrentModificationException.
		 */
		static List<PendingTask> tasks = new CopyOnWriteArrayList<PendingTask>();

		/**
		 * A task that is not ready, or whose execute throws, stays queued and is checked again on
		 * the next resume. Only tasks that ran without error are removed after the loop.
		 */
		static void runPendingTasks() {
			try {
				List<PendingTask> fired = new CopyOnWriteArrayList<PendingTask>();
				for (PendingTask pt : tasks) {
					if (pt.isReady()) {
						try {
							pt.execute();
							fired.add(pt);
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}
				tasks.removeAll(fired);
			} catch (Exception exc) {
				exc.printStackTrace();
				// Any failure outside a single task's execute is reported under the
				// CONCURRENT_ERROR tag.
				CrashReportUtil.reportError("CONCURRENT_ERROR",exc);
			}
		}
	}
}
