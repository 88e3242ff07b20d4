/*
 * Reads a vote-reply notification's fields from a JSON object and exposes them through getters.
 * Every key is required: a missing or non-numeric value throws JSONException out of
 * parseCententJson, with the fields read before it kept. getVoteIds collects vote ids in iteration
 * order, keeping duplicates.
 */
package com.obnolio.dayima.v2.model.notify;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票回复通知
 */
public class VoteReplyNotify extends Notify {
	/**
	 * 回复id
	 */
	int replyId;
	/**
	 * 关联投票id
	 */
	int voteId;
	/**
	 * 关联投票作者id
	 */
	int authorUid;
	/**
	 * 关联投票作者昵称
	 */
	String authorNick;
	
	/**
	 * 投票标题
	 */
	String voteTitile;
	
	/**
	 * 回复内容
	 */
	String replycontent;

	int floor;

	@Override
	public void parseCententJson(JSONObject json) throws JSONException {

		// getInt accepts numbers or numeric strings; any other value throws.
		replyId = json.getInt("reply_id");
		voteId = json.getInt("vote_id");
		authorUid = json.getInt("author_uid");
		authorNick = json.getString("author_nick");
		voteTitile = json.getString("vote_title");
		replycontent = json.getString("content");
		floor = json.getInt("floor");

	}
	
	public int getFloor() {
		return floor;
	}
	
	public int getReplyId() {
		return replyId;
	}

	public String getVoteTitile() {
		return voteTitile;
	}
	
	public String getReplyContent() {
		return replycontent;
	}
	public int getVoteId() {
		return voteId;
	}
	
	public String getNick() {
		return authorNick;
	}

	public static ArrayList<Integer> getVoteIds(Collection<VoteReplyNotify> notifies) {
		ArrayList<Integer> voteIds = new ArrayList<Integer>();
		for (VoteReplyNotify notify : notifies) {
			voteIds.add(notify.getVoteId());
		}
		return voteIds;
	}
}
