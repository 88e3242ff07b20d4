/*
 * Starts a page's data load before the page opens and lets the page collect the result later.
 * After init gives it a router, createTask looks up the page class and method name for a path. It
 * calls that static, no-argument method and stores the returned AdResult under a new key. The page
 * passes the key to attach to receive the result, and calls release to drop the entry. The task
 * map and counter are shared by all threads and are guarded by locking on tasks.
 */
package com.obnolio.preload;

import com.obnolio.router.PathRouter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 页面数据预加载：按路由表找到页面类上的静态加载方法（返回AdResult），在打开页面前先开始加载，
 * 页面以任务key取回结果
 */
public class AdCache {

	private static PathRouter router;
	private static final HashMap<String, AdResult<?>> tasks = new HashMap<String, AdResult<?>>();
	/**
	 * Shared across all paths and only increased, so keys stay unique: the second task ever, for
	 * path "/a", gets "/a#2".
	 */
	private static int taskCount = 0;

	public static void init(PathRouter pathRouter) {
		router = pathRouter;
	}

	/**
	 * 开始路由对应的加载，返回任务key；路由或方法不存在时返回null
	 */
	public static String createTask(String path) {
		if (router == null) {
			return null;
		}
		Class<?> pageClass = router.getActivities().get(path);
		String methodName = router.getMethodNames().get(path);
		if (pageClass == null || methodName == null) {
			return null;
		}
		try {
			// getDeclaredMethod finds only methods declared on the page class itself, with no
			// parameters, not inherited ones.
			Method method = pageClass.getDeclaredMethod(methodName);
			// The method must be static, because it is invoked with a null receiver, and its
			// return type must be AdResult or a subclass.
			if (!Modifier.isStatic(method.getModifiers()) || !AdResult.class.isAssignableFrom(method.getReturnType())) {
				return null;
			}
			method.setAccessible(true);
			// The load method runs on the calling thread, outside the lock.
			AdResult<?> result = (AdResult<?>) method.invoke(null);
			if (result == null) {
				return null;
			}
			// Key creation and put happen under one lock, so two threads never get the same
			// number.
			synchronized (tasks) {
				String key = path + "#" + (++taskCount);
				tasks.put(key, result);
				return key;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean hasTask(String key) {
		synchronized (tasks) {
			return key != null && tasks.containsKey(key);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> void attach(String key, AdLoadCallback<T> callback) {
		AdResult<T> result;
		synchronized (tasks) {
			// The cast is unchecked: T is not verified against the stored result's type. An
			// unknown or released key does nothing.
			result = (AdResult<T>) tasks.get(key);
		}
		if (result != null) {
			result.setCallback(callback);
		}
	}

	public static void release(String key) {
		synchronized (tasks) {
			if (key != null) {
				// Removing the entry does not stop the load; the AdResult can still complete and
				// call a callback already attached.
				tasks.remove(key);
			}
		}
	}
}
