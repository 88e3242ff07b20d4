/*
 * Profile of one user in a live chat room, made Serializable so it can be written out as a Java
 * object. Identity and display fields are strings. Role, certification and anonymity are ints, and
 * the VIP status is a boolean.
 */
package com.obnolio.controller.apinew.httpresult.user;

import java.io.Serializable;

/**
 * Remark: 直播间个人信息
 */

public class ChatUserInfo implements Serializable {

    /**
     * 用户UID
     */
    public String userUid;
    /**
     * 用户的头像地址
     */
    public String userAvatar;
    /**
     * 用户的别名
     */
    public String userNick;
    /**
     * 用户等级
     */
    public String userLevel;
    /**
     * 用户标签
     */
    public String userLabel;

    /**
     * 用户标签标题
     */
    public String userLabelTitle;
    /**
     * 用户状态
     */
    public String userStatus;
    /**
     * Anonymity flag stored as an int; defaults to 0.
     */
    public int isanonymous;

    /**
     * 用户勋章信息
     */
    public String mUserMedals = "";

    /**
     * 用户角色
     */
    public int userRole = 2;

    /**
     * 是否认证
     */
    public int isAuth = 0;

    /**
     * 是否是Vip
     */
    public boolean isVip = false;
    /**
     * VIP特效图标地址
     */
    public String userFrameIconUrl;
}
