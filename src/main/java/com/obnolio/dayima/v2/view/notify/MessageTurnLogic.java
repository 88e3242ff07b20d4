/*
 * Routes a message-center tap to its target, either by opening the topic detail screen directly or
 * by sending a broadcast for a vote reply or a vote view. Each method reads positional strings
 * from params.
 */
package com.obnolio.dayima.v2.view.notify;

import android.content.Context;
import android.content.Intent;

import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.libcore.util.Misc;

/**
 * 消息转向业务逻辑
 * 
 *
 */
public class MessageTurnLogic {

	/**
	 * 转向主题贴消息
	 * @param context
	 * @param params
	 */
	public static void turnToTopic(Context context, String... params) {
		// 完成相关业务数据
		Intent intent = new Intent(context, TopicDetailActivity.class);
		// Needs at least two params, the topic id and then the reply id; fewer throws
		// ArrayIndexOutOfBoundsException.
		intent.putExtra("topic_id", params[0]);
		intent.putExtra("reply_id", params[1]);
		intent.putExtra("is_in_group", true);
		
		intent.putExtra("message_center_toforum", true);
		Misc.startActivity(intent);
	}
	
	public static void turnToVoteReply(Context context, String... params) {
		// 完成相关业务数据
		Intent intent = new Intent("com.obnolio.ubaby.logic.vote.reply");
		intent.putExtra("tag_topic_id", params[0]);
		intent.putExtra("tag_replyto_id", params[1]);
		// Sent as a broadcast, so nothing opens unless a receiver is registered for this action.
		context.sendBroadcast(intent);
	}
	
	public static void turnToVote(Context context, String... params) {
		Intent it = new Intent("com.obnolio.ubaby.logic.vote.view");
		it.putExtra("type_vote_id", params[0]);
		context.sendBroadcast(it);
	}
}
