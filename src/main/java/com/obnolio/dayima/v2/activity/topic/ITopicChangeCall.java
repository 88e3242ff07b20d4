/*
 * Contract for classes that set up a topic content service.
 */
package com.obnolio.dayima.v2.activity.topic;

public interface ITopicChangeCall {
	/**
	 * Interface fields are implicitly public static final, so this stays null for every
	 * implementer.
	 */
	ITopicContentService mTopicContentService  = null;
	/**
	 * 初始化ITopicContentService
	 */
	void initTopicContentService();
}
