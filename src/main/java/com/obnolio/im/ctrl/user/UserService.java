/*
 * Declares user lookup operations: an Observable and a Callback form of single-user fetch, a batch
 * fetch by an id list, a refresh that returns nothing, and a plain local insert. UserServiceImpl
 * implements it.
 */
package com.obnolio.im.ctrl.user;

import rx.Observable;

import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.protobuf.im.IMUserProtos;
import com.obnolio.protobuf.im.IMUserProtos.UserInfo;

import java.util.ArrayList;
import java.util.List;

public interface UserService {

    /**
     * 获取用户信息
     */
    public Observable<UserInfo> getUserInfo(long userId);


    /**
     * 更新用户信息
     */
    public void updateUserInfo(final long userId);

    /**
     * 获取用户信息 回调
     */
    public void getUserInfo(Callback<UserInfo> callback,final long userId);

    /**
     * 根据用户ID查询用户列表
     * @param userIds 用户id
     */
    public void listUserInfos(Callback<List<IMUserProtos.UserInfo>> callback,final ArrayList<Long> userIds);

    /**
     * 插入用户
     */
    void insertUser(UserInfo userInfo);
}
