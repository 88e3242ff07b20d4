package com.obnolio.ubaby.logic.myservices;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Service管理类
 */
public class MyServices {
	static MyNotification myNotification = new MyNotification();
	static MyTodoDaemon myTodoDaemon = new MyTodoDaemon();
	static MyTodoDaemon myTodoDaemon2 = new MyTodoDaemon();
	static ScheduledExecutorService scheduExec= Executors.newScheduledThreadPool(1);
	/**
	 * With an unbounded LinkedBlockingQueue, extra tasks queue up instead of adding threads, so at
	 * most 4 threads run and the maximum of 10 is never reached.
	 */
	static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 10, 60,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	static public MyNotification getMyNotification() {
		return myNotification;
	}
	static public MyTodoDaemon getMyTodoDaemon() {
		return myTodoDaemon;
	}
	static public MyTodoDaemon getMyTodoDaemon2() {
		return myTodoDaemon2;
	}
	static public ScheduledExecutorService getScheduService(){
		return scheduExec;
	}
	static public ThreadPoolExecutor getThreadPool() {
		return threadPool;
	}
}
