/*
 * Serializable holder for one reply to a topic, with public fields and no behaviour. Every string
 * field starts as "", so readers see an empty string rather than null until a value is assigned.
 */
package com.obnolio.dayima.v2.model.forum;

import java.io.Serializable;

/**
 * 回复
 * 
 */
public class Reply implements Serializable {
	private static final long serialVersionUID = 1L;
	public String icon = "";    //用户头像
    public String nick = "";    //用户昵称
    public String dateline = "";    //回复时间
    public String content = "";    //回复内容
    public String id = "";    // 回复ID
    public String uid = "";
    public String floor = "";
    public String group_id = "";
    public String topic_id = "";
    public String status = "";
    public String flag = "";
    public String reply_id = "";
    public String contentExtra = "";    //追加的回复的内容
    public String extraNick = "";    //追加的回复的人昵称
    public String isNewReply = "";    //区分是否新回复
    /**
     * These two take Java defaults, false and 0.
     */
    public boolean isBan;
    public int userGroupId;
}
