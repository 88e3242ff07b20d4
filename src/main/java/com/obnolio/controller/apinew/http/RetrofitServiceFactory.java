package com.obnolio.controller.apinew.http;

import java.lang.reflect.Proxy;

import retrofit2.Retrofit;

public class RetrofitServiceFactory {

    Retrofit retrofit;
    TokenInvocationHandler invocationHandler;
    public RetrofitServiceFactory(Retrofit retrofit, TokenInvocationHandler invocationHandler) {
        this.retrofit = retrofit;
        this.invocationHandler = invocationHandler;
    }

    /**
     * Each call wraps the Retrofit-made service in a proxy, so its calls go through a token
     * handler of its own first.
     */
    public <T> T createService(Class<T> serviceClass) {
        T target = retrofit.create(serviceClass);
        TokenInvocationHandler handler = new TokenInvocationHandler();
        handler.setTarget(target);
        return (T) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[]{serviceClass}, handler);
    }
}
