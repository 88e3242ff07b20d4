/*
 * Public-field data holder for link details, referenced from ArticleBean.extraInfo.
 */
package com.obnolio.ubaby.views.home.bean;

public class LinkInfo {
    public String iconUrl;
    public String link;
    public String name;
    public String desc;
    public String userCount;
    public String knowledgeTitle;
    public String kid;
    public String topicGroupId;
}
