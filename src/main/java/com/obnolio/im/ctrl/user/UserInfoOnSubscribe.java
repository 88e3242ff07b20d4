package com.obnolio.im.ctrl.user;

import rx.Observable;
import rx.Subscriber;

import com.obnolio.im.ctrl.db.tools.IMDBHelper;
import com.obnolio.protobuf.im.IMUserProtos.UserInfo;

class UserInfoOnSubscribe implements Observable.OnSubscribe<UserInfo> {
    final UserServiceImpl owner;
    final UserInfo userInfo;
    final long userId;

    UserInfoOnSubscribe(UserServiceImpl owner, UserInfo userInfo, long userId) {
        this.owner = owner;
        this.userInfo = userInfo;
        this.userId = userId;
    }

    /**
     * A non-null userInfo is stored, cached under the decimal string of userId, and emitted once;
     * a null one emits nothing.
     */
    @Override
    public void call(Subscriber<? super UserInfo> subscriber) {
        if (userInfo != null) {
            IMDBHelper.getInstance().updateUserInfo(userInfo);
            UserCache.putUser(String.valueOf(userId), userInfo);
            subscriber.onNext(userInfo);
        }
    }
}
