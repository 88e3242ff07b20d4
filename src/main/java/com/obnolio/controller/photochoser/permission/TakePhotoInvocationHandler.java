/*
 * of creates a handler around an InvokeListener. bind stores the real object and returns a dynamic
 * proxy over its interfaces. Each proxied call first goes to listener.invoke. permissionNotify is
 * then called on the delegate unless the result is NOT_NEED, and the real method runs on the
 * delegate whatever that result is.
 */
package com.obnolio.controller.photochoser.permission;

import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Puts each call on an ITakePhoto through the InvokeListener first, which checks permissions,
 * and tells the ITakePhoto the outcome before the call goes on.
 */
public class TakePhotoInvocationHandler implements InvocationHandler {
    /**
     * Set by bind; invoke needs bind to have run first.
     */
    private Object delegate;
    private final InvokeListener listener;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    /**
     * A proxy with the delegate's interfaces.
     */
    public Object bind(Object delegate) {
        this.delegate = delegate;
        // getInterfaces lists only those declared directly by the delegate's own class, not those
        // from its superclasses.
        return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(proxy, method, args));
        // The proxy is an ITakePhoto only when the delegate's class declares that interface
        // itself.
        if (proxy instanceof ITakePhoto && !PermissionManager.TPermissionType.NOT_NEED.equals(type)) {
            ((ITakePhoto) delegate).permissionNotify(type);
        }
        // The call goes ahead even on WAIT or a denial; only the type reported earlier differs.
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so callers see the delegate's own exception rather than
            // InvocationTargetException.
            throw e.getCause();
        }
    }
}
