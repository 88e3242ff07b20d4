/*
 * Operations for setting a topic's title, content and detail bean, and for reacting to skin
 * changes.
 */
package com.obnolio.dayima.v2.activity.topic;

import com.obnolio.dayima.v2.activity.topic.domain.TopicDetailInfoBean;

public interface ITopicContentService {
	void setTitle(String title);
	void setContent(String content);
	void setPicAndTxt(TopicDetailInfoBean bean);
	void skinChanged();
}
