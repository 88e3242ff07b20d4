package com.obnolio.ubaby.activity.knowledge.a;

/**
 * @see 类描述: 知识标签bean
 */
public class KnowledgeTag {
    /**
     * One tag in the knowledge tag list; name is the text shown for it.
     */
    public String name;
    public String value;
}
