/*
 * Serializable vaccine list entry with public fields for the vaccine's name, timing, dose number,
 * week, purpose, use date and flags for whether it is used, necessary, free or shown. It always
 * reports state type 0 and returns the view provider class held in viewProvider, null unless a
 * caller assigns one.
 */
package com.obnolio.ubaby.model.vaccine;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.io.Serializable;

public class VaccineListBean implements ViewStateProvider, Serializable {
    /**
     * Read back unchanged by getViewProviderClass.
     */
    public Class<? extends ItemProvider> viewProvider = null;

    public boolean isUsed;
    public boolean isnecessary;
    public int vacID;
    public int vacInjectTime;
    public String knowledgeId;
    public String vaccineName;
    public String vaccineTime;
    public String vaccineNum;
    public String vaccineWeek;
    public String vaccinefunction;
    public String vaccineUseDate;
    public int dataType;
    public boolean isFree;
    public boolean isShow;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
