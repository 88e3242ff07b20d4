/*
 * Plain holder that pairs an enabled flag with a count and a timestamp, all set by the
 * constructor.
 */
package com.obnolio.ubaby.activity.calendar;

public class DateFlag {
    boolean enabled;
    int count;
    long timestamp;

    public DateFlag(boolean enabled, int count, long timestamp) {
        this.enabled = enabled;
        this.count = count;
        this.timestamp = timestamp;
    }

}
