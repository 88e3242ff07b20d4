package com.obnolio.controller.apinew.http;

import c.e_2;

import com.trello.rxlifecycle.components.RxActivity;

public class RxLifecycleTransformers<T> {
    public e_2.c_2<T, T> lifecycleTransformer(final RxActivity activity) {
        // Without an activity, nothing ends the subscription early, so the caller must
        // unsubscribe.
        if(activity == null){
            return new e_2.c_2<T,T>() {
                @Override
                public e_2<T> a(e_2<T> observable) {
                    return observable.b(c.h.a_2.d())
                            .b(c.a.b.a_2.a())
                            .a(c.a.b.a_2.a());
                }
            };
        }
        return new e_2.c_2<T, T>() {
            @Override
            public e_2<T> a(e_2<T> observable) {
                // 在Activity停止时结束订阅
                return observable.b(c.h.a_2.d())
                        .b(c.a.b.a_2.a())
                        .a(com.trello.rxlifecycle.d_2.a(activity.a(), com.trello.rxlifecycle.a.a_2.STOP));
            }
        };
    }
}
