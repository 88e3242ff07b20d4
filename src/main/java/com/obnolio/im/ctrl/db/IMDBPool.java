/*
 * Lazily builds one shared thread pool for database work, whose background-priority threads are
 * named db-pool-0, db-pool-1 and so on.
 */
package com.obnolio.im.ctrl.db;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IMDBPool {
	private static final int KEEP_ALIVE_TIME = 4;
	private static final int MAX_POOL_SIZE = 6;
	private static final int POOL_SIZE = 4;

	private static IMDBPool instance;
	private static Executor mExecutor;

	private static IMDBPool getPool(){
		if (null == instance) {
			instance = new IMDBPool();
		}
		return instance;
	}

	public static void submit(Runnable command) {
		if (mExecutor == null) {
			// The executor is built on the first submit and reused for every later task.
			ThreadFactory threadFactory = getPool().new PriorityThreadFactory("db-pool", Process.THREAD_PRIORITY_BACKGROUND);
			//LinkedBlockingDeque 默认的队列长度是Integer.MAX_VALUE，只要线程池的线程占满了，又有新的任务进来，就会被放到 阻塞对列 等待执行。
			BlockingQueue<Runnable> blockingQueue = new LinkedBlockingDeque<>();
			// With this unbounded queue, tasks wait once the four core threads are busy. The pool
			// only adds threads up to MAX_POOL_SIZE when the queue refuses a task, which it does
			// not while it has room.
			mExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, blockingQueue, threadFactory);
		}
		mExecutor.execute(command);
	}

	class PriorityThreadFactory implements ThreadFactory {
		private final int mPriority;
		private final AtomicInteger mNumber = new AtomicInteger();
		private final String mName;

		public PriorityThreadFactory(String name, int priority) {
			mName = name;
			mPriority = priority;
		}

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
				@Override
				public void run() {
					// Runs inside the new thread, so the one-argument setThreadPriority applies to
					// the worker itself before the task starts.
					Process.setThreadPriority(mPriority);
					super.run();
				}
			};
		}
	}

}
