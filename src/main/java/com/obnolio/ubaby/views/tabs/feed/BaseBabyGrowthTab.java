/*
 * Abstract base for growth-chart tabs: it holds the baby's birthday, today's dateline and chart
 * and record collections for subclasses. Its helpers turn a record's time into an age label,
 * describe a measurement's change since birth, and give the dateline a number of months after
 * birth. getBabyAge and getDesc share the ageSB buffer, so each call clears what the previous one
 * wrote.
 */
package com.obnolio.ubaby.views.tabs.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public abstract class BaseBabyGrowthTab extends LinearLayout {
    protected long babyBirthday = 0; // 宝宝出生日期
    protected long todayDateline = 0L; // 当天日期
    protected SparseArray<XYSeries> xySeriesArray = new SparseArray<XYSeries>();
    protected SparseArray<UserEvent> dataList = null;
    /**
     * getBabyAge adds to this without ever resetting it, so it accumulates over calls.
     */
    protected int babyTotalMonths = 0; // 宝宝总共出生月数
    protected StringBuilder ageSB = new StringBuilder();

    public BaseBabyGrowthTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        todayDateline = CalendarLogic20.getTodayDateline();
    }

    /**
     * Gets years, months and days between babyBirthday and record from BabyUtil.calAge and builds
     * a label such as (宝宝1岁2月5天), leaving out zero parts. A null map gives an empty string. Any
     * leftover days count as a whole month: 1 year 2 months 5 days adds 12 + 2 + 1 = 15.
     */
    protected String getBabyAge(long record) {
        Map<String, Integer> map = BabyUtil.calAge(record, babyBirthday);
        ageSB.setLength(0);
        if (map != null) {
            ageSB.append("(宝宝");
            int yearOfAge = map.get("yearOfAge");
            if (yearOfAge > 0) {
                babyTotalMonths += yearOfAge * 12;
                ageSB.append(yearOfAge);
                ageSB.append("岁");
            }
            int monthOfAge = map.get("monthOfAge");
            if (monthOfAge > 0) {
                babyTotalMonths += monthOfAge;
                ageSB.append(monthOfAge);
                ageSB.append("月");
            }
            int dayOfAge = map.get("dayOfAge");
            if (dayOfAge > 0) {
                babyTotalMonths += 1;
                ageSB.append(dayOfAge);
                ageSB.append("天");
            }
            ageSB.append(")");
        }
        return ageSB.toString();
    }

    /**
     * A non-positive basisValue gives an empty string. The ###.0 format drops the leading zero, so
     * values under 1 get a 0 prepended: 3.7 down to 3.2 is -0.5, formatted .5 and shown as 减少:0.5
     * plus unit.
     */
    protected String getDesc(float byNurseValue, float basisValue, String unit) {
        String desc = "";
        if (basisValue > 0) {
            ageSB.setLength(0);
            ageSB.append("    较出生时");
            float bettwen = byNurseValue - basisValue;
            if (bettwen != 0) {
                if (bettwen < 0) {
                    ageSB.append("减少:");
                } else if (bettwen > 0) {
                    ageSB.append("增长:");
                }
                if (Math.abs(byNurseValue - basisValue) < 1.0f)
                    ageSB.append("0");
                ageSB.append(formatFloat(Math.abs(byNurseValue - basisValue)));
                ageSB.append(unit);
            } else {
                ageSB.append("没有变化");
            }
            desc = ageSB.toString();
        }
        return desc;
    }

    /**
     * Rebuilds the birthday as a Date at 00:00:00; on ParseException it prints the trace and
     * returns null.
     */
    protected Date getBirthday() {
        Date birthDate = null;
        try {
            birthDate = BabyUtil.stringToDate(
                    BabyUtil.dateFormat(babyBirthday, "-") + " 00:00:00",
                    "yyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return birthDate;
    }

    /**
     * Returns 0 for a null date. Calendar.add clamps the day to the target month's length, so the
     * 31st plus one month lands on the last day of a shorter month.
     */
    protected long getAgeByBirthday(int month, Date birthDate) {
        if (birthDate == null)
            return 0L;
        Calendar c = Calendar.getInstance();
        c.setTime(birthDate);
        c.add(Calendar.MONTH, month);
        return CalendarLogic20.getNewDateline(c.getTimeInMillis() / 1000);
    }

    /**
     * 保留一位小数
     * */
    private String formatFloat(float number) {
        DecimalFormat df = new DecimalFormat("###.0");
        return df.format(number);
    }
}
