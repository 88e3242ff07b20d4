/*
 * Serves as the InvocationHandler behind the service proxies. It fills any @Query("token")
 * argument with the current access token and calls the real Retrofit service. The call is wrapped
 * in an Observable that runs on the io scheduler and retries after fetching a new token. Because
 * injection happens inside flatMap, each subscription and each retry reads the token again.
 * setTarget must be called before any proxy call.
 */
package com.obnolio.controller.apinew.http;

import rx.Observable;

import com.obnolio.controller.apinew.exception.ApiFailureException;
import com.obnolio.controller.apinew.exception.ErrorCodeException;
import com.obnolio.controller.apinew.httpresult.user.UserDriveInfo;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.cache.exception.CacheException;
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
        // Starting from just(null) and flatMap delays the real call until subscription. It also
        // makes a resubscription from retryWhen run the call again.
        return Observable.just((Object) null)
                .flatMap(new rx.functions.Func1<Object, Observable<?>>() {
                    @Override
                    public Observable<?> call(Object aVoid) {
                        try {
                            injectToken(method, args);
                            // The token is injected inside this callback, so each run reads the
                            // token stored at that moment. Service methods must return Observable, or
                            // this cast fails.
                            return (Observable<?>) method.invoke(target, args);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }

                        // A reflection failure is emitted as a normal item and not as an error, so
                        // retryWhen never sees it.
                        return Observable.just((Object) new CacheException(-100,"method call error"));
                    }

                })
                .retryWhen(new rx.functions.Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> attempts) {
                        // 最多重试3次，只有能重新获取token的错误才会重试
                        return attempts
                                .zipWith(Observable.range(1, 4), new rx.functions.Func2<Throwable, Integer, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(Throwable throwable, Integer integer) {
                                        if (integer > 3) return Observable.error(throwable);
                                        Observable<?> observable = handleError(throwable);
                                        // A retry happens only when handleError returns an
                                        // observable. Its emission causes resubscription, and any
                                        // error it raises ends the stream.
                                        return observable == null ? Observable.error(throwable) : observable;
                                    }
                                }).flatMap(new rx.functions.Func1<Observable<?>, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(Observable<?> observable) {
                                        return observable;
                                    }
                                });
                    }
                }, rx.schedulers.Schedulers.trampoline())
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Overwrites entries of the caller's args array in place. A method without parameters is left
     * unchanged.
     */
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

    private Observable<?> handleError(Throwable throwable) {
        throwable.printStackTrace();
        // Only an ApiFailureException that is not also an ErrorCodeException triggers a token
        // refresh. Every other error is returned to the caller.
        if ((throwable instanceof ErrorCodeException) || !(throwable instanceof  ApiFailureException)) return null;
        // 重新获取token
        return ForumApi.getInstance().register().doOnNext(new rx.functions.Action1<UserDriveInfo>() {
            @Override
            public void call(UserDriveInfo driveInfo) {
                // The token from register() is written to preferences before the retry runs.
                storeAccessToken(driveInfo);
            }
        });
    }

    private void storeAccessToken(UserDriveInfo driveInfo) {

        if (driveInfo != null) {
            PrefsHelper.putValue("user_access_token", driveInfo.userToken);
        }
    }

    /**
     * The token comes from UserSession each time, and not from a cached field.
     */
    private Object getToken() {
        return UserSession.getAccessToken();
    }
}
