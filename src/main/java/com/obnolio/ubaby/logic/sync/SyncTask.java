/*
 * Adapts SafeTask to a parameterless doInBackground for the sync tasks. It also supplies
 * getRunTime, the random time of day in seconds that they add to the day's dateline.
 */
package com.obnolio.ubaby.logic.sync;

import com.obnolio.ubaby.logic.chat.SafeTask;

public abstract class SyncTask<T> extends SafeTask<Object,Object,T> {
    
	@Override
	protected T doInBackgroundSafely(Object... params) throws Exception {
		return doInBackground();
	}
	
	protected abstract T doInBackground();
	
	/**
	 * 随机取一天中的同步时间(秒): 多数落在6-12点, 其余落在0-6点或12-24点
	 */
	public long getRunTime() {

		long[] runtimes = null;

		// Math.random()*1000 % 4 spreads over [0,4), so about 3 in 4 picks fall in 6-12; of the
		// rest, about a third go to 0-6 and two thirds to 12-24. Example: with 6-12 chosen and a
		// random value of 0.5, the result is (0.5*6+6)*3600 = 32400 s.
		if (Math.random() * 1000 % 4 < 3) {
			runtimes = new long[] { 6, 12 };
		} else if (Math.random() * 1000 % 18 < 6) {
			runtimes = new long[] { 0, 6 };
		} else {
			runtimes = new long[] { 12, 24 };
		}

		return (long) ((Math.random() * (runtimes[1] - runtimes[0]) + runtimes[0]) * 60 * 60);

	}
}
