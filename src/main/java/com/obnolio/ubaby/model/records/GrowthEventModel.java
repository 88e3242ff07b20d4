/*
 * Holds one growth record for a baby as public string and numeric fields. Height, head
 * circumference and weight each appear in two separate string fields. getStateType returns 0 for
 * every instance.
 */
package com.obnolio.ubaby.model.records;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.detail.adapter.GrowthDetailRenderer;

public class GrowthEventModel implements ViewStateProvider {

    //身高
    public String height;
    //头围
    public String headcircum;
    //体重
    public String weight;
    //身高
    public String heightValue;
    //头围
    public String headCircumValue;
    //体重
    public String weightValue;
    //时间
    public String dateValue;
    //记录备注
    public String memo;
    //当前宝宝的id
    public String babyId;
    public int bid;
    //事件的id
    public long eventTypeId;
    //当前宝宝的名字
    public String babyName;
    //宝宝位置
    public int position;

    /**
     * Starts as GrowthDetailRenderer and is returned unchanged by getViewProviderClass, so
     * reassigning it changes the renderer for this entry.
     */
    public Class<? extends ItemProvider> viewProvider = GrowthDetailRenderer.class;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
