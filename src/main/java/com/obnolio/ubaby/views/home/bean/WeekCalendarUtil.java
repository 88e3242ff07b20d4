/*
 * Pass-through helper whose getDataList returns the very list it receives, null included.
 */
package com.obnolio.ubaby.views.home.bean;

import java.util.List;

public class WeekCalendarUtil {

    public static List<WeekCalendarItem> getDataList(List<WeekCalendarItem> list) {
        return list;
    }

}
