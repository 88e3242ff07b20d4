/*
 * Background thread that, after a one-second start delay, sends ACTION_EM_MESSAGE_NOTICE to
 * ServiceLogicReceiver every 20 seconds unless paused. It also keeps static back-off state.
 * topicLevel picks a minimum interval from TIMES, lowerLevel advances the level after
 * COUNT[level-1] calls, requestTopestLevel resets to level 1, and getTime compares the elapsed
 * time against the chosen interval.
 */
package com.obnolio.ubaby.service.lisa;

import android.content.Intent;

import com.obnolio.ubaby.Base;

/**
 * 定时发送消息查询广播
 */
public class ThreadNotice extends Thread {
	public static final String TAG_NOTIFY_IDS = "TAG_FORUM_NOTIFY_IDS";
	public static final int HAS_READ = 1;
	public static final int HAS_NOT_READ = 0;

	/**
	 * Intervals per level, in units of seconds (60 outside debug, so minutes), e.g. level 3 means
	 * 20 units, or 1200 s.
	 */
	private static final int[] TIMES = new int[] { 5, 10, 20, 30, 40, 50, 60, 90 };
	/**
	 * Calls needed at each level before moving up, e.g. two lowerLevel calls at level 1 lead to
	 * level 2.
	 */
	private static int[] COUNT = new int[] { 2, 7, 10, 12, 2, 2, 2, 10000000 };

	// for debug
	private static final int[] DEBUG_COUNT = new int[] { 200, 50000, 1, 12, 2, 2, 2, 10000000 };

	private boolean isMessage = true;// 是否新的提醒。

	private static int topicCount = 0;
	private static int topicLevel = 3;
	private static long oldTime = 0;
	private static long newTime = 0;
	private int seconds;

	@Override
	public void run() {
		super.run();
		try {
			if (isMessage) {
				Thread.sleep(1 * 1000);
			} else {
				Thread.sleep(5 * 60 * 1000);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		while (true) {
			try {
				if (Base.debugEnabled) {
					if (isMessage) {
						sleep(1 * 60 * 1000);
					} else {
						sleep(1000);
					}
					// In debug mode the debug counts replace COUNT for the rest of the process,
					// and the unit shrinks to one second.
					COUNT = DEBUG_COUNT;
					seconds = 1;
				} else {
					sleep(20 * 1000);
					// getTime divides by seconds, which is set only here, so it must not be called
					// before the first loop pass.
					seconds = 60;
				}
				if (!paused) {
					queryEMMessage();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private void queryEMMessage() {
		if (Base.getInstance() != null) {
			Intent intent = new Intent(Base.getInstance(), ServiceLogicReceiver.class);
			intent.setAction(ServiceLogicReceiver.ACTION_EM_MESSAGE_NOTICE);
			Base.getInstance().sendBroadcast(intent);
		}
	}

	private void loadData() {
		if (getTime()) {
			Intent intent = new Intent(Base.getInstance(), ServiceLogicReceiver.class);
			intent.setAction(ServiceLogicReceiver.ACTION_LOGIC_NOTICE);
			Base.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Volatile so that pause and resume calls from other threads are seen by the loop.
	 */
	private volatile boolean paused = false;

	/** Stops asking for new messages until resumeWork. */
	public void pauseWork() {
		paused = true;
	}

	public void resumeWork() {
		paused = false;
	}

	public void requestTopestLevel() {
		/*
		 * 有新提醒时，需要重置提醒时间 所以监测间隔又重新到最短
		 */
		topicCount = 0;
		topicLevel = 1;
	}

	public void lowerLevel() {
		topicCount++;
		if (topicLevel <= COUNT.length) {
			if (topicCount >= COUNT[topicLevel - 1]) {
				++topicLevel;
				topicCount = 0;
			}
		}
	}

	boolean getTime() {
		newTime = System.currentTimeMillis();
		// Integer division truncates the elapsed time. For example, at level 2 with seconds 60,
		// 599 s gives 9, which is below 10, so this returns false. oldTime moves only when the
		// check passes.
		boolean canGet = (newTime - oldTime) / 1000 / seconds >= TIMES[topicLevel - 1];
		if (canGet) {
			oldTime = System.currentTimeMillis();
		}
		return canGet;
	}
}
