/*
 * call forwards its arguments unchanged to the subclass's callback implementation.
 */
package com.obnolio.controller.citypickerview.style.citypickerview.widget;

public abstract class XCallbackListener {

    public void call(Object... args){
        callback(args);
    }

    protected abstract void callback(Object... args);
}
