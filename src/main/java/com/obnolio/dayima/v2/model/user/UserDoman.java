/*
 * Holds a user's icon, level, uid, nickname, rank and fan count as public strings, and reports
 * state type 0 and a null view provider class to ViewStateProvider callers.
 */
package com.obnolio.dayima.v2.model.user;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * 用户信息实体类
 */
public class UserDoman implements ViewStateProvider {
    public String userIcon;
    public String userLevel;
    public String userUid;
    public String userNick;
    public String userRank;
    public String userFans;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
