/*
 * Base for sync tasks whose background step just returns compute(), plus a helper that picks a
 * random sync delay in seconds.
 */
package com.obnolio.ubaby.logic.sync;

import com.obnolio.ubaby.logic.chat.SafeAsyncTask;

public abstract class AsyncSyncTask<T> extends SafeAsyncTask<Object, Object, T> {

	@Override
	protected T runInBackground(Object... params) throws Exception {
		return compute();
	}

	protected abstract T compute();

	/**
	 * 计算随机延迟时间(秒): 约75% 在6-12小时, 其余在0-6小时或12-24小时.
	 */
	public long randomDelay() {
		double v = Math.random() * 1000;
		double zone = v % 4;
		long random;

		if (zone < 3) {
			random = (long) ((Math.random()*6+6)*3600);
		} else if (Math.random() * 1000 % 18 < 6) {
			random = (long) ((Math.random()*6)*3600);
		} else {
			random = (long) ((Math.random()*12+12)*3600);
		}
		return random;
	}

}
