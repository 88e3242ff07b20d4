/*
 * Public-field holder for paging, loading and stage values. Every numeric and boolean field starts
 * at zero or false, and the two strings start at null.
 */
package com.obnolio.ubaby.views.home.bean;

public class StatsBean {
    public long startTime = 0;
    public long endTime = 0;
    public long duration = 0;
    public long lastUpdate = 0;
    public int pageNum = 0;
    public boolean hasMore = false;
    public boolean loaded = false;
    public boolean refreshing = false;
    public boolean finished = false;
    public int count = 0;
    public int stage = 0;
    public long birthDateline = 0;
    public long stageStart = 0;
    public long stageEnd = 0;
    public String title;
    public String subtitle;
}
