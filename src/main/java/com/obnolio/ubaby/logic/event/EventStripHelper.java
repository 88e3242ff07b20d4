/*
 * Converts period-strip selections between maps, lists and strings. joinKeys writes each key
 * followed by "||", and containsText searches a string in that format for a key boundary.
 * collectSelectedPeriods fills a caller-supplied list with the beans of active slots. toJson maps
 * each slot's bean.brief either to an object holding its content or to an empty string.
 */
package com.obnolio.ubaby.logic.event;

import android.text.TextUtils;

import com.obnolio.ubaby.activity.calendar.event.SterilityStrip;
import com.obnolio.ubaby.model.period.PeriodBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件条帮助类，处理字符串拼接
 */
public class EventStripHelper {
    /**
     * Returns null for a null or empty map, which containsText treats the same as an empty string
     * and answers false.
     */
    public static String joinKeys(HashMap<String, String> selectedMap) {
        String keys = null;
        if (selectedMap != null && selectedMap.size() > 0) {
            StringBuilder buffer = new StringBuilder();
            for (Map.Entry<String, String> stringStringEntry : selectedMap.entrySet()) {
                buffer.append(stringStringEntry.getKey());
                // Keys come out in HashMap iteration order; example: keys "a" and "b" give
                // "a||b||" or "b||a||".
                buffer.append("||");
            }
            keys = buffer.toString();
        }
        return keys;
    }

    public static List<PeriodBean> collectSelectedPeriods(LinkedHashMap<String, SterilityStrip.PeriodSlot> periodMap, List<PeriodBean> selectedBeans) {
        SterilityStrip.PeriodSlot slot;
        if (null != periodMap) {
            // The list is cleared and refilled only when periodMap is non-null; a null map returns
            // the list unchanged, and selectedBeans must be non-null otherwise.
            selectedBeans.clear();
            for (Map.Entry<String, SterilityStrip.PeriodSlot> stringPeriodSlotEntry : periodMap.entrySet()) {
                slot = stringPeriodSlotEntry.getValue();
                if (null != slot && slot.active) {
                    // Beans follow the LinkedHashMap insertion order of their slots.
                    selectedBeans.add(slot.bean);
                }
            }
        }
        return selectedBeans;
    }

    /**
     * 将集合内容转换为json字符串
     */
    public static String toJson(LinkedHashMap<String, SterilityStrip.PeriodSlot> periodMap) {
        if (null == periodMap) {
            return null;
        }
        String json = null;
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, SterilityStrip.PeriodSlot> stringPeriodSlotEntry : periodMap.entrySet()) {
            SterilityStrip.PeriodSlot data = stringPeriodSlotEntry.getValue();
            try {
                // Example: an active slot with brief "x" and content "y" yields "x":{"type":"y"},
                // while an inactive one yields "x":"". A later slot with the same brief overwrites
                // the earlier one.
                JSONObject itemObj = new JSONObject();
                itemObj.put("type", data.bean.content);
                if (null != data && data.active) {
                    obj.put(data.bean.brief, itemObj);
                } else {
                    obj.put(data.bean.brief, "");
                }
            } catch (Exception ex) {
                // An exception on one entry only drops that entry; the remaining slots are still
                // written.
                ;
            }
        }
        // An empty map gives "{}".
        json = obj.toString();
        return json;
    }

    /**
     * 判断串中是否包含
     */
    public static boolean containsText(String val, String periodsStr) {
        if (TextUtils.isEmpty(periodsStr)) {
            return false;
        }
        // Each key in periodsStr is followed by "||"; a leading "||" anchors val at a key's start,
        // so val "3600||" matches "3600||" but not "33600||".
        if (("||" + periodsStr).indexOf("||" + val) != -1) {
            return true;
        }
        return false;
    }
}
