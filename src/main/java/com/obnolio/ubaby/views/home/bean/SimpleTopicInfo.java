/*
 * Topic details for a card; reply and view counts are strings, and dateline also comes
 * preformatted.
 */
package com.obnolio.ubaby.views.home.bean;

public class SimpleTopicInfo {
    public String topicId;
    public String replyNum;
    public String viewNum;
    public long dateline;
    public String formatDateline;
    public String groupId;
    public String groupName;
}
