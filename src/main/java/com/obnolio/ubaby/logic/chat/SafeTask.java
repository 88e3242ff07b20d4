/*
 * Routes the background step of SafeAsyncTask to doInBackgroundSafely, which each subclass
 * implements; runInBackground is final, so it cannot be bypassed.
 */
package com.obnolio.ubaby.logic.chat;

/**
 * SafeAsyncTask whose background hook is doInBackgroundSafely.
 */
public abstract class SafeTask<Params, Progress, Result> extends SafeAsyncTask<Params, Progress, Result> {

	@Override
	protected final Result runInBackground(Params... params) throws Exception {
		return doInBackgroundSafely(params);
	}

	protected abstract Result doInBackgroundSafely(Params... params) throws Exception;
}
