/*
 * Produces an RxJava 1 transformer that runs an observable's work on the io scheduler, the
 * subscribeOn nearest the source, and delivers results on the Android main thread. Given an
 * activity, it also ends the subscription when that activity reaches STOP.
 */
package com.obnolio.controller.apinew.http;

import rx.Observable;

import com.trello.rxlifecycle.components.RxActivity;

public class RxLifecycleTransformers<T> {
    public Observable.Transformer<T, T> lifecycleTransformer(final RxActivity activity) {
        // With no activity, no lifecycle binding is applied, and the subscription lasts until it
        // completes or is unsubscribed.
        if(activity == null){
            return new Observable.Transformer<T,T>() {
                @Override
                public Observable<T> call(Observable<T> observable) {
                    return observable.subscribeOn(rx.schedulers.Schedulers.io())
                            .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
                }
            };
        }
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // 在Activity停止时结束订阅
                return observable.subscribeOn(rx.schedulers.Schedulers.io())
                        .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(com.trello.rxlifecycle.RxLifecycle.bindUntilEvent(activity.lifecycle(), com.trello.rxlifecycle.android.ActivityEvent.STOP));
            }
        };
    }
}
