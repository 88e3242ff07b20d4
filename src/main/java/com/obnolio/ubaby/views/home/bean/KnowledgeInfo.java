/*
 * Data holder for a card's knowledge entry; every field is a string.
 */
package com.obnolio.ubaby.views.home.bean;

public class KnowledgeInfo {
    public String kid;
    public String topicGroupId;
    public String knowledgeTitle;
    public String userCount;
}
