/*
 * Converts test-strip selections between maps, lists and strings. createDataList keeps the beans
 * of active slots in map order. Both listToJson overloads build one JSON object keyed by each
 * bean's brief, with {"type": content} as the value. mapToString joins map keys with "||", and
 * containsAny tests a string against such a joined string.
 */
package com.obnolio.ubaby.logic.event;

import android.text.TextUtils;

import com.obnolio.ubaby.activity.calendar.event.SterilityStrip;
import com.obnolio.ubaby.model.period.PeriodBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输卵记录工具
 * 
 * 
 */
public class LHTools {
    /**
     * 输卵数据转换成字符串.
     * 
     * @param map
     * @return string
     */
    public static String mapToString(HashMap<String, String> map) {
        // Returns null for a null or empty map. Every key is followed by "||", including the last
        // one, so the keys a and b give "a||b||" in HashMap iteration order.
        String str = null;
        if (map != null && map.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(entry.getKey());
                sb.append("||");
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * 创建LHdata 数据
     * 
     */
    public static List<PeriodBean> createDataList(LinkedHashMap<String, SterilityStrip.PeriodSlot> resultList, final List<PeriodBean> dataList) {
        // With a null resultList, dataList comes back unchanged. Otherwise it is cleared and
        // refilled in the LinkedHashMap's insertion order, so dataList must be non-null here. The
        // returned list is the same object that was passed in.
        if (resultList != null) {
            dataList.clear();
            Iterator<Map.Entry<String, SterilityStrip.PeriodSlot>> iter = resultList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, SterilityStrip.PeriodSlot> element = iter.next();
                SterilityStrip.PeriodSlot item = element.getValue();
                if (item != null && item.active) {
                    dataList.add(item.bean);
                }
            }
        }
        return dataList;
    }

    /**
     * 由ArrayList 转json字符串数据
     * 
     */
    public static String listToJson(final List<PeriodBean> dataList) {
        // Returns null for a null or empty list, or when any put throws. A bean with brief "x" and
        // content "y" gives {"x":{"type":"y"}}, and a later bean with the same brief replaces the
        // earlier one.
        String value = null;
        if (dataList != null) {
            int size = dataList.size();
            if (size > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    for (PeriodBean testPaperItem : dataList) {
                        JSONObject json = new JSONObject();
                        json.put("type", testPaperItem.content);
                        jsonObject.put(testPaperItem.brief, json);
                    }
                    value = jsonObject.toString();
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    /**
     * 由hashmap 转json字符串
     * 
     */
    public static String listToJson(LinkedHashMap<String, SterilityStrip.PeriodSlot> dataList) {
        // A non-null but empty map gives "{}". Inactive slots still appear, mapped to an empty
        // string, so every slot's brief ends up as a key.
        String value = null;
        if (dataList != null) {
            JSONObject jsonObject = new JSONObject();
            Iterator<Map.Entry<String, SterilityStrip.PeriodSlot>> iter = dataList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, SterilityStrip.PeriodSlot> element = iter.next();
                SterilityStrip.PeriodSlot item = element.getValue();
                // An exception on one entry is swallowed, so only that entry's key is left out.
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", item.bean.content);
                    if (item != null && item.active) {
                        jsonObject.put(item.bean.brief, json);
                    } else {
                        jsonObject.put(item.bean.brief, "");
                    }
                } catch (Exception e) {
                }
            }
            value = jsonObject.toString();
        }
        return value;
    }

    /**
     * boolean 取值 parent 用||来间隔
     * 
     * @return boolean
     */
    public static boolean containsAny(String subString, String parent) {
        // A null or empty parent always gives false.
        if (TextUtils.isEmpty(parent)) {
            return false;
        }
        int index = -1;
        // This is a plain substring test that ignores the "||" separators. An empty subString
        // matches any non-empty parent, because indexOf("") returns 0.
        index = parent.indexOf(subString);
        return index != -1;
    }

}
