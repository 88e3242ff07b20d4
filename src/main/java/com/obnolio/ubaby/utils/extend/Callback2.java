/*
 * Declares a callback that receives any number of arguments of any type.
 */
package com.obnolio.ubaby.utils.extend;

/**
 * 抽象事件回调(带参).
 * 
 */
public interface Callback2 {
    void call(Object... params);
}
