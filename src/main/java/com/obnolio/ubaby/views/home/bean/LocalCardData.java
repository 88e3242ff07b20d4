/*
 * Data holder with a baby id, model, day counts and four boolean flags that all start false.
 */
package com.obnolio.ubaby.views.home.bean;

public class LocalCardData {
    public int babyId;
    public int model;
    public long dateline;
    public long babybirthday;
    public long pregDay;
    public long afterDay;
    public boolean isDanger = false;
    public boolean isPeriod = false;
    public boolean isLuteal = false;
    public boolean isFollicular = false;
}
