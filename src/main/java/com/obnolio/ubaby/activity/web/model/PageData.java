/*
 * Plain mutable holder for a page's URL, quit value and action.
 */
package com.obnolio.ubaby.activity.web.model;

public class PageData {
    public String openUrl;
    public String quit;
     //视频播放
    public String action;
}
