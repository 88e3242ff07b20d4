package com.obnolio.ubaby.views.home.bean;

/**
 * Plain link holder. ArticleBean keeps one in extraInfo.
 */
public class LinkInfo {
    public String iconUrl;
    public String link;
    public String name;
    public String desc;
}
