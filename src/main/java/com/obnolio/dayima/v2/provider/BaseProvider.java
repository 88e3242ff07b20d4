/*
 * Base for background data loaders, plus shared static formatters for times, counts and durations.
 * execute runs runTask on a new thread, but only while state is 0; subclasses override runTask,
 * reset and refresh, which here are empty or just call execute. The static helpers turn
 * millisecond timestamps, counts and second totals into display strings, and formatCount rounds
 * through roundTo.
 */
package com.obnolio.dayima.v2.provider;

import android.text.TextUtils;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.libcore.util.MiscUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 数据提供者基类
 */
public class BaseProvider<T> {

    protected PageModel pageModel = null;

    protected ResultCallback<T> callback = null;

    protected List<BasicNameValuePair> params = null;

    protected Thread thread = null;

    /**
     * 0 means idle, and execute sets it to 1. Nothing in this class sets it back, so a later
     * execute on the same instance does nothing unless a subclass clears it.
     */
    protected volatile int state = 0;

    public BaseProvider(ResultCallback<T> callback) {
        this.callback = callback;
    }
    
    public BaseProvider(){
        
    }
    
    public void execute() {
        if( state == 0 ) {
            state = 1;
            // Interrupting only asks the previous thread to stop; it may still be running when the
            // new one starts.
            if (null != thread) thread.interrupt();
            thread = new Thread(new Runnable() {
                public void run() {
                    runTask();
                }
            });
            thread.start();
        }
    }

    public void setParams(List<BasicNameValuePair> params) {
        this.params = params;
    }
    
    public void updateParams(List<BasicNameValuePair> params) {this.params = params;}

    public void reset() {

    }

    public void refresh() {
        execute();
    }

    protected void runTask() {

    }

    /**
     * 按时间差格式化：1分钟内显示刚刚，1小时内显示XX分钟，1天内显示XX小时，超过1天显示日期
     */

    public static String formatTimeAgo(String createDate, String nowDate) {
        // Both arguments are millisecond timestamps as decimal strings. A non-numeric value makes
        // Long.parseLong throw NumberFormatException. Each is cut to whole seconds before
        // subtracting.
        if (TextUtils.isEmpty(createDate) || TextUtils.isEmpty(nowDate)) {
            return "";
        }
        String timeAgo = "";
        long now = Long.parseLong(nowDate);
        now = now / 1000;
        long createTime = Long.parseLong(createDate);
        createTime = createTime / 1000;
        long time = now - createTime;
        // A difference of 60 s or less shows the "now" string, including a negative difference
        // when createDate is later than nowDate. Example: 150 s gives 150/60 = 2 followed by the
        // minute string.
        if (time <= 60) {
            timeAgo = MiscUtils.getStringResource( R.string.forum_time_now);
        } else if (60 < time && time <= 3600) {
            timeAgo = time / 60 + MiscUtils.getStringResource( R.string.forum_time_min);
        } else if (3600 < time && time <= 86400) {
            timeAgo = time / 3600 + MiscUtils.getStringResource( R.string.forum_time_hour);
        } else if (time > 86400) {
            Date date = new Date(createTime * 1000L);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(createTime * 1000L);
            Calendar nowCal = Calendar.getInstance();
            // The year is compared with the device clock, not with nowDate. The same year shows
            // month, day and time; otherwise the full date is shown.
            if (cal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {
                timeAgo = new SimpleDateFormat("MM-dd HH:mm").format(date);
            } else {
                timeAgo = new SimpleDateFormat("yyyy-MM-dd").format(date);
            }

        }
        return timeAgo;
    }

    public static String formatCount(long count) {

        BigDecimal bCount = new BigDecimal(count);
        BigDecimal wCount = new BigDecimal(10000);
        BigDecimal yCount = new BigDecimal(100000000);

        double print = bCount.divide(wCount).doubleValue();

        // Example: 12345 becomes 1.2345, rounded to 1.2 plus 万; 9999 and negative counts stay
        // plain digits. Exactly 100000000 matches neither later branch and falls through to plain
        // digits. Division by a power of ten always terminates, so BigDecimal.divide without a
        // scale cannot throw here.
        if (count < 10000) {
            return "" + count;

        } else if (count < 100000000) {
            return roundTo(print, 1) + "万";
        } else if (count > 100000000) {
            return roundTo(bCount.divide(yCount).doubleValue(), 1) + "亿";
        }

        return "" + count;
    }

    /**
     * Same rules as the long overload, applied to int counts.
     */
    public static String formatCount(int count) {
        BigDecimal bCount = new BigDecimal(count);
        BigDecimal wCount = new BigDecimal(10000);
        BigDecimal yCount = new BigDecimal(100000000);

        double print = bCount.divide(wCount).doubleValue();

        if (count < 10000) {

            return "" + count;
        } else if (count < 100000000) {

            return roundTo(print, 1) + "万";
        } else if (count > 100000000) {

            return roundTo(bCount.divide(yCount).doubleValue(), 1) + "亿";
        }
        return "" + count;
    }

    public static String formatDuration(int seconds) {
        String hs = "";
        String ms = "";
        String ss = "";
        // Example: 3725 gives hour 1, minute 125/60 = 2 and seconds 5, so "01:02:05". 3605 gives
        // minute 0 and seconds 3605 % 3600 = 5, so "01:00:05". 125 gives "02:05" and 45 gives
        // "00:45".
        int hour = seconds / 3600;
        int minute = seconds % 3600;
        if (hour > 0) {
            minute = minute / 60;
            if (minute > 0) {
                seconds = seconds % 60;
            } else {
                seconds = seconds % 3600;
            }
        } else {
            minute = seconds / 60;
            if (minute > 0) {
                seconds = seconds % 60;
            }
        }
        hs = hour < 10 ? "0" + hour : "" + hour;
        ms = minute < 10 ? "0" + minute : "" + minute;
        ss = seconds < 10 ? "0" + seconds : "" + seconds;
        if (hour > 0) {
            return hs + ":" + ms + ":" + ss;
        } else if (minute > 0) {
            return ms + ":" + ss;
        } else if (seconds >= 0) {
            return "00:" + ss;
        } else {
            return seconds + "s";
        }
    }

    public static double roundTo(double d, int i) {
        if (i < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Going through Double.toString keeps the short decimal form. This makes 0.15 round half
        // up to 0.2 instead of following the double's binary value, which lies just below 0.15.
        BigDecimal b = new BigDecimal(Double.toString(d));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, i, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 按距今时间显示：刚刚、今天、昨天、X天前、X月前、X年前
     * @param longTime 毫秒时间戳
     * @return
     */
    public static String formatRelativeDate(long longTime) {
        String result = "";
        long currentTime = System.currentTimeMillis();
        // Elapsed seconds are measured from the device clock. A future timestamp gives a negative
        // value, which lands in the first branch.
        long delTime = (currentTime - longTime)/1000;
        if (delTime / 60 < 1) {
            result = "刚刚";
        } else if (delTime / (60 * 60) < 1) {
            result = "刚刚";

        } else if ((delTime / (60 * 60)) < 24) {
            result = "今天";
        } else if((delTime / (24 * 60 * 60)) < 30){
            long days = delTime / (24 * 60 * 60);
            result = days == 1 ? "昨天" : (String.valueOf(days) + "天前");
        }else if((delTime / (30 * 24 * 60 * 60)) < 12 ){
            result = String.valueOf(delTime / (30 * 24 * 60 * 60)) + "月前";
        }else {
            result = String.valueOf(delTime / (12 * 30 * 24 * 60 * 60)) + "年前";
        }
        
        return result;
    }
}
