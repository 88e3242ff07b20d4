/*
 * Public-field data holder for author or post details, referenced from ArticleBean.authorInfo.
 */
package com.obnolio.ubaby.views.home.bean;

public class ExtraInfo {
    public String title;
    public String content;
    public String url;
    public long time;
    public String imageUrl;
    public String replyNum;
    public String viewNum;
    public long dateline;
    public String groupName;
    public String groupId;
}
