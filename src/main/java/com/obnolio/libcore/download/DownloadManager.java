/*
 * Runs downloads as a lazily created singleton, using a pool of exactly 3 threads and a waiting
 * queue capped at 50. mFutures maps each URL to the Future returned by submit, and every access to
 * it is synchronized on the map. This is how duplicate submissions are detected and how cancelTask
 * finds a task. A task removes its own entry through removeFuture when run finishes. When the
 * queue is full, the rejection handler drops the oldest waiting task and its entry, then retries.
 */
package com.obnolio.libcore.download;

import com.obnolio.libcore.download.callback.NotifyCallback;
import com.obnolio.libcore.download.fileimpl.FileDownloadTask;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理器
 * 
 */
public class DownloadManager {

	public final static boolean DEBUG = true;

	private static DownloadManager mDownloadManager = null;

	private static final byte[] INSTANCE_LOCK = new byte[0];

	/** 执行下载的线程池 */
	private ThreadPoolExecutor mThreadPoolExecutor = null;

	/** 等待下载队列 */
	private LinkedBlockingQueue<Runnable> mWaitQueue = null;

	/** 等待下载列表 */
	private HashMap<String, Future<?>> mFutures = null;

	/** 3个下载线程. */
	private DownloadManager() {
		mWaitQueue = new LinkedBlockingQueue<Runnable>(50);
		// Core and maximum are both 3, so the pool never grows beyond 3 threads however many tasks
		// wait.
		mThreadPoolExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, mWaitQueue, new ThreadPoolExecutor.DiscardOldestPolicy() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
				if (!e.isShutdown()) {
					// Polls the head of the queue, which is the task that has waited longest.
					Runnable oldest = e.getQueue().poll();
					if (oldest != null) {
						// submit queues the same FutureTask object that it returns, so the polled
						// Runnable is the very value stored in mFutures and can be removed by
						// identity. This runs inside submit while the caller already holds the
						// mFutures lock, and that lock is reentrant.
						removeDiscarded(oldest);
					}
					// Retries the new task now that one queue slot has been freed.
					e.execute(r);
				}
			}
		});
		mFutures = new HashMap<String, Future<?>>();
	}

	/** 移除被丢弃的等待任务 */
	private void removeDiscarded(Runnable discarded) {
		synchronized (mFutures) {
			mFutures.values().remove(discarded);
		}
	}

	public static final DownloadManager getInstance() {
		if (mDownloadManager == null) {
			synchronized (INSTANCE_LOCK) {
				// The second check inside the lock stops two threads that both saw null from each
				// building an instance.
				if (mDownloadManager == null) {
					mDownloadManager = new DownloadManager();
				}
			}
		}
		return mDownloadManager;
	}

	/** 提交文件下载任务 */
	public void submitTask(String urlString, String savePath) {
		synchronized (mFutures) {
			// A URL that is already present, whether waiting or running, is silently ignored
			// rather than queued twice.
			if (!mFutures.containsKey(urlString)) {
				DownloadTask task = new FileDownloadTask(urlString, savePath);
				Future<?> future = mThreadPoolExecutor.submit(task);
				mFutures.put(urlString, future);
			}
		}
	}

	/** 提交文件下载任务 */
	public void submitTask(String urlString, String savePath, NotifyCallback callback) {
		synchronized (mFutures) {
			if (!mFutures.containsKey(urlString)) {
				DownloadTask task = new FileDownloadTask(urlString, savePath, callback);
				Future<?> future = mThreadPoolExecutor.submit(task);
				mFutures.put(urlString, future);
			}
		}
	}

	/** 提交任务 */
	public void submitTask(DownloadTask task) {
		if (task != null) {
			synchronized (mFutures) {
				if (!mFutures.containsKey(task.getUrlString())) {
					Future<?> future = mThreadPoolExecutor.submit(task);
					mFutures.put(task.getUrlString(), future);
				} else {
					// Unlike the URL-based overloads, a repeated URL here cancels the existing
					// task and submits the new one in its place. The nested lock in cancelTask is
					// the same reentrant monitor.
					cancelTask(task.getUrlString());
					Future<?> future = mThreadPoolExecutor.submit(task);
					mFutures.put(task.getUrlString(), future);
				}
			}
		}
	}

	/** 取消下载任务 */
	public void cancelTask(String strUrl) {
		Future<?> future = null;
		synchronized (mFutures) {
			future = mFutures.get(strUrl);
			// The entry is removed under the lock, but cancel runs outside it. cancel(true)
			// interrupts a running task, which downloadToStream checks after each byte.
			mFutures.remove(strUrl);
		}
		if (future != null && !future.isCancelled() && !future.isDone()) {
			future.cancel(true);
		}
	}

	/** 判断是否已经提交下载任务 */
	protected boolean containsTask(String strUrl) {
		synchronized (mFutures) {
			return mFutures.containsKey(strUrl);
		}
	}

	/** 任务完成后移除任务 */
	protected void removeFuture(String strUrl) {
		synchronized (mFutures) {
			mFutures.remove(strUrl);
		}
	}
}
