package com.obnolio.ubaby.utils.extend;

/**
 * Callback 接口.
 */

public interface Callback {
    /**
     * 触发一个回调方法.
     */
    void trigger(Object... args);
}
