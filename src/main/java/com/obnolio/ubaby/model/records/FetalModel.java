/*
 * Holds one fetal movement record as public string fields, plus flags for drawing separator lines
 * around its row. getViewProviderClass reports the viewProvider field, which starts as
 * FetalAdapter and can be reassigned. getStateType returns 0, and toString prints only the three
 * line flags.
 */
package com.obnolio.ubaby.model.records;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.detail.adapter.FetalAdapter;

public class FetalModel implements ViewStateProvider {
    //set start time
    public String startTime;
    //set end time
    public String endTime;
    //duration
    public String duration;
    // 建议，0～10，0差 10好；
    public String suggestValue;
    //数据状态
    public int state = 0;
    //计算持续时间
    public long durationTime;
    //list数据分类 0 已设定之间 1 未设定时间
    public String key;
    //时间
    public String dateline;
    //异常点击次数
    public String clickNum;
    //胎动次数
    public String frequency;

    public Class<? extends ItemProvider> viewProvider = FetalAdapter.class;

    /**
     * The top and bottom lines default to shown, and the divider defaults to hidden.
     */
    public boolean showTopLine = true;
    public boolean showBottomLine = true;
    public boolean showDivider = false;


    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }


    @Override
    public String toString() {
        return "showTopLine = " + showTopLine + "   showBottomLine = " + showBottomLine + "  showDivider = " + showDivider;
    }

}
