/*
 * A process-wide static map from an openid string to UserInfo, filled and read by the user
 * services ahead of database or server lookups.
 */
package com.obnolio.im.ctrl.user;

import com.obnolio.protobuf.im.IMUserProtos.UserInfo;

import java.util.HashMap;

public class UserCache {


    private static final HashMap<String, UserInfo> mCache = new HashMap<>();


    public static void putUser(String openid,UserInfo userInfo){
        mCache.put(openid,userInfo);
    }

    public static void clearCache(){
        mCache.clear();
    }

    public static UserInfo getUser(String openid){
        // Null and empty keys return null without a map lookup.
        if(openid == null || openid.equals(""))
            return null;
        return mCache.get(openid);
    }



}
