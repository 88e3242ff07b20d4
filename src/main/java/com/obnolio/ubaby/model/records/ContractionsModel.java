/*
 * Holds one contraction record's timing values and preformatted display strings as public fields,
 * plus a row status for the list. getStateType returns 0 and getViewProviderClass returns null for
 * every instance.
 */
package com.obnolio.ubaby.model.records;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * endTime starts at -1 while the other numeric fields start at 0, so an unset end time differs
 * from every non-negative value.
 */
public class ContractionsModel implements ViewStateProvider {
    // id
    public int id;
    // 开始时间
    public long startTime;
    // 结束时间
    public long endTime = -1L;
    // 时间长度
    public long duration;
    // 创建时间
    public long dateline;
    // 总时间
    public long totalTime;
    // 标题
    public String title;
    // 描述
    public String desc;
    // 日期描述
    public String dateStr;
    //字符串为毫秒值
    public String durationStr;
    // 时间描述 例如 下午3:00
    public String timeStr;
    // 持续描述 例如 持续36分钟
    public String endureStr;
    // viewType
    public Class<? extends ItemProvider> viewProvider = null;

    public long timeKey;
    //0为显示，1是左滑显示删除，2删除中，3已删除
    public int dataStatus = 0;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }

}
