package com.obnolio.ubaby.activity.knowledge.bean;

/**
 * 标签
 */
public class TagBean {
    public String id; // 标签ID
    /**
     * Filled as the tag name wrapped in '#', e.g. #name#.
     */
    public String title; // 标签标题
    /**
     * KnowledgeVideoFragment leaves this unset.
     */
    public String linkurl; // 标签链接
}
