package com.obnolio.controller.apinew.http;

import c.e_2;

import com.obnolio.controller.apinew.exception.ApiFailureException;
import com.obnolio.controller.apinew.exception.ErrorCodeException;
import com.obnolio.controller.apinew.httpresult.user.UserDriveInfo;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.cache.error.CacheException;
import com.obnolio.libcore.storage.prefs.PrefsHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import retrofit2.http.Query;

public class TokenInvocationHandler implements InvocationHandler {
    final String tokenParamName = "token";
    private Object target;

    public TokenInvocationHandler() {
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        return e_2.a((Object) null)
                .b(new c.c.d_2<Object, e_2<?>>() {
                    @Override
                    public e_2<?> a(Object aVoid) {
                        try {
                            injectToken(method, args);
                            // The token is injected inside this callback, so each run reads the
                            // token stored at that moment. Service methods must return e_2, or
                            // this cast fails.
                            return (e_2<?>) method.invoke(target, args);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }

                        // Reflection failures reach this line and are reported as CacheException
                        // -100.
                        return e_2.a((Object) new CacheException(-100,"method call error"));
                    }

                })
                .a(new c.c.d_2<e_2<? extends Throwable>, e_2<?>>() {
                    @Override
                    public e_2<?> a(e_2<? extends Throwable> attempts) {
                        // 最多重试3次，只有能重新获取token的错误才会重试
                        return attempts
                                .a(e_2.a(1, 3), new c.c.e<Throwable, Integer, Throwable>() {
                                    @Override
                                    public Throwable b(Throwable throwable, Integer integer) {
                                        return throwable;
                                    }
                                }).b(new c.c.d_2<Throwable, e_2<?>>() {
                                    @Override
                                    public e_2<?> a(Throwable throwable) {
                                        e_2<?> observable = handleError(throwable);
                                        return observable == null ? e_2.a(throwable) : observable;
                                    }
                                });
                    }
                }, c.h.a_2.a())
                .b(c.h.a_2.d());
    }

    private void injectToken(Method method, Object[] args) {
        if (method == null) return;
        Annotation[][] parametersAnnotations = method.getParameterAnnotations();
        if (parametersAnnotations == null || parametersAnnotations.length <= 0) {
            return;
        }

        int len = parametersAnnotations.length;
        for (int i = 0; i < len; i++) {
            Annotation[] annotations = parametersAnnotations[i];

            for (int j = 0; j < annotations.length; j++) {
                Annotation annotation = annotations[j];
                if (annotation instanceof Query) {
                    if (tokenParamName.equals(((Query) annotation).value())) {
                        args[i] = getToken();
                    }
                }
            }
        }
    }

    /**
     * Returns null, so the error is passed on, unless it is an ApiFailureException that is not an
     * ErrorCodeException. Only those errors trigger a register call whose token is stored.
     */
    private e_2<?> handleError(Throwable throwable) {
        throwable.printStackTrace();
        if ((throwable instanceof ErrorCodeException) || !(throwable instanceof  ApiFailureException)) return null;
        // 重新获取token
        return ForumApi.getInstance().register().a(new c.c.b_2<UserDriveInfo>() {
            @Override
            public void call(UserDriveInfo driveInfo) {
                storeAccessToken(driveInfo);
            }
        });
    }

    private void storeAccessToken(UserDriveInfo driveInfo) {

        // A null response leaves the stored token unchanged.
        if (driveInfo != null) {
            PrefsHelper.putValue("user_access_token", (Object) driveInfo.userToken);
        }
    }

    private Object getToken() {
        return UserSession.getAccessToken();
    }
}
