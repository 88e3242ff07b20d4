package com.obnolio.ubaby.logic.chat;

/**
 * A background task that catches the exceptions thrown by its hooks and
 * optionally prints them.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends
		com.obnolio.async.BackgroundTask<Params , Progress, Result>{

	/**
	 * Whether to print any error that may occur in the hooks.
	 */
	private boolean printErrors = true;

	/**
	 * Capture any {@link Exception} generated during `runInBackground`
	 */
	private Exception error;

	/**
	 * Each hook is wrapped so its exceptions are printed, if printErrors is set, and never
	 * rethrown. These overrides are final, so subclasses implement the hooks instead.
	 */
	@Override
	protected final void onPreExecute() {
		try {
			onPreExecuteHook();
		} catch (Exception e) {
			if (printErrors) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final Result doInBackground2(Params... params) {
		Result res = null;
		try {
			 res = runInBackground(params);
		} catch (Exception e) {
			if (printErrors) {
				e.printStackTrace();
			}
			// The exception is kept and the result stays null. Both reach onResult on completion.
			error = e;
		}
		return res;
	}

	@Override
	protected final void onProgressUpdate(Progress... params) {
		try {
			onProgressHook(params);
		} catch (Exception e) {
			if (printErrors) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void onPostExecute(final Result result) {
		try {
			// A non-null error means runInBackground threw and result is null.
			onResult(result, error);
		} catch (Exception e) {
			if (printErrors) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void onCancelled(Result result) {
		onCancelled();
	}
	
	protected void onPreExecuteHook() throws Exception {
	}
	protected abstract Result runInBackground(Params... params) throws Exception;
	protected void onResult(Result result, Exception ex) throws Exception {
	}
	protected void onProgressHook(Progress... params) throws Exception {
	}
}
