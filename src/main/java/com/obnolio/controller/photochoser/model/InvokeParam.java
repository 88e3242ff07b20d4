package com.obnolio.controller.photochoser.model;

import java.lang.reflect.Method;

/**
 * A call on a proxied ITakePhoto, kept so it can be made once permissions are granted.
 */
public class InvokeParam {
    private Object proxy;
    private Method method;
    private Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
