/*
 * Formats a millisecond duration as days, hours, minutes and seconds by peeling off each unit in
 * turn.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.utils;

public class TimeFormat {
    /**
     * 将毫秒时长格式化为“天时分秒”字符串，值为 0 的部分省略
     *
     * @param period 时长（毫秒）
     * @return 格式化后的字符串
     */
    public static String formatDuration( long period) {
        // Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, so it returns
        // 01天01时01分01秒. Zero units are omitted, so any value under 1000 returns an empty string.
        long day = period / (1000 * 60 * 60*24);
        long hour = (period - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long min = (period - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);
        long s = (period - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - min * (1000 * 60)) / 1000;
        long msec = period - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - min * (1000 * 60) - s * 1000;

        StringBuilder sb = new StringBuilder();
        if(day > 0){
            // Values below 10 get a leading zero and larger values print as they are, so 123 days
            // shows as 123天.
            sb.append(day<10? "0"+day : day+"");
            sb.append("天");
        }

        if(hour > 0){
            sb.append(hour<10? "0"+hour : hour+"");
            sb.append("时");
        }

        if(min > 0){
            sb.append(min<10? "0"+min : min+"");
            sb.append("分");
        }

        if(s > 0){
            sb.append(s<10? "0"+s : s+"");
            sb.append("秒");
        }
        return sb.toString();
    }
}
