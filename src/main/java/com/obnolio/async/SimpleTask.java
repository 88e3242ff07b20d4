/*
 * Narrows BackgroundTask to a task with no typed parameters: doInBackground2 calls
 * runInBackground, which calls doInBackground, and the result is null unless a subclass overrides
 * one of the two hooks.
 */
package com.obnolio.async;

public abstract class SimpleTask<T> extends BackgroundTask<Object, Object, T> {

    @Override
    protected T doInBackground2(Object... params) {
        return runInBackground();
    }

    /**
     * 后台执行的工作；子类覆写本方法或doInBackground()
     */
    protected T runInBackground() {
        return doInBackground();
    }

    protected T doInBackground() {
        return null;
    }

    /**
     * Same as start: both call execute2 with no parameters, so calling either twice throws.
     */
    public final void execute() {
        execute2();
    }

    public final void start() {
        execute2();
    }

    public final boolean cancelTask(boolean mayInterruptIfRunning) {
        return cancel(mayInterruptIfRunning);
    }
}
