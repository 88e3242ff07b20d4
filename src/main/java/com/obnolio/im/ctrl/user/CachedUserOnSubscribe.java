package com.obnolio.im.ctrl.user;

import c.e_2;
import c.k;

import com.obnolio.protobuf.im.IMUserProtos.UserInfo;

/**
 * Emits the cached user given at construction to each subscriber and calls no onCompleted, so a
 * subscriber sees exactly one value.
 */
class CachedUserOnSubscribe implements e_2.a_2<UserInfo> {
    final UserServiceImpl owner;
    final UserInfo cachedUser;

    CachedUserOnSubscribe(UserServiceImpl owner, UserInfo cachedUser) {
        this.owner = owner;
        this.cachedUser = cachedUser;
    }

    @Override
    public void call(k<? super UserInfo> subscriber) {
        subscriber.onNext(this.cachedUser);
    }
}
