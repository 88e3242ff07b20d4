/*
 * Holds one baby profile for a selectable list: id, name, sex, birthday fields, pregnancy start
 * and end times, icon and a selection flag. It always reports state type 17 and returns the
 * provider class stored in viewProvider, which is null until a caller sets it.
 */
package com.obnolio.ubaby.model.event;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;

public class BabyInfoModel implements ViewStateProvider {

    public int bid;

    public String babyName;

    public String desc;

    public long birthday;

    public long babyBirthday;

    public int babySex;

    public String headIcon;

    public long startTime;

    public long pregnantEnd;

    public long pregnantStart;

    public long dateline;

    public boolean isSelected = false;

    public Class<? extends ItemProvider> viewProvider = null;

    public int babyIconRes;

    @Override
    public int getStateType() {
        return 17;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
