/*
 * Builds one shared ThreadPoolExecutor on the first submit and runs every write task on it. Worker
 * threads are named write-pool-0, write-pool-1 and so on, and each drops to Android background
 * priority when it starts. Errors from building the pool or from execute are printed and not
 * rethrown to the caller.
 */
package com.obnolio.im.socket.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ClientWritePool {
    /**
     * The work queue is unbounded, so the executor keeps at most these 4 threads and queues
     * further tasks in order instead of growing toward MAX_POOL_SIZE.
     */
    private static final int POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = POOL_SIZE + 2;
    /**
     * In seconds; it applies only to threads above the core size.
     */
    private static final int KEEP_ALIVE_TIME = 4;
    private static ClientWritePool instance;
    private static Executor mExecutor;

    private static ClientWritePool getPool() {
        if (instance == null) {
            instance = new ClientWritePool();
        }
        return instance;
    }


    public static void submit(Runnable command) {
        try {
            if (mExecutor == null) {
                // PriorityThreadFactory is an inner class, so it needs an enclosing
                // ClientWritePool instance, which getPool supplies.
                ThreadFactory priorityWriteThreadFactory = getPool().new PriorityThreadFactory("write-pool", android.os.Process.THREAD_PRIORITY_BACKGROUND);
                BlockingQueue<Runnable> mWorkQueue = new LinkedBlockingDeque<Runnable>();
                mExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                        TimeUnit.SECONDS, mWorkQueue, priorityWriteThreadFactory);
            }
            mExecutor.execute(command);
        } catch (Exception err) {
            err.printStackTrace();
        }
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
                    // The priority is set from inside the new thread because
                    // Process.setThreadPriority applies to the calling thread.
                    android.os.Process.setThreadPriority(mPriority);
                    super.run();
                }
            };
        }
    }

}
