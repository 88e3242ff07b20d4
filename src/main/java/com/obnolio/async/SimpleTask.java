package com.obnolio.async;

public abstract class SimpleTask<T> extends BackgroundTask<Object, Object, T> {

    @Override
    protected T doInBackground2(Object... params) {
        return runInBackground();
    }

    protected abstract T runInBackground();
}
