package com.obnolio.ubaby.model.chat;

/**
 * 用于解析message的messageContent字段
 */ 
public class IMMessageContent {

	//发送消息Id
	public long messageid;
	//会话的类型
	public int conversationTag;
	//发送者uid
	public long senderId;
	//消息标签
	public int tag;
	//消息内容 text / pic url / audio url / video url
	public String messageContent;
	//创建时间
	public long createAt;
	//内容扩展
	public String extension;
	//会话ID
	public String conversationId;
}
