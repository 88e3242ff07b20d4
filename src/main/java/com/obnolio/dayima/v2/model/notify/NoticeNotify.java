/*
 * Reads a comment notification's fields from a JSON object and exposes them through getters. The
 * first group of keys is required: a missing key throws JSONException out of parseCententJson,
 * with the fields read before it kept. Later keys are read inside a try, where any failure sets
 * floor to 0 and keeps what was read so far. getTopicIds collects the topic ids of a collection in
 * iteration order, keeping duplicates.
 */
package com.obnolio.dayima.v2.model.notify;

import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论通知
 */
public class NoticeNotify extends Notify {
	/**
	 * 回复id
	 */
	int replyId = 0;
	/**
	 * 关联论条id
	 */
	int topicId = 0;
	/**
	 * 关联论条用户id
	 */
	int authorUid = 0;
	/**
	 * 关联用户昵称
	 */
	String authorNick = "";
	/**
	 * 帖子标题
	 */
	String topicTitile = "";
	
	/**
	 * 回复内容
	 */
	String replycontent = "";

	int datetime = 0;
	
	int floor = 0;

	String userUid = "";

	/**
	 * Has no default, so it stays null until parseCententJson runs.
	 */
	String myContent;

	String replyNick = "";

	String replyUid = "";

	String transferId = "";
	
	@Override
	public void parseCententJson(JSONObject json) throws JSONException {

		// These values arrive as strings; parseIntOr falls back to 0 when a value cannot be
		// parsed.
		replyId = MiscUtils.parseIntOr(json.getString("reply_id"), 0);
		topicId = MiscUtils.parseIntOr(json.getString("topic_id"), 0);
		authorUid = MiscUtils.parseIntOr(json.getString("topic_uid"), 0);
		authorNick = json.getString("author_nick");
		topicTitile = json.getString("topic_title");
		replycontent = json.getString("content");
		myContent = json.getString("reply_content");
		try {
			userUid = json.getString("uid");
			replyUid = json.getString("reply_uid");
			floor = MiscUtils.parseIntOr(json.getString("floor"), 0);
			replyNick = json.getString("nick");
			// Reads reply_id again, kept as the raw string rather than the parsed int in replyId.
			transferId = json.getString("reply_id");

		} catch (Exception e) {
			floor = 0;
		}
	}
	
	
	public String getMyContent() {
		return myContent;
	}


	
	public String getReplyUid() {
		return replyUid;
	}



	public String getTransferId() {
		return transferId;
	}



	public int getReplyId() {
		return replyId;
	}
	
	public int getFloor() {
		return floor;
	}
	
	public String getTopicTitile() {
		return topicTitile;
	}
	
	public String getReplyContent() {
		return replycontent;
	}
	public int getTopicId() {
		return topicId;
	}
	
	public int getUid() {
		return authorUid;
	}
	public String getNick() {
		return authorNick;
	}
	public String getReplyNick() {
		return replyNick;
	}
	public static ArrayList<Integer> getTopicIds(Collection<NoticeNotify> notifies) {
		ArrayList<Integer> topicIds = new ArrayList<Integer>();
		for (NoticeNotify notify : notifies) {
			topicIds.add(notify.getTopicId());
		}
		return topicIds;
	}

	public String getUserUid() {
		return userUid;
	}
	
	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

}
