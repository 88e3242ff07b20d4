/*
 * Process-wide holders built when the class first loads: one single-thread scheduled executor, one
 * shared thread pool, one NotificationHelper and two TaskQueues, each queue starting its own
 * worker thread on creation. getThreadPool, getExecutor and getBackgroundExecutor all return the
 * same pool.
 */
package com.obnolio.ubaby.logic.background;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager{
    static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Keeps four core threads; work submitted while they are busy waits in the unbounded
     * LinkedBlockingQueue.
     */
    static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    static NotificationHelper notificationHelper = new NotificationHelper();
    static TaskQueue primaryQueue = new TaskQueue();
    static TaskQueue secondaryQueue = new TaskQueue();
    
    public static NotificationHelper getNotificationHelper(){
        return notificationHelper;
    }

    public static TaskQueue getSecondaryQueue(){
        return secondaryQueue;
    }

    public static ThreadPoolExecutor getThreadPool(){
        return threadPool;
    }

    public static ThreadPoolExecutor getExecutor(){
        return threadPool;
    }

    public static ThreadPoolExecutor getBackgroundExecutor(){
        return threadPool;
    }

    private static final ThreadManager instance = new ThreadManager();

    public static ThreadManager getInstance(){
        return instance;
    }


}
