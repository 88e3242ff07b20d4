/*
 * An Observable source that hands the UserInfo fixed at construction to each subscriber as one
 * onNext; it sends no onCompleted and does no I/O.
 */
package com.obnolio.im.ctrl.user;

import rx.Observable;
import rx.Subscriber;

import com.obnolio.protobuf.im.IMUserProtos.UserInfo;

class CachedUserOnSubscribe implements Observable.OnSubscribe<UserInfo> {
    final UserServiceImpl owner;
    final UserInfo cachedUser;

    CachedUserOnSubscribe(UserServiceImpl owner, UserInfo cachedUser) {
        this.owner = owner;
        this.cachedUser = cachedUser;
    }

    @Override
    public void call(Subscriber<? super UserInfo> subscriber) {
        subscriber.onNext(this.cachedUser);
    }
}
