package com.obnolio.ubaby.logic.chat;

/**
 * 简化的安全类型的任务
 */
public abstract class SimpleSafeTask<T> extends SafeTask<Object, Object, T> {

    /**
     * Parameters passed to execute are dropped. The method is final so subclasses implement only
     * the no-argument variant.
     */
    @Override
    protected final T doInBackgroundSafely(Object... params) throws Exception {
        // Just ignore the passed in parameters and redirect to our pseudo
        // implementation
        return doInBackgroundSafely();
    }

    /**
     * Replace calls to {@link #doInBackgroundSafely(Object...)} by this method.
     * This method won't have access to parameters passed when
     * {@link #execute(Object...)} is called on the task.
     * 
     * @return A result, defined by the subclass of this task.
     * @throws Exception to indicate an error.
     */
    protected abstract T doInBackgroundSafely() throws Exception;
}
