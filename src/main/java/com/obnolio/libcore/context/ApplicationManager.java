/*
 * The Application subclass stores itself in a static field when it is created, so the static
 * getters can hand out the app context anywhere after that point. It also starts the trade SDK
 * asynchronously. The current Activity and the per-task Activities are held as weak references in
 * public static fields, which nothing in this class writes.
 */
package com.obnolio.libcore.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.obnolio.libcore.tinker.util.SampleApplicationContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 应用程序入口，持有全局Context与当前Activity
 */
public class ApplicationManager extends Application {

	private static ApplicationManager instance;

	/**
	 * 当前（最近创建的）Activity
	 */
	public static WeakReference<Activity> instanceRef;

	/**
	 * 每个任务栈最近的Activity，键为taskId
	 */
	public static HashMap<Integer, WeakReference<Activity>> taskStack = new HashMap<Integer, WeakReference<Activity>>();

	/**
	 * 阿里百川电商SDK是否初始化成功
	 */
	public static boolean isSuccess = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so the getters work for anything the later calls trigger; until onCreate runs,
		// every getter returns null.
		instance = this;
		SampleApplicationContext.application = this;
		SampleApplicationContext.context = this;
		initAlibcTradeSdk(this);
	}

	public static ApplicationManager getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Application getHymApplication() {
		return instance;
	}

	public static Activity getActivity() {
		// Null when no Activity was recorded or the recorded one has been garbage collected.
		return instanceRef == null ? null : instanceRef.get();
	}

	public static Activity getCurrentActivity() {
		return getActivity();
	}

	/**
	 * 初始化阿里百川电商SDK，结果记在isSuccess
	 */
	public static void initAlibcTradeSdk(Application application) {
		// Returns before the SDK finishes; isSuccess stays false until the callback's onSuccess
		// runs.
		AlibcTradeSDK.asyncInit(application, new AlibcTradeInitCallback() {
			@Override
			public void onSuccess() {
				isSuccess = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				isSuccess = false;
			}
		});
	}
}
