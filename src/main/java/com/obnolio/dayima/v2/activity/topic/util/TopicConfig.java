package com.obnolio.dayima.v2.activity.topic.util;

/**
 * 定义常量
 * 
 * 
 */
public class TopicConfig {

	/*** 添加话题 **/
	public static final int ADD_TOPIC_REQUEST = 0x8686;

	/*** 移除话题关键字 **/
	public static final int POST_TOPIC_KEY_RESULT_REMOVE = 0x8459;
	
	/*** 添加话题关键字 **/
	public static final int POST_TOPIC_KEY_RESULT_CODE = 0x8989;

}
