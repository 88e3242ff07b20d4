package com.obnolio.ubaby.model.chat;

import com.obnolio.controller.model.BaseMessageItem;

/**
 * One row of the message list. Fields start null, zero or false, and the caller fills them before
 * display.
 */
public class MessageItem extends BaseMessageItem {
	/** 队列中的头像 */
	public String icon;
	/** 标签 */
	public String flag;
	/** 标题 */
	public String title;
	/** 消息预览 */
	public String msg;
	/** 时间 */
	public String time;
	/** 系统消息默认图标 */
	public int iconRes;

	/** 是自己的会话 */
	public boolean isOwner = false;

	/** 已完成的阶段信息 */
	public String stepInfo;

	public String authInfo;// 医生头衔
	public long isShowAuth;// 0：不显示头衔 非零显示头衔

	/** 会话关系 */
	public String relation;
	/** 会话关系 及userInfo中的内容- */
	public String relationValue;

	public String userUid;
	public String userAvatar;
}
